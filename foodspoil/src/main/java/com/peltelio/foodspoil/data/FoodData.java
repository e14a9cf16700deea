package com.peltelio.foodspoil.data;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.util.ContainerMultipliers;
import com.peltelio.foodspoil.util.CustomCoolingRegistry;
import com.peltelio.foodspoil.util.FoodDetector;
import com.peltelio.foodspoil.util.SeasonalDecay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Helper class for storing and retrieving food freshness data in ItemStack NBT.
 * Freshness is calculated based on a creation timestamp (or snapshot) and current game time.
 * 
 * Storage architecture:
 * - CreationTime: 全局绝对时间戳,基准时间锚点,用于计算食物年龄
 * - SnapshotFreshness + SnapshotTime: 储存环境切换时的绝对新鲜度值
 * - ContainerBlock + StoragePos: 储存容器方块ID和坐标,用于容器和深度倍率
 */
public class FoodData {
    /**
     * These keys share the stack's custom data component with any other keys on it, so each setter
     * writes them beside whatever is already there.
     */
    private static final String CREATION_TIME_KEY = "CreationTime";
    private static final String STATE_KEY = "FoodState";
    private static final String FREEZE_TIME_KEY = "FreezeTime";
    private static final String THAW_START_KEY = "ThawStart";
    private static final String CONTAINER_BLOCK_KEY = "ContainerBlock";
    private static final String LAST_ICE_CHECK_KEY = "LastIceCheck";
    private static final String STORAGE_POS_KEY = "StoragePos";
    private static final String SNAPSHOT_FRESHNESS_KEY = "SnapshotFreshness";
    private static final String SNAPSHOT_TIME_KEY = "SnapshotTime";
    
    public static final int GRACE_PERIOD_TICKS = 0;
    
    /**
     * Returns a copy, or null when the stack has no custom data. Edits reach the stack only
     * through setTag.
     */
    private static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }
        return customData.copyTag();
    }
    
    /**
     * Replaces the whole custom data component. Callers must pass the full tag read from the
     * stack, or the other keys on it are lost.
     */
    private static void setTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    /**
     * Never returns null: a stack without custom data starts from an empty tag, which setTag then
     * attaches.
     */
    private static CompoundTag getOrCreateTag(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return new CompoundTag();
        }
        return customData.copyTag();
    }
    
    /**
     * A result of 0 means no creation time. calculateFreshness treats 0 as full freshness, so a
     * stored time of exactly 0 looks the same as a missing one.
     */
    public static long getCreationTime(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag != null && tag.contains(CREATION_TIME_KEY)) {
            return tag.getLong(CREATION_TIME_KEY);
        }
        return 0L;
    }
    
    public static void setCreationTime(ItemStack stack, long gameTime) {
        CompoundTag tag = getOrCreateTag(stack);
        tag.putLong(CREATION_TIME_KEY, gameTime);
        setTag(stack, tag);
    }
    
    /**
     * Either anchor is enough, because calculateFreshness can decay from a snapshot alone.
     */
    public static boolean hasData(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && (tag.contains(CREATION_TIME_KEY) || tag.contains(SNAPSHOT_FRESHNESS_KEY));
    }
    
    /**
     * A missing or unrecognised state name reads as FRESH rather than failing.
     */
    public static FreshnessState getState(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag == null || !tag.contains(STATE_KEY)) {
            return FreshnessState.FRESH;
        }
        try {
            return FreshnessState.valueOf(tag.getString(STATE_KEY));
        } catch (IllegalArgumentException e) {
            return FreshnessState.FRESH;
        }
    }
    
    public static void setState(ItemStack stack, FreshnessState state) {
        CompoundTag tag = getOrCreateTag(stack);
        tag.putString(STATE_KEY, state.name());
        setTag(stack, tag);
    }
    
    public static long getFreezeTime(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag != null && tag.contains(FREEZE_TIME_KEY)) {
            return tag.getLong(FREEZE_TIME_KEY);
        }
        return 0L;
    }
    
    public static void setFreezeTime(ItemStack stack, long freezeTime) {
        CompoundTag tag = getOrCreateTag(stack);
        tag.putLong(FREEZE_TIME_KEY, freezeTime);
        setTag(stack, tag);
    }
    
    public static long getThawStart(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag != null && tag.contains(THAW_START_KEY)) {
            return tag.getLong(THAW_START_KEY);
        }
        return 0L;
    }
    
    public static void setThawStart(ItemStack stack, long gameTime) {
        CompoundTag tag = getOrCreateTag(stack);
        tag.putLong(THAW_START_KEY, gameTime);
        setTag(stack, tag);
    }
    
    public static long getLastIceCheck(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag != null && tag.contains(LAST_ICE_CHECK_KEY)) {
            return tag.getLong(LAST_ICE_CHECK_KEY);
        }
        return 0L;
    }
    
    public static void setLastIceCheck(ItemStack stack, long gameTime) {
        CompoundTag tag = getOrCreateTag(stack);
        tag.putLong(LAST_ICE_CHECK_KEY, gameTime);
        setTag(stack, tag);
    }
    
    public static String getContainerBlock(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag != null && tag.contains(CONTAINER_BLOCK_KEY)) {
            return tag.getString(CONTAINER_BLOCK_KEY);
        }
        return null;
    }
    
    /**
     * A null or empty id removes the key, which getContainerMultiplier treats as no container
     * bonus.
     */
    public static void setContainerBlock(ItemStack stack, String blockId) {
        CompoundTag tag = getOrCreateTag(stack);
        if (blockId != null && !blockId.isEmpty()) {
            tag.putString(CONTAINER_BLOCK_KEY, blockId);
        } else {
            tag.remove(CONTAINER_BLOCK_KEY);
        }
        setTag(stack, tag);
    }
    
    /**
     * Stored as an "x,y,z" string. An empty, short or non-numeric value gives null rather than
     * throwing.
     */
    public static BlockPos getStoragePos(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag != null && tag.contains(STORAGE_POS_KEY)) {
            String posStr = tag.getString(STORAGE_POS_KEY);
            if (posStr.isEmpty()) {
                return null;
            }
            try {
                String[] parts = posStr.split(",");
                if (parts.length != 3) {
                    return null;
                }
                return new BlockPos(
                    Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2])
                );
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
    
    public static void setStoragePos(ItemStack stack, BlockPos pos) {
        CompoundTag tag = getOrCreateTag(stack);
        if (pos == null) {
            tag.remove(STORAGE_POS_KEY);
        } else {
            // This format must match the split on commas in getStoragePos.
            tag.putString(STORAGE_POS_KEY, pos.getX() + "," + pos.getY() + "," + pos.getZ());
        }
        setTag(stack, tag);
    }
    
    /**
     * Stores an absolute snapshot of the food's current freshness value.
     * Later calculations decay from this value instead of from the creation time.
     * 
     * @param stack The food stack
     * @param currentFreshness The current freshness value (0-100)
     * @param currentTime The current game time when the snapshot is taken
     */
    public static void saveSnapshot(ItemStack stack, float currentFreshness, long currentTime) {
        // Once saved, the snapshot takes precedence over CreationTime in calculateFreshness until
        // initializeFreshFood or clearData removes it.
        CompoundTag tag = getOrCreateTag(stack);
        tag.putFloat(SNAPSHOT_FRESHNESS_KEY, currentFreshness);
        tag.putLong(SNAPSHOT_TIME_KEY, currentTime);
        setTag(stack, tag);
    }
    
    /**
     * Checks if the stack has a saved snapshot.
     */
    public static boolean hasSnapshot(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains(SNAPSHOT_FRESHNESS_KEY);
    }
    
    /**
     * Gets the saved snapshot freshness value.
     */
    public static float getSnapshotFreshness(ItemStack stack) {
        // With no tag this returns 100, but a tag without the snapshot key reads as 0. Check
        // hasSnapshot first.
        CompoundTag tag = getTag(stack);
        if (tag == null) {
            return 100.0F;
        }
        return tag.getFloat(SNAPSHOT_FRESHNESS_KEY);
    }
    
    /**
     * Gets the game time when the snapshot was taken.
     */
    public static long getSnapshotTime(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag == null) {
            return 0L;
        }
        return tag.getLong(SNAPSHOT_TIME_KEY);
    }
    
    /**
     * Dropping the snapshot makes decay restart from the new creation time. Freeze, container and
     * position keys are left as they are.
     */
    public static void initializeFreshFood(ItemStack stack, long gameTime) {
        CompoundTag tag = getOrCreateTag(stack);
        tag.putLong(CREATION_TIME_KEY, gameTime);
        tag.putString(STATE_KEY, FreshnessState.FRESH.name());
        tag.remove(SNAPSHOT_FRESHNESS_KEY);
        tag.remove(SNAPSHOT_TIME_KEY);
        setTag(stack, tag);
    }
    
    /**
     * Only the timing and state keys are removed. ContainerBlock, StoragePos and LastIceCheck
     * stay, and a stack without custom data is left untouched.
     */
    public static void clearData(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (tag != null) {
            tag.remove(CREATION_TIME_KEY);
            tag.remove(STATE_KEY);
            tag.remove(FREEZE_TIME_KEY);
            tag.remove(THAW_START_KEY);
            tag.remove(SNAPSHOT_FRESHNESS_KEY);
            tag.remove(SNAPSHOT_TIME_KEY);
            setTag(stack, tag);
        }
    }
    
    /**
     * Calculates the current freshness percentage based on snapshot or creation time and game time.
     * If a snapshot exists, uses it as the baseline value. Otherwise, uses creation time.
     * 
     * @param stack The food item stack
     * @param currentGameTime The current game time (level.getGameTime())
     * @param decayRate The decay rate multiplier
     * @return Freshness percentage (0-100)
     */
    public static float calculateFreshness(ItemStack stack, long currentGameTime, float decayRate) {
        return calculateFreshness(stack, currentGameTime, decayRate, null);
    }
    
    /**
     * Calculates the current freshness percentage with seasonal effects.
     * If a snapshot exists, uses it as the baseline value. Otherwise, uses creation time.
     * 
     * @param stack The food item stack
     * @param currentGameTime The current game time (level.getGameTime())
     * @param decayRate The decay rate multiplier
     * @param level The world level (for seasonal multiplier)
     * @return Freshness percentage (0-100)
     */
    public static float calculateFreshness(ItemStack stack, long currentGameTime, float decayRate, Level level) {
        return calculateFreshness(stack, currentGameTime, decayRate, level, null);
    }
    
    /**
     * Calculates the current freshness percentage with seasonal, container and depth effects.
     * If a snapshot exists, uses it as the baseline value. Otherwise, uses creation time.
     * 
     * @param stack The food item stack
     * @param currentGameTime The current game time (level.getGameTime())
     * @param decayRate The decay rate multiplier
     * @param level The world level (for seasonal multiplier)
     * @param pos The block position where the item is stored (for depth multiplier, may be null)
     * @return Freshness percentage (0-100)
     */
    public static float calculateFreshness(ItemStack stack, long currentGameTime, float decayRate, Level level, BlockPos pos) {
        // Frozen and thawing food always reports 100, whatever times are stored.
        FreshnessState state = getState(stack);
        
        if (state == FreshnessState.FROZEN || state == FreshnessState.THAWING) {
            return 100.0F;
        }
        
        // Calculate combined decay multiplier
        float containerMultiplier = getContainerMultiplier(stack);
        // Without a level, both the seasonal and the depth multiplier stay at 1.
        float seasonalMultiplier = level != null ? SeasonalDecay.getSeasonalMultiplier(level) : 1.0F;
        float itemDecayMultiplier = FoodDetector.getDecayRateMultiplier(stack);
        float depthMultiplier = 1.0F;
        // Apply depth multiplier for deep storage
        if (level != null) {
            // Try to get position from parameter or NBT
            BlockPos storagePos = pos != null ? pos : getStoragePos(stack);
            if (storagePos != null) {
                depthMultiplier = getDepthMultiplier(storagePos);
            }
        }
        // The factors multiply. For example, rate 2, container 0.5 and season 1.5 give 1.5 points
        // lost per minute.
        float effectiveDecayRate = decayRate * containerMultiplier * seasonalMultiplier * itemDecayMultiplier * depthMultiplier;
        // Salted food decays slower; the stack does not record which cooling item salted it.
        if (state == FreshnessState.SALTED) {
            effectiveDecayRate *= CustomCoolingRegistry.getLowestDecayMultiplier();
        }
        
        // If snapshot exists, use it as baseline
        if (hasSnapshot(stack)) {
            float snapshotFreshness = getSnapshotFreshness(stack);
            long snapshotTime = getSnapshotTime(stack);
            
            // Calculate elapsed time since snapshot
            long ticksSinceSnapshot = currentGameTime - snapshotTime;
            // At 1200 ticks per minute, 6000 ticks since the snapshot at effective rate 2 removes
            // 10 points.
            float minutesSinceSnapshot = ticksSinceSnapshot / 1200.0F;
            
            // Apply decay only to the time since snapshot
            float decayAmount = minutesSinceSnapshot * effectiveDecayRate;
            float freshness = snapshotFreshness - decayAmount;
            
            // A current time earlier than the snapshot gives negative decay. The result is still
            // capped at 100.
            return Math.max(0.0F, Math.min(100.0F, freshness));
        }
        
        // No snapshot - use creation time (fresh item)
        long creationTime = getCreationTime(stack);
        
        // No snapshot and no creation time means the food was never initialised, so it counts as
        // fully fresh.
        if (creationTime == 0) {
            return 100.0F;
        }
        
        long timeSinceCreation = currentGameTime - creationTime;
        
        // A creation time in the future cannot give negative decay here.
        if (timeSinceCreation < 0) {
            return 100.0F;
        }
        
        // With the grace period at 0, decay starts at the creation tick.
        long decayTime = timeSinceCreation - GRACE_PERIOD_TICKS;
        
        // For example, 24000 ticks is 20 minutes. At effective rate 1 that leaves 80.
        float decayedMinutes = decayTime / 1200.0F;
        float decayAmount = decayedMinutes * effectiveDecayRate;
        float freshness = 100.0F - decayAmount;
        
        return Math.max(0.0F, Math.min(100.0F, freshness));
    }
    
    /**
     * Gets the depth-based decay multiplier for a block position.
     * Returns the configured multiplier if the block is at or below the depth threshold.
     * 
     * @param pos The world position to check
     * @return Depth multiplier (1.0 above the threshold)
     */
    public static float getDepthMultiplier(BlockPos pos) {
        // The threshold is measured downward from a fixed Y of 63. A threshold of 20 applies the
        // multiplier at Y 43 and below, with 43 included.
        int SEA_LEVEL = 63;
        int depthThreshold = FoodSpoilConfig.DEPTH_THRESHOLD.get();
        int targetY = SEA_LEVEL - depthThreshold;
        
        if (pos.getY() <= targetY) {
            return FoodSpoilConfig.DEPTH_MULTIPLIER.get().floatValue();
        }
        return 1.0F;
    }
    
    /**
     * Gets the container decay multiplier for the item's current storage location.
     * Handles invalid blocks gracefully by returning 1.0F (no bonus).
     */
    private static float getContainerMultiplier(ItemStack stack) {
        // A missing id, an unparseable id, a null lookup or any exception all fall back to 1.0, so
        // bad stored data never stops the calculation.
        String containerBlockId = getContainerBlock(stack);
        if (containerBlockId == null || containerBlockId.isEmpty()) {
            return 1.0F;
        }
        
        try {
            ResourceLocation resourceLocation = ResourceLocation.parse(containerBlockId);
            Block block = BuiltInRegistries.BLOCK.get(resourceLocation);
            if (block == null) {
                return 1.0F;
            }
            return ContainerMultipliers.getMultiplierForBlock(block);
        } catch (Exception e) {
            return 1.0F;
        }
    }
    
    /**
     * Saves the current freshness as an absolute snapshot before a container change.
     * 
     * @param stack The food stack
     * @param currentTime The current game time
     * @param oldContainerMultiplier The old container's decay multiplier
     * @param newContainerMultiplier The new container's decay multiplier (unused)
     * @param baseDecayRate The base decay rate
     * @param level The world level for the seasonal and depth multipliers
     */
    public static void adjustForContainerChange(ItemStack stack, long currentTime, float oldContainerMultiplier, 
                                                float newContainerMultiplier, float baseDecayRate, Level level) {
        // Call this before the stack's stored container changes, so the time elapsed so far is
        // charged at the old rate and later decay starts from now.
        if (!hasData(stack)) {
            return;
        }
        
        FreshnessState state = getState(stack);
        // No snapshot is written for these states, because they report 100 without decaying.
        if (state == FreshnessState.FROZEN || state == FreshnessState.THAWING) {
            // Don't adjust frozen/thawing items
            return;
        }
        
        // Save the current freshness value as a snapshot so later decay starts from it. The old
        // container's multiplier comes from the ContainerBlock still on the stack, so it is not
        // applied a second time here; the level adds the season and the StoragePos depth with it.
        float currentFreshness = calculateFreshness(stack, currentTime, baseDecayRate, level);
        saveSnapshot(stack, currentFreshness, currentTime);
    }
    
    /**
     * Saves the current freshness as an absolute snapshot before a depth change.
     * 
     * @param stack The food stack
     * @param currentTime The current game time
     * @param oldDepthMultiplier The old depth decay multiplier (unused)
     * @param newDepthMultiplier The new depth decay multiplier (unused)
     * @param baseDecayRate The base decay rate
     * @param level The world level for seasonal multiplier calculation
     */
    public static void adjustForDepthChange(ItemStack stack, long currentTime, float oldDepthMultiplier,
                                            float newDepthMultiplier, float baseDecayRate, Level level) {
        // Call this before StoragePos is updated. The null position below makes the stored, old
        // position set the depth factor for the elapsed time.
        if (!hasData(stack)) {
            return;
        }
        
        FreshnessState state = getState(stack);
        if (state == FreshnessState.FROZEN || state == FreshnessState.THAWING) {
            // Don't adjust frozen/thawing items
            return;
        }
        
        // Save the current freshness value as a snapshot so later decay starts from it.
        float currentFreshness = calculateFreshness(stack, currentTime, baseDecayRate, level, null);
        saveSnapshot(stack, currentFreshness, currentTime);
    }
}
