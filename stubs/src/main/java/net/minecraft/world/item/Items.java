// Stand-in for Minecraft's Items, not the real class: a fixed table of the items the mod names and
// a few more to try it with.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

/**
 * The table holds fifteen items, so the defaulted ITEM registry gives AIR for any other id, such
 * as minecraft:cod, that the game resolves.
 */
public class Items {
    public static final Item AIR = register("air", 64, null);
    public static final Item APPLE = register("apple", 64, new FoodProperties(4, 2.4F));
    public static final Item BREAD = register("bread", 64, new FoodProperties(5, 6.0F));
    public static final Item CARROT = register("carrot", 64, new FoodProperties(3, 3.6F));
    public static final Item BEEF = register("beef", 64, new FoodProperties(3, 1.8F));
    public static final Item POISONOUS_POTATO = register("poisonous_potato", 64, new FoodProperties(2, 1.2F));
    public static final Item GOLDEN_APPLE = register("golden_apple", 64, new FoodProperties(4, 9.6F));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64, new FoodProperties(4, 9.6F));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64, new FoodProperties(4, 0.8F));
    public static final Item ICE = register("ice", 64, null);
    public static final Item PACKED_ICE = register("packed_ice", 64, null);
    public static final Item BLUE_ICE = register("blue_ice", 64, null);
    public static final Item SNOWBALL = register("snowball", 16, null);
    public static final Item SUGAR = register("sugar", 64, null);
    public static final Item STICK = register("stick", 64, null);

    private static Item register(String name, int maxStackSize, FoodProperties food) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.parse(name), new Item(maxStackSize, food));
    }
}
