package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.util.FoodDetector;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

/**
 * Handles merging of spoilable food stacks in inventories
 *
 * - Thawing items are not merged
 * - Frozen and non-frozen items are not merged
 * - Freshness of the result is the count-weighted average
 * - When freshness difference > 30: apply configurable penalty (skip if 0)
 */
@EventBusSubscriber(modid = "foodspoil")
public class InventoryMergeHandler {

    /**
     * Replaces vanilla merging for same-item spoilable stacks so the result carries a blended
     * freshness. Mismatched cases fall through to default stacking.
     */
    @SubscribeEvent
    public static void onItemStackedOnOther(ItemStackedOnOtherEvent event) {
        if (event.getPlayer().level().isClientSide()) return;
        // Only a left-click placement is handled.
        if (event.getClickAction() != ClickAction.PRIMARY) return;

        // Check if stacking is enabled
        if (!FoodSpoilConfig.ALLOW_STACKING.get()) return;

        ItemStack carriedStack = event.getCarriedItem();
        ItemStack slotStack = event.getStackedOnItem();

        if (carriedStack.isEmpty() || slotStack.isEmpty()) return;
        // Only the item type is compared here; other data on the stacks is not.
        if (!carriedStack.getItem().equals(slotStack.getItem())) return;

        // Both must be spoilable foods
        if (!FoodDetector.isSpoilableFood(carriedStack)) return;
        if (!FoodDetector.isSpoilableFood(slotStack)) return;

        // Both must have data (or snapshots)
        if (!FoodData.hasData(carriedStack) && !FoodData.hasSnapshot(carriedStack)) return;
        if (!FoodData.hasData(slotStack) && !FoodData.hasSnapshot(slotStack)) return;

        FreshnessState stateCarried = FoodData.getState(carriedStack);
        FreshnessState stateSlot = FoodData.getState(slotStack);

        // Thawing items are left to the default behavior
        if (stateCarried == FreshnessState.THAWING || stateSlot == FreshnessState.THAWING) return;

        // Check if freezing states are compatible
        boolean carriedIsFrozen = (stateCarried == FreshnessState.FROZEN);
        boolean slotIsFrozen = (stateSlot == FreshnessState.FROZEN);

        // Nothing has been cancelled yet, so vanilla handling applies to a frozen and non-frozen
        // pair.
        if (carriedIsFrozen != slotIsFrozen) {
            // Mismatch: frozen + non-frozen
            return;
        }

        // Cancel default behavior
        event.setCanceled(true);

        // Calculate new freshness and counts
        Player player = event.getPlayer();
        // From here on the event is cancelled, and both slot and cursor are written by this
        // method.
        Level level = player.level();
        long currentTime = level.getGameTime();
        float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();

        int countCarried = carriedStack.getCount();
        int countSlot = slotStack.getCount();
        int totalCount = countCarried + countSlot;
        // The default stack size is used, not any per-stack override.
        int maxStackSize = slotStack.getItem().getDefaultMaxStackSize();

        // Read freshness from stored values (frozen with 0 decay, or current if not frozen)
        float freshnessCarried = FoodData.getSnapshotFreshness(carriedStack);
        // A frozen pair uses the freshness stored when it froze. Any other pair, including salted
        // stacks, is recomputed at the current time.
        float freshnessSlot = FoodData.getSnapshotFreshness(slotStack);

        // If not frozen, recalculate current freshness
        if (!carriedIsFrozen) {
            freshnessCarried = FoodData.calculateFreshness(carriedStack, currentTime, decayRate, level);
            freshnessSlot = FoodData.calculateFreshness(slotStack, currentTime, decayRate, level);
        }

        // Average by weight
        float mergedFreshness = (freshnessCarried * countCarried + freshnessSlot * countSlot) / totalCount;

        // CHECK: Freshness difference
        float freshnessGap = Math.abs(freshnessCarried - freshnessSlot);

        // Merged freshness is count-weighted. For example, 10 at 80 and 6 at 40 give (800 + 240) /
        // 16 = 65. The gap compares the two freshness values without weighting.
        if (freshnessGap > 30) {
            // Apply penalty if configured (0 = no penalty)
            int penaltyPercent = FoodSpoilConfig.MERGE_PENALTY.get();

            if (penaltyPercent > 0) {
                // Rounds up and always keeps at least one item. For example, 16 items at 25% lose
                // 4, leaving 12.
                int itemsToRemove = (int) Math.ceil(totalCount * (penaltyPercent / 100.0f));
                totalCount = Math.max(1, totalCount - itemsToRemove);
            }
        }

        // Split results: fill stack, overflow remains in carried
        int mergedCount;      // Count for slot (clicked position)
        int remainingCount;   // Count for carried cursor (may be 0)

        // For example, 70 items with a stack size of 64 put 64 in the slot and leave 6 on the
        // cursor.
        if (totalCount <= maxStackSize) {
            // All fits in slot
            mergedCount = totalCount;
            remainingCount = 0;
        } else {
            // Overflow can't fit - keep in carried
            mergedCount = maxStackSize;
            remainingCount = totalCount - maxStackSize;
        }

        // Create result stack for slot (clicked position)
        ItemStack resultStack = slotStack.copy();
        // Old timing data is cleared, and a new snapshot is stamped with the current time, so
        // decay continues from the merged value.
        resultStack.setCount(mergedCount);

        // Clear old data before setting new data
        FoodData.clearData(resultStack);

        // Save snapshot (keep current freshness for other systems)
        FoodData.saveSnapshot(resultStack, mergedFreshness, currentTime);

        // If both were frozen, maintain FROZEN state with thawStart = 0
        if (carriedIsFrozen && slotIsFrozen) {
            // Only a frozen pair gets an explicit state here.
            FoodData.setState(resultStack, FreshnessState.FROZEN);
            FoodData.setThawStart(resultStack, 0);
        }

        // Set merged stack in slot
        event.getSlot().set(resultStack);

        // Set remaining stack in carried (can be empty if all fit in slot)
        if (remainingCount > 0) {
            // Built from the slot stack, so the cursor stack matches the slot's item.
            ItemStack carriedResult = slotStack.copy();
            carriedResult.setCount(remainingCount);

            // Clear old data
            FoodData.clearData(carriedResult);

            // Save snapshot
            FoodData.saveSnapshot(carriedResult, mergedFreshness, currentTime);

            if (carriedIsFrozen && slotIsFrozen) {
                FoodData.setState(carriedResult, FreshnessState.FROZEN);
                FoodData.setThawStart(carriedResult, 0);
            }

            // Set remaining in carried cursor
            event.getCarriedSlotAccess().set(carriedResult);
        } else {
            // Clear carried cursor - all items fit in slot
            event.getCarriedSlotAccess().set(ItemStack.EMPTY);
        }
    }
}
