/*
 * Registers the food-merge recipe serializer under foodspoil:food_merge through a deferred
 * register. register() must be called with the mod event bus so the entry is created when
 * registries load, and FOOD_MERGE_SERIALIZER can be read with get() only after that.
 */
package com.peltelio.foodspoil.recipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "foodspoil");

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<FoodMergeRecipe>> FOOD_MERGE_SERIALIZER =
        RECIPE_SERIALIZERS.register("food_merge", FoodMergeRecipeSerializer::new);

    public static void register(IEventBus eventBus) {
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
