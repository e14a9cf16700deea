package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.FoodDetector;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "foodspoil")
public class ItemTickHandler {
    /**
     * These start times are static and keyed by item type, not by stack or player. All untracked
     * stacks of one type share a single window across players and levels.
     */
    private static final Map<Item, Long> firstPickupTimes = new HashMap<>();
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int PICKUP_WINDOW_TICKS = 600; // 30 second grace window
    
    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        Player player = event.getPlayer();
        ItemStack stack = event.getItemEntity().getItem();
        
        if (!FoodDetector.isSpoilableFood(stack)) {
            return;
        }
        
        // If item already has freshness data, don't do anything
        if (FoodData.hasData(stack) || FoodData.hasSnapshot(stack)) {
            return;
        }
        
        long currentTime = player.level().getGameTime();
        Item item = stack.getItem();
        
        // Record first pickup time for this item type
        if (!firstPickupTimes.containsKey(item)) {
            // Only the first untracked pickup of a type sets the start. Later pickups never move
            // it later.
            firstPickupTimes.put(item, currentTime);
        }
        // Don't record anything on subsequent pickups
        // The delayed initialization will handle it
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        
        if (player.level().isClientSide()) {
            return;
        }
        
        // Check every 5 seconds (100 ticks for performance)
        // By each player's own tick count, as the rot scan does, so that every player is scanned.
        if (player.tickCount % 100 != 0) {
            return;
        }
        
        long currentTime = player.level().getGameTime();
        
        // Check all items in the main inventory
        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty()) continue;
            
            checkAndInitializeFood(stack, currentTime);
        }
    }

    private static void checkAndInitializeFood(ItemStack stack, long currentTime) {
        if (!FoodDetector.isSpoilableFood(stack)) {
            return;
        }
        
        // Skip if already has freshness data
        if (FoodData.hasData(stack) || FoodData.hasSnapshot(stack)) {
            return;
        }
        
        Item item = stack.getItem();
        
        // Check if grace window expired
        if (!firstPickupTimes.containsKey(item)) {
            // No pickup time recorded yet, start the timer now
            firstPickupTimes.put(item, currentTime);
            // Food that arrived without a pickup event starts its window at the first scan that
            // sees it. It therefore still waits the full window.
            return;
        }
        
        long firstPickupTime = firstPickupTimes.get(item);
        long timeSinceFirstPickup = currentTime - firstPickupTime;
        
        // If grace window expired, initialize freshness tracking
        if (timeSinceFirstPickup >= PICKUP_WINDOW_TICKS) {
            // The window start is passed as the creation time, not the current tick.
            FoodData.initializeFreshFood(stack, firstPickupTime);
            // Removing the entry ends the window for this item type. Any later untracked stack of
            // the same type, even in the same scan, starts a fresh 600-tick window.
            firstPickupTimes.remove(item);
        }
    }

    /**
     * Register first pickup time for external callers
     */
    public static void registerFirstPickupTime(Item item, long currentTime) {
        // An existing start time is kept, never replaced.
        if (!firstPickupTimes.containsKey(item)) {
            firstPickupTimes.put(item, currentTime);
        }
    }

    /**
     * Reset first pickup times
     */
    public static void clearPickupTimes() {
        firstPickupTimes.clear();
    }
    
    /**
     * Get first pickup time for an item type
     */
    public static Long getFirstPickupTime(Item item) {
        return firstPickupTimes.get(item);
    }
    
    /**
     * Clear pickup time for an item type
     */
    public static void clearPickupTime(Item item) {
        firstPickupTimes.remove(item);
    }
    
    /**
     * Get grace period constant
     */
    public static int getGracePeriodTicks() {
        return PICKUP_WINDOW_TICKS;
    }
}
