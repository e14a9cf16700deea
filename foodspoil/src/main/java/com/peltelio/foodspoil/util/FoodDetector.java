/*
 * Decides whether an item stack counts as spoilable food and gives a per-item decay multiplier. It
 * uses whitelist, blacklist and custom-rate tables that are built lazily from config by the first
 * query. Whitelist entries are "id" or "id|rate", and a rate is recorded only when the part after
 * the bar is present. isSpoilableFood applies its rules in a fixed order, and reloadLists rebuilds
 * all tables from the current config.
 */
package com.peltelio.foodspoil.util;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Utility class to detect if an ItemStack is spoilable food
 */
public class FoodDetector {

    /**
     * The whitelist holds every resolved whitelist item. customDecayRates holds only those given
     * an explicit rate, and every table is keyed by Item rather than by stack.
     */
    private static final Set<Item> whitelistedItems = new HashSet<>();
    private static final Set<Item> blacklistedItems = new HashSet<>();
    private static final Map<Item, Float> customDecayRates = new HashMap<>();
    private static boolean listsInitialized = false;

    private static void initializeLists() {
        if (listsInitialized) return;

        // Clearing is needed because reloadLists reruns this method, and without it, entries
        // removed from the config would linger.
        whitelistedItems.clear();
        blacklistedItems.clear();
        customDecayRates.clear();

        List<? extends String> whitelist = FoodSpoilConfig.FOOD_WHITELIST.get();
        for (String entry : whitelist) {
            parseWhitelistEntry(entry);
        }

        List<? extends String> blacklist = FoodSpoilConfig.FOOD_BLACKLIST.get();
        // Blacklist entries are bare ids, with no rate part.
        for (String itemId : blacklist) {
            ResourceLocation location = ResourceLocation.parse(itemId);
            Item item = BuiltInRegistries.ITEM.get(location);
            if (item != null) {
                blacklistedItems.add(item);
            }
        }

        listsInitialized = true;
        System.out.println("[FoodSpoil] Loaded " + whitelistedItems.size() + " whitelisted items, " +
                customDecayRates.size() + " with custom decay rates");
    }

    /**
     * Initialize the lists
     */
    public static void initialize() {
        initializeLists();
    }

    /**
     * Parse whitelist entry in format: "namespace:item_id|decayRate"
     */
    private static void parseWhitelistEntry(String entry) {
        try {
            String[] parts = entry.split("\\|");
            // For example, "minecraft:apple|0.5" gives id "minecraft:apple" with rate 0.5, while
            // "minecraft:apple" alone is whitelisted with no custom rate, so its multiplier is
            // 1.0.
            String itemId = parts[0].trim();
            float decayMultiplier = 1.0f; // Default if not specified

            if (parts.length > 1) {
                try {
                    decayMultiplier = Float.parseFloat(parts[1].trim());
                } catch (NumberFormatException e) {
                    System.out.println("[FoodSpoil] WARNING: Invalid decay rate for " + itemId + ": " + parts[1]);
                }
            }

            ResourceLocation location = ResourceLocation.parse(itemId);
            Item item = BuiltInRegistries.ITEM.get(location);

            if (item != null) {
                whitelistedItems.add(item);
                if (parts.length > 1) {
                    customDecayRates.put(item, decayMultiplier);
                }
            }
        } catch (Exception e) {
            // An id that fails to parse skips only this entry, and the remaining entries are still
            // loaded.
            System.out.println("[FoodSpoil] ERROR parsing whitelist entry: " + entry);
        }
    }

    public static void reloadLists() {
        listsInitialized = false;
        initializeLists();
    }

    /**
     * Rules in order: an empty stack is never food, and rotten flesh never spoils even if
     * whitelisted. Whitelist-only mode ignores the blacklist and the food component. Otherwise the
     * blacklist beats the whitelist, the whitelist can add items without food data, and any other
     * stack counts only if it carries the food component.
     */
    public static boolean isSpoilableFood(ItemStack stack) {
        if (stack.isEmpty()) return false;

        initializeLists();

        Item item = stack.getItem();

        if (item == Items.ROTTEN_FLESH) return false;

        if (FoodSpoilConfig.WHITELIST_ONLY_MODE.get()) {
            return whitelistedItems.contains(item);
        }

        if (blacklistedItems.contains(item)) return false;

        if (whitelistedItems.contains(item)) return true;

        return stack.has(DataComponents.FOOD);
    }

    /**
     * Get the decay rate multiplier for a specific item
     * Returns 1.0 (normal decay) if no custom rate is set
     */
    public static float getDecayRateMultiplier(ItemStack stack) {
        if (stack.isEmpty()) return 1.0f;
        initializeLists();
        // The rate depends only on the item, so every stack of the same item gets the same
        // multiplier.
        return customDecayRates.getOrDefault(stack.getItem(), 1.0f);
    }

    // Getters for other classes to access the lists
    public static boolean isWhitelisted(Item item) {
        initializeLists();
        return whitelistedItems.contains(item);
    }

    public static boolean isBlacklisted(Item item) {
        initializeLists();
        return blacklistedItems.contains(item);
    }
}
