/*
 * Keeps the set of blocks listed in the fridge config. The set is built lazily on the first
 * isFridge call or by an explicit initialize, and reload rebuilds it. Ids that fail to parse or
 * resolve to air are logged and skipped. The string overload resolves the id to a block and defers
 * to the block check.
 */
package com.peltelio.foodspoil.util;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Centralized registry for fridge blocks
 * This ensures we only check against fridges from the config
 */
public class FridgeRegistry {
    
    private static final Set<Block> FRIDGE_BLOCKS = new HashSet<>();
    private static boolean initialized = false;

    /**
     * Initialize the fridge block registry from config
     */
    public static void initialize() {
        if (initialized) return;
        
        FRIDGE_BLOCKS.clear();
        
        for (String blockId : FoodSpoilConfig.FRIDGE_BLOCKS.get()) {
            try {
                ResourceLocation location = ResourceLocation.parse(blockId);
                Block block = BuiltInRegistries.BLOCK.get(location);
                
                // An id that resolves to air is treated as not found, so air can never be a
                // fridge.
                if (block != Blocks.AIR) {
                    FRIDGE_BLOCKS.add(block);
                } else {
                    System.out.println("[FoodSpoil] WARNING: Fridge block not found: " + blockId);
                }
            } catch (Exception e) {
                System.out.println("[FoodSpoil] ERROR: Invalid fridge block ID: " + blockId);
            }
        }
        
        initialized = true;
        
        // The count is logged only when at least one fridge was loaded.
        if (!FRIDGE_BLOCKS.isEmpty()) {
            System.out.println("[FoodSpoil] Loaded " + FRIDGE_BLOCKS.size() + " fridge block(s)");
        }
    }

    /**
     * Check if a block is a registered fridge
     */
    public static boolean isFridge(Block block) {
        if (!initialized) {
            initialize();
        }
        return FRIDGE_BLOCKS.contains(block);
    }

    /**
     * Check if a block ID string is a registered fridge
     */
    public static boolean isFridge(String blockId) {
        // Any exception while resolving the id gives false instead of escaping to the caller.
        try {
            ResourceLocation location = ResourceLocation.parse(blockId);
            Block block = BuiltInRegistries.BLOCK.get(location);
            return block != null && isFridge(block);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reload fridge registry
     */
    public static void reload() {
        // Resetting the flag makes initialize clear and refill the set from the current config
        // instead of returning early.
        initialized = false;
        initialize();
    }
}
