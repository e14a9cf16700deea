package com.peltelio.foodspoil.util;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Manages container-specific decay multipliers from the config
 */
public class ContainerMultipliers {

    /**
     * Keyed by the Block instance resolved from config. Blocks with no entry use 1.0.
     */
    private static final Map<Block, Float> containerMultipliers = new HashMap<>();
    private static boolean initialized = false;

    /**
     * Runs once, then only again after reload() clears the flag. Each entry must be exactly
     * "blockId|multiplier". For example, "minecraft:barrel|0.5" maps barrel to 0.5, while
     * "minecraft:barrel" or "a|b|c" is skipped. A bad number or id is dropped silently. If a block
     * is listed twice, the later entry wins.
     */
    private static void initialize() {
        if (initialized) return;

        // Cleared first so that a reload does not keep entries removed from the config.
        containerMultipliers.clear();
        List<? extends String> multipliers = FoodSpoilConfig.CONTAINER_MULTIPLIERS.get();

        for (String entry : multipliers) {
            try {
                String[] parts = entry.split("\\|");
                if (parts.length != 2) continue;

                String blockId = parts[0].trim();
                float multiplier = Float.parseFloat(parts[1].trim());

                ResourceLocation location = ResourceLocation.parse(blockId);
                Block block = BuiltInRegistries.BLOCK.get(location);

                if (block != null) {
                    containerMultipliers.put(block, multiplier);
                }
            } catch (Exception e) {
            }
        }

        initialized = true;
    }

    /**
     * Reload configuration
     */
    public static void reload() {
        // Resetting the flag makes initialize() read the config again instead of returning early.
        initialized = false;
        initialize();
    }

    /**
     * Get the decay multiplier for a container at a specific position
     * Returns 1.0 if no multiplier is configured
     */
    public static float getMultiplier(Level level, BlockPos pos) {
        initialize();
        // A missing level or position gives the neutral multiplier.
        if (level == null || pos == null) return 1.0f;

        Block block = level.getBlockState(pos).getBlock();
        return containerMultipliers.getOrDefault(block, 1.0f);
    }

    /**
     * Get the decay multiplier for a container block entity
     */
    public static float getMultiplier(BlockEntity blockEntity) {
        // A block entity that is not yet placed in a level has a null level, which the overload
        // above turns into 1.0.
        if (blockEntity == null) return 1.0f;
        return getMultiplier(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    /**
     * Check if a block has a configured multiplier
     */
    public static boolean hasMultiplier(Block block) {
        initialize();
        return containerMultipliers.containsKey(block);
    }

    /**
     * Get multiplier for a specific block (null-safe)
     */
    public static float getMultiplierForBlock(Block block) {
        // A null block finds no key, since only non-null blocks are ever stored, so it returns
        // 1.0.
        initialize();
        return containerMultipliers.getOrDefault(block, 1.0f);
    }

    /**
     * Get multiplier for a block by its ID string
     * Returns 1.0 if block not found or no multiplier configured
     */
    public static float getMultiplierForBlockId(String blockId) {
        // A null or empty id returns early. An id that fails to parse throws and is caught below,
        // also giving 1.0.
        if (blockId == null || blockId.isEmpty()) return 1.0f;

        try {
            ResourceLocation location = ResourceLocation.parse(blockId);
            Block block = BuiltInRegistries.BLOCK.get(location);
            if (block == null) return 1.0f;
            return getMultiplierForBlock(block);
        } catch (Exception e) {
            return 1.0f;
        }
    }
}
