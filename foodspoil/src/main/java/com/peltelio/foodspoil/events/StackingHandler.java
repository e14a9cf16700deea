package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.util.FoodDetector;
import com.peltelio.foodspoil.util.SeasonalDecay;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * This moves as many source items as fit into the target. Freshness is stored as a backdated
 * creation time plus a state, not as a snapshot.
 */
public class StackingHandler {

    public static boolean tryMergeStacks(ItemStack target, ItemStack source, Player player) {
        if (!FoodDetector.isSpoilableFood(target) || !FoodDetector.isSpoilableFood(source)) {
            return false;
        }
        
        if (!target.getItem().equals(source.getItem())) {
            return false;
        }
        
        // Check if stacking is enabled in config
        if (!FoodSpoilConfig.ALLOW_STACKING.get()) {
            return false;
        }

        long currentGameTime = player.level().getGameTime();
        float decayRate = FoodSpoilConfig.getBaseDecayRate();
        
        // A stack without creation-time data counts as 100% fresh.
        float freshness1 = FoodData.hasData(target) ? 
            FoodData.calculateFreshness(target, currentGameTime, decayRate, player.level()) : 100.0f;
        
        float freshness2 = FoodData.hasData(source) ? 
            FoodData.calculateFreshness(source, currentGameTime, decayRate, player.level()) : 100.0f;
        
        int count1 = target.getCount();
        int count2 = source.getCount();
        int maxStackSize = target.getMaxStackSize();
        int spaceInTarget = maxStackSize - count1;
        
        // For example, a target at 60/64 and a source of 10 merge 4, leaving 6 in the source.
        int itemsToMerge = Math.min(count2, spaceInTarget);
        
        if (itemsToMerge <= 0) {
            return false;
        }

        float weightedFreshness = (freshness1 * count1 + freshness2 * itemsToMerge) / (count1 + itemsToMerge);

        // Apply merge penalty if freshness gap is significant (>30% percentage points)
        float gap = Math.abs(freshness1 - freshness2);
        int totalCount = count1 + itemsToMerge;
        
        if (gap > 30.0f) {
            int penalty = FoodSpoilConfig.MERGE_PENALTY.get();
            if (penalty > 0) {
                // Reduce stack size by penalty percentage
                int itemsLost = (int) Math.ceil(totalCount * (penalty / 100.0f));
                // The penalty can only remove merged items, never the target's own. For example,
                // 20 + 20 at 50% loses 20, leaving 20, while the source still shrinks by 20.
                totalCount -= itemsLost;
                
                // Never go below the original target count
                if (totalCount < count1) {
                    totalCount = count1;
                }
            }
        }

        // The weighted freshness before the penalty sets the new age, at the food's own rate and
        // the season's, with which calculateFreshness reads it back.
        long newCreationTime = calculateCreationTimeForFreshness(weightedFreshness, currentGameTime,
                decayRate * FoodDetector.getDecayRateMultiplier(target) * SeasonalDecay.getSeasonalMultiplier(player.level()));
        
        target.setCount(totalCount);
        
        // A snapshot would take precedence over the new creation time, so it is dropped.
        FoodData.initializeFreshFood(target, newCreationTime);
        FoodData.setState(target, FreshnessState.fromPercentage(weightedFreshness));

        source.shrink(itemsToMerge);
        
        return true;
    }
    
    public static long calculateCreationTimeForFreshness(float targetFreshness, long currentTime, float decayRate) {
        // Full freshness returns the current tick with no grace shift.
        if (targetFreshness >= 100.0f) {
            return currentTime;
        }

        float decayAmount = 100.0f - targetFreshness;

        float minutesOfDecay = decayAmount / decayRate;

        // For example, 70% at rate 2 is 15 minutes, or 18000 ticks, so this returns
        // currentTime - 18000.
        long ticksOfDecay = (long)(minutesOfDecay * 1200);

        // Shift back by the grace period as well as the decay time
        return currentTime - ticksOfDecay - FoodData.GRACE_PERIOD_TICKS;
    }
}
