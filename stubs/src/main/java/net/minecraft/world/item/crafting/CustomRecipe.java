// Stand-in for Minecraft's CustomRecipe, not the real class: a crafting recipe built in code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe {
    private final CraftingBookCategory category;

    public CustomRecipe(CraftingBookCategory category) {
        this.category = category;
    }

    public CraftingBookCategory category() {
        return category;
    }

    public abstract boolean matches(CraftingInput input, Level level);

    public abstract ItemStack assemble(CraftingInput input, HolderLookup.Provider registries);

    public abstract boolean canCraftInDimensions(int width, int height);

    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // All slots come back empty here; the game returns crafting remainders, such as buckets.
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    public abstract ItemStack getResultItem(HolderLookup.Provider registries);

    public abstract RecipeSerializer<?> getSerializer();
}
