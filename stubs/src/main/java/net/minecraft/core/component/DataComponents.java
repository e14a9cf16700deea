// Stand-in for Minecraft's DataComponents, not the real class: the two components the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("minecraft:food");
}
