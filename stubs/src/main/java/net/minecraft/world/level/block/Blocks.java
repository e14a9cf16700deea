// Stand-in for Minecraft's Blocks, not the real class: a fixed table of a few blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block CHEST = register("chest");
    public static final Block BARREL = register("barrel");

    private static Block register(String name) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.parse(name), new Block());
    }
}
