package com.peltelio.foodspoil.recipe;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.FoodDetector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Receta custom para mergear dos stacks del mismo alimento con distinta frescura.
 * Ejemplos:
 * - 32 carrots de diferentes frescuras -> 32 carrots con frescura promedio
 * - 10 potatoes de diferentes frescuras -> 10 potatoes con frescura promedio
 */
public class FoodMergeRecipe extends CustomRecipe {

    // Variables estáticas para pasar datos de matches() a assemble()
    static float lastPreviewFreshness = -1.0f;
    /**
     * These hold whatever the last successful matches() computed, and assemble() reads them. A
     * failed match leaves them unchanged. The defaults apply only before any match.
     */
    static float lastMinFreshness = 100.0f;
    static float lastMaxFreshness = 0.0f;
    static int lastTotalCount = 0;
    static net.minecraft.nbt.ListTag lastInputsTag = null; // ListTag con Count y SnapshotFreshness/SnapshotTime o CreationTime de cada input

    public FoodMergeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Verificar si el merge de comida está habilitado
        if (!FoodSpoilConfig.ALLOW_STACKING.get()) {
            return false;
        }

        // PRIMERO: verificar estructura (exactamente 2 items food del mismo tipo)
        List<ItemStack> foodStacks = new ArrayList<>();
        // Every non-empty slot counts, food or not, so any extra item in the grid rejects the
        // recipe.
        int nonEmptySlots = 0;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty()) {
                nonEmptySlots++;
                if (FoodDetector.isSpoilableFood(stack)) {
                    foodStacks.add(stack);
                }
            }
        }

        // Debe haber exactamente 2 items no-vacíos
        if (nonEmptySlots != 2) {
            return false;
        }

        // Los 2 items deben ser food del mismo tipo
        if (foodStacks.size() != 2) {
            return false;
        }

        // Only the item type is compared. Other components on the two stacks may differ.
        if (!foodStacks.get(0).getItem().equals(foodStacks.get(1).getItem())) {
            return false;
        }

        // Ambos deben tener FoodData (freshness tracking activo)
        for (ItemStack stack : foodStacks) {
            // A stack with a snapshot but no data fails here, even though its tooltip would show.
            if (!FoodData.hasData(stack)) {
                return false;
            }
        }

        // ¡ESTRUCTURA COMPLETAMENTE VÁLIDA!
        // Ahora calculamos preview para el tooltip

        long currentTime = level.getGameTime();
        float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();

        float weightedFreshness = 0.0f;
        float minFreshness = 100.0f;
        float maxFreshness = 0.0f;
        int totalCount = 0;

        // Crear ListTag con datos de cada input para preservar durante merge
        ListTag inputsTag = new ListTag();

        for (ItemStack stack : foodStacks) {
            int count = stack.getCount();
            totalCount += count;

            // Freshness is taken at the current game time, so the preview changes as time passes.
            float freshness = FoodData.calculateFreshness(stack, currentTime, decayRate, level);
            // Weighted by count. 10 items at 80 and 30 at 40 give (800 + 1200) / 40 = 50.
            weightedFreshness += freshness * count;

            minFreshness = Math.min(minFreshness, freshness);
            maxFreshness = Math.max(maxFreshness, freshness);

            // Guardar datos de este input
            CompoundTag inputTag = new CompoundTag();
            inputTag.putInt("Count", count);

            // Each input records either the snapshot pair or its creation time, never both.
            if (FoodData.hasSnapshot(stack)) {
                // Batch mergeado: guardar SnapshotFreshness y SnapshotTime
                inputTag.putFloat("SnapshotFreshness", FoodData.getSnapshotFreshness(stack));
                inputTag.putLong("SnapshotTime", FoodData.getSnapshotTime(stack));
            } else {
                // Item fresco: guardar CreationTime para poder decaer después
                inputTag.putLong("CreationTime", FoodData.getCreationTime(stack));
            }

            inputsTag.add(inputTag);
        }

        // Both stacks must fit in the one result stack, as the grid's food is all taken.
        if (totalCount > foodStacks.get(0).getMaxStackSize()) {
            return false;
        }

        // totalCount is at least 2 here, because both stacks are non-empty, so the division is
        // never by zero.
        float averageFreshness = weightedFreshness / totalCount;

        // Guardar en variables estáticas
        lastPreviewFreshness = averageFreshness;
        lastMinFreshness = minFreshness;
        lastMaxFreshness = maxFreshness;
        lastTotalCount = totalCount;
        lastInputsTag = inputsTag;

        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Encontrar los items food
        List<ItemStack> foodStacks = new ArrayList<>();

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                // Copies, so changes to the result never touch the stacks in the grid.
                foodStacks.add(stack.copy());
            }
        }

        if (foodStacks.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Suma total de counts (se usa la de matches(), o se recalcula si no la hay)
        int totalCount = lastTotalCount > 0 ? lastTotalCount :
                foodStacks.stream().mapToInt(ItemStack::getCount).sum();

        // Crear resultado basado en el primer item
        ItemStack result = foodStacks.get(0).copy();
        result.setCount(totalCount);

        // LIMPIAR todos los datos residuales de freshness/batch
        com.peltelio.foodspoil.data.FoodData.clearData(result);

        // Para merges, usar Long.MAX_VALUE como marcador (la frescura se guarda con NeedsMergeProcessing)
        com.peltelio.foodspoil.data.FoodData.setCreationTime(result, Long.MAX_VALUE);

        // Guardar datos del preview y marca de procesamiento pendiente
        CompoundTag data = new CompoundTag();
        // Starts from the result's current custom data, so existing entries stay next to the merge
        // keys.
        CustomData existingData = result.get(DataComponents.CUSTOM_DATA);
        if (existingData != null) {
            data = existingData.copyTag();
        }

        // The preview, min and max come from the last matches() call, not from this input.
        data.putBoolean("NeedsMergeProcessing", true);
        data.putFloat("MergePreviewFreshness", lastPreviewFreshness);
        data.putFloat("MergeMinFreshness", lastMinFreshness);
        data.putFloat("MergeMaxFreshness", lastMaxFreshness);

        // Guardar información de TODOS los inputs para preservar snapshots durante decay
        if (lastInputsTag != null) {
            data.put("MergeInputs", lastInputsTag);
        }

        result.set(DataComponents.CUSTOM_DATA, CustomData.of(data));

        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Cualquier grid con al menos 2 slots
        return width * height >= 2;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // No devolver items sobrantes - todos se consumen en el input
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    @Override
    public ItemStack getResultItem(net.minecraft.core.HolderLookup.Provider registries) {
        // The output depends on the inputs, so there is no fixed result to show.
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.FOOD_MERGE_SERIALIZER.get();
    }
}
