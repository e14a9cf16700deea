// Stand-in for Minecraft's Item, not the real class.
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public class Item {
    private final int maxStackSize;
    private final FoodProperties food;

    public Item(int maxStackSize, FoodProperties food) {
        this.maxStackSize = maxStackSize;
        this.food = food;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** The food component that every stack of this item carries, or null. */
    public FoodProperties getFood() {
        return food;
    }
}
