/*
 * Finishes a craft whose result carries the NeedsMergeProcessing flag in its custom data. The
 * flag, the preview keys and the stored MergeInputs list are stripped from the result first. Each
 * input's freshness is then recomputed as of the craft tick from its snapshot or creation time,
 * using the result's decay rate and the seasonal multiplier. The count-weighted average is saved
 * as the result's snapshot, and a configured share of items is removed when the inputs differ by
 * more than 30 points. Spoilable food left in the crafting grid is then cleared.
 */
package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.FoodDetector;
import com.peltelio.foodspoil.util.SeasonalDecay;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "foodspoil")
public class PostCraftingHandler {

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack result = event.getCrafting();

        // Nothing crafted
        if (result.isEmpty()) {
            return;
        }

        // Check if this result needs merge processing
        CustomData customData = result.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return;
        }

        // copyTag works on a copy, so none of the removals below reach the stack until the tag is
        // set back onto it.
        CompoundTag tag = customData.copyTag();
        if (!tag.getBoolean("NeedsMergeProcessing")) {
            return;
        }

        // Clear the needs merge flag and preview data
        tag.remove("NeedsMergeProcessing");
        tag.remove("MergePreviewFreshness");
        tag.remove("MergeMinFreshness");
        tag.remove("MergeMaxFreshness");

        // Get merge inputs and clear that too
        ListTag inputsTag = tag.getList("MergeInputs", 10); // 10 = CompoundTag
        // The local list keeps the inputs after the key is gone from the tag.
        tag.remove("MergeInputs");

        // Written back before the freshness work, so the result loses its merge keys even when the
        // input list is empty.
        result.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // Calculate actual merged freshness now that crafting is complete
        if (inputsTag != null && !inputsTag.isEmpty()) {
            Player player = event.getEntity();
            Level level = player.level();
            long currentTime = level.getGameTime();
            // The food's own rate, as calculateFreshness applies it to every input's tooltip.
            float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue() * FoodDetector.getDecayRateMultiplier(result);

            // Apply seasonal modifiers
            float seasonalMultiplier = SeasonalDecay.getSeasonalMultiplier(level);

            // Calculate weighted average of all inputs
            float weightedFreshness = 0.0f;
            // Starting min at 100 and max at 0 lets the first input set both bounds.
            float minFreshness = 100.0f;
            float maxFreshness = 0.0f;
            int totalCount = 0;

            for (int i = 0; i < inputsTag.size(); i++) {
                CompoundTag inputTag = inputsTag.getCompound(i);
                
                // Calculate the freshness as of now, not the stored value
                int count = inputTag.getInt("Count");
                totalCount += count;
                
                float freshness;
                if (inputTag.contains("SnapshotFreshness")) {
                    // Item has snapshot - calculate current freshness
                    float snapshotFreshness = inputTag.getFloat("SnapshotFreshness");
                    long snapshotTime = inputTag.getLong("SnapshotTime");
                    long ticksElapsed = currentTime - snapshotTime;
                    // 1200 ticks make one game minute, so a snapshot of 80 taken 6000 ticks ago,
                    // at rate 2 and season 1, is now 80 - 5*2 = 70.
                    float minutesElapsed = ticksElapsed / 1200.0f;
                    freshness = Math.max(0, Math.min(100,
                        snapshotFreshness - (minutesElapsed * decayRate * seasonalMultiplier)));
                } else {
                    // Fresh item - calculate from creation time
                    long creationTime = inputTag.getLong("CreationTime");
                    long ticksElapsed = currentTime - creationTime;
                    // A creation time later than now counts as fully fresh.
                    if (ticksElapsed < 0) {
                        freshness = 100.0f;
                    } else {
                        // The grace period is taken off first; inside it decayTicks is negative,
                        // the result exceeds 100 and clamps to 100.
                        long decayTicks = ticksElapsed - FoodData.GRACE_PERIOD_TICKS;
                        float minutesElapsed = decayTicks / 1200.0f;
                        freshness = Math.max(0, Math.min(100,
                            100.0f - (minutesElapsed * decayRate * seasonalMultiplier)));
                    }
                }
                
                // Each input is weighted by its count, so 3 items at 90 and 1 at 50 average 80.
                weightedFreshness += freshness * count;
                minFreshness = Math.min(minFreshness, freshness);
                maxFreshness = Math.max(maxFreshness, freshness);
            }
            
            float mergedFreshness = weightedFreshness / totalCount;
            float gap = maxFreshness - minFreshness;
            
            // Apply merge penalty if gap > 30%
            if (gap > 30.0f) {
                int penalty = FoodSpoilConfig.MERGE_PENALTY.get();
                if (penalty > 0) {
                    // For example, 10 items with a 25 percent penalty lose ceil(2.5) = 3, leaving
                    // 7; at least one item always remains.
                    int itemsLost = (int) Math.ceil(totalCount * (penalty / 100.0f));
                    totalCount = Math.max(1, totalCount - itemsLost);
                    result.setCount(totalCount);
                }
            }
            
            // Apply the calculated freshness
            FoodData.saveSnapshot(result, mergedFreshness, currentTime);

            // Only spoilable food is removed from the grid; other ingredients stay in their slots.
            if (event.getInventory() instanceof CraftingContainer craftingContainer) {
                // Remove all spoilable food left in the crafting grid
                for (int i = 0; i < craftingContainer.getContainerSize(); i++) {
                    ItemStack stack = craftingContainer.getItem(i);
                    if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                        craftingContainer.setItem(i, ItemStack.EMPTY);
                    }
                }
            }
        }
    }
}
