// Stand-in for Minecraft's CraftingBookCategory, not the real enum.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.mojang.serialization.Codec;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    /** Read from the lower-case name, as recipe files write it. */
    public static final Codec<CraftingBookCategory> CODEC =
            json -> valueOf(json.getAsString().toUpperCase(Locale.ROOT));
}
