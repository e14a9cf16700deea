/*
 * Declares a simple recipe type with the id foodspoil:food_merge, typed for FoodMergeRecipe.
 */
package com.peltelio.foodspoil.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public class FoodStackRecipe {
    public static final RecipeType<FoodMergeRecipe> FOOD_MERGE_TYPE =
        RecipeType.simple(ResourceLocation.fromNamespaceAndPath("foodspoil", "food_merge"));
}
