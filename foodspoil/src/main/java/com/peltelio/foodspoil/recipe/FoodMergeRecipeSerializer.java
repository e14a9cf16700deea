/*
 * Converts the food-merge recipe to and from data-file and network form. CODEC reads an optional
 * "category" field, falling back to MISC, and builds the recipe from it. STREAM_CODEC writes no
 * bytes and always rebuilds the recipe with MISC, so a client gets MISC whatever category the data
 * file gave.
 */
package com.peltelio.foodspoil.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class FoodMergeRecipeSerializer implements RecipeSerializer<FoodMergeRecipe> {
    /**
     * Category is the only field read, since the recipe's constructor takes nothing else.
     */
    public static final MapCodec<FoodMergeRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).forGetter(CustomRecipe::category)
            ).apply(instance, FoodMergeRecipe::new)
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, FoodMergeRecipe> STREAM_CODEC =
        StreamCodec.of(
            (buf, recipe) -> {
                // Nothing is written - the decoder always uses the MISC category
            },
            buf -> {
                return new FoodMergeRecipe(CraftingBookCategory.MISC);
            }
        );

    @Override
    public MapCodec<FoodMergeRecipe> codec() {
        return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, FoodMergeRecipe> streamCodec() {
        return STREAM_CODEC;
    }
}
