package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.FoodDetector;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * On each server player tick, this replaces tracked food whose freshness has reached zero with a
 * rotten item. It covers the main inventory and any open container.
 */
@EventBusSubscriber(modid = "foodspoil")
public class RottenConversionHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Cache for rotten item to avoid repeated registry lookups
    private static Item cachedRottenItem = null;
    private static String lastConfigValue = null;
    
    // Custom rotten items map (initialized from config)
    private static final Map<Item, Item> customRottenMap = new HashMap<>();
    private static boolean customMapInitialized = false;
    
    private static Item getRottenItem() {
        String configValue = FoodSpoilConfig.ROTTEN_ITEM.get();
        
        // Check if we need to update the cache
        if (cachedRottenItem == null || !configValue.equals(lastConfigValue)) {
            // The value is recorded before parsing. An invalid ID is therefore logged once, and
            // the fallback stays cached until the config string changes.
            lastConfigValue = configValue;
            
            try {
                ResourceLocation itemId = ResourceLocation.parse(configValue);
                cachedRottenItem = BuiltInRegistries.ITEM.get(itemId);
                
                // Fallback if item not found
                if (cachedRottenItem == null) {
                    LOGGER.warn("Rotten item '{}' not found, defaulting to minecraft:rotten_flesh", configValue);
                    cachedRottenItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:rotten_flesh"));
                }
            } catch (Exception e) {
                LOGGER.error("Invalid rotten item ID '{}', using minecraft:rotten_flesh", configValue);
                cachedRottenItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:rotten_flesh"));
            }
        }
        
        return cachedRottenItem;
    }
    
    private static void initializeCustomRottenMap() {
        // The custom map is built once. This flag is private and never reset, so later edits to
        // the config list are not picked up.
        if (customMapInitialized) return;
        
        customRottenMap.clear();
        
        List<? extends String> entries = FoodSpoilConfig.CUSTOM_ROTTEN_ITEMS.get();
        for (String entry : entries) {
            try {
                // Each entry reads "food|rotten". The pipe is escaped because split takes a
                // regular expression.
                String[] parts = entry.split("\\|");
                // Entries with no separator or more than one are skipped.
                if (parts.length != 2) {
                    LOGGER.warn("Invalid customRottenItems entry (expected 'food|rotten'): {}", entry);
                    continue;
                }
                
                Item foodItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(parts[0].trim()));
                Item rottenItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(parts[1].trim()));
                
                if (foodItem != null && rottenItem != null) {
                    customRottenMap.put(foodItem, rottenItem);
                } else {
                    LOGGER.warn("Item not found in customRottenItems entry: {}", entry);
                }
            } catch (Exception e) {
                LOGGER.error("Error parsing customRottenItems entry: {}", entry);
            }
        }
        
        customMapInitialized = true;
    }
    
    private static Item getRottenItemForFood(Item foodItem) {
        initializeCustomRottenMap();
        
        // Check custom map first, fall back to default rotten item
        return customRottenMap.getOrDefault(foodItem, getRottenItem());
    }
    
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        
        if (player.level().isClientSide()) return;
        if (!FoodSpoilConfig.ENABLE_ROTTEN_CONVERSION.get()) return;

        // Convert spoiled items in main inventory (Hotbar & Storage)
        NonNullList<ItemStack> items = player.getInventory().items;
        for (int i = 0; i < items.size(); i++) {
            convertIfRotten(items.get(i), player, i, player.getInventory());
        }

        // Convert items in open container menus (Chests, etc)
        if (player.containerMenu != null && player.containerMenu != player.inventoryMenu) {
            for (int i = 0; i < player.containerMenu.slots.size(); i++) {
                Slot slot = player.containerMenu.slots.get(i);
                
                // Skip the player slots in the container menu, they were handled above
                if (slot.container == player.getInventory()) {
                    continue;
                }
                
                // The container's own slot index is used, not the menu index, because setItem
                // addresses the container.
                int containerIndex = slot.getContainerSlot();
                
                // Safety check for valid container index
                if (containerIndex >= 0 && containerIndex < slot.container.getContainerSize()) {
                    convertIfRotten(slot.getItem(), player, containerIndex, slot.container);
                }
            }
        }
    }

    private static void convertIfRotten(ItemStack stack, Player player, int slotIndex, Container container) {
        if (stack.isEmpty()) {
            return;
        }
        
        // Skip if not spoilable food
        if (!FoodDetector.isSpoilableFood(stack)) {
            return;
        }
        
        // Skip if item doesn't have freshness tracking
        if (!FoodData.hasData(stack)) {
            return;
        }
        
        // Calculate current freshness
        float freshness = FoodData.calculateFreshness(stack, player.level().getGameTime(), 
                                                     FoodSpoilConfig.getBaseDecayRate(), player.level());
        
        if (freshness <= 0) {
            Item originalItem = stack.getItem();
            Item rottenItem = getRottenItemForFood(originalItem);

            if (rottenItem != null) {
                // Bounds check
                if (slotIndex >= 0 && slotIndex < container.getContainerSize()) {
                    // Replace with rotten version preserving stack size
                    container.setItem(slotIndex, new ItemStack(rottenItem, stack.getCount()));
                }
            }
        }
    }
}
