package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.FoodDetector;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

@EventBusSubscriber(modid = "foodspoil")
public class InventoryMergeHandler {
    
    @SubscribeEvent
    public static void onItemStackedOnOther(ItemStackedOnOtherEvent event) {
        // Merging is done on the server side only.
        if (event.getPlayer().level().isClientSide()) return;
        
        // Only handle merging on PRIMARY (left-click)
        // Right-click should do normal Minecraft behavior (place 1, split stack, etc.)
        if (event.getClickAction() != ClickAction.PRIMARY) {
            return; // Let vanilla handle non-primary actions
        }
        
        //  Check if merging is enabled in config
        if (!FoodSpoilConfig.ALLOW_STACKING.get()) {
            return; // Let vanilla handle stacking without our tracking
        }
        
        ItemStack carriedStack = event.getCarriedItem();
        ItemStack slotStack = event.getStackedOnItem();
        
        if (carriedStack.isEmpty()) return;
        if (slotStack.isEmpty()) return;
        if (!carriedStack.getItem().equals(slotStack.getItem())) return;
        if (!FoodDetector.isSpoilableFood(carriedStack)) return;
        if (!FoodDetector.isSpoilableFood(slotStack)) return;

        // Only process if both items have freshness tracking
        if (!FoodData.hasData(carriedStack) && !FoodData.hasSnapshot(carriedStack)) return;
        if (!FoodData.hasData(slotStack) && !FoodData.hasSnapshot(slotStack)) return;

        // The event is cancelled only after every check has passed, so all rejected cases keep
        // vanilla stacking. Once cancelled, this handler owns both stacks.
        event.setCanceled(true);

        Player player = event.getPlayer();
        Level level = player.level();
        long currentTime = level.getGameTime();
        
        // Base decay rate only, no storage multipliers
        float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();

        int countCarried = carriedStack.getCount();
        int countSlot = slotStack.getCount();
        int totalCount = countCarried + countSlot;

        float freshnessCarried = FoodData.calculateFreshness(carriedStack, currentTime, decayRate, level);
        float freshnessSlot = FoodData.calculateFreshness(slotStack, currentTime, decayRate, level);

        // This is a count-weighted average. For example, 10 items at 80% and 30 at 40% give (800 +
        // 1200) / 40 = 50%.
        float mergedFreshness = (freshnessCarried * countCarried + freshnessSlot * countSlot) / totalCount;

        // Apply merge penalty if freshness gap is significant (>30% percentage points)
        float gap = Math.abs(freshnessCarried - freshnessSlot);
        if (gap > 30.0f) {
            int penalty = FoodSpoilConfig.MERGE_PENALTY.get();
            if (penalty > 0) {
                // Math.ceil makes any positive penalty cost at least one item. For example, 40
                // items at 25% lose 10, leaving 30. The count never drops below 1.
                int itemsLost = (int) Math.ceil(totalCount * (penalty / 100.0f));
                totalCount = Math.max(1, totalCount - itemsLost);
            }
        }

        // Copy slotStack to preserve the item, then set count
        ItemStack resultStack = slotStack.copy();
        resultStack.setCount(totalCount);
        // The merged stack is tracked only by the snapshot taken at the current tick.
        FoodData.clearData(resultStack);
        FoodData.saveSnapshot(resultStack, mergedFreshness, currentTime);
        
        event.getSlot().set(resultStack);
        // The whole carried stack is consumed by the merge.
        event.getCarriedSlotAccess().set(ItemStack.EMPTY);
    }
}
