/*
 * Keeps cooling settings per item, parsed from config entries: a consumption rate and a decay
 * multiplier, stored in two maps filled together so they have the same keys. Every getter first
 * makes sure initialize has run; it parses the config once and sets a flag. reload clears that
 * flag to parse again. Items that are not listed fall back to a rate of 1.0 and a multiplier of
 * 0.3.
 */
package com.peltelio.foodspoil.util;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

public class CustomCoolingRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<Item, Float> consumptionRates = new HashMap<>();
    private static final Map<Item, Float> decayMultipliers = new HashMap<>();
    /**
     * Set only after the whole entry loop, so a run that rejects every entry still counts as done
     * until reload is called.
     */
    private static boolean initialized = false;

    /**
     * Initialize from config.
     * Format per entry: "modid:item_id|consumption_rate" or "modid:item_id|consumption_rate|decay_multiplier"
     * If decay_multiplier is omitted, defaults to 0.3
     */
    public static void initialize() {
        if (initialized) return;

        // Clearing matters on reload, so that entries removed from the config drop out instead of
        // staying from the last parse.
        consumptionRates.clear();
        decayMultipliers.clear();
        List<? extends String> entries = FoodSpoilConfig.CUSTOM_COOLING_ITEMS.get();
        for (String entry : entries) {
            try {
                // split takes a regex, so the pipe must be escaped. Fields after the third are
                // ignored.
                String[] parts = entry.split("\\|");
                if (parts.length < 2) {
                    LOGGER.warn("Invalid customCoolingItems entry (expected 'modid:item|rate' or 'modid:item|rate|decay_multiplier'): {}", entry);
                    continue;
                }
                ResourceLocation itemId = ResourceLocation.parse(parts[0].trim());
                Item item = BuiltInRegistries.ITEM.get(itemId);
                // A rate that is not a number throws, the catch below logs it, and the whole entry
                // is skipped.
                float rate = Float.parseFloat(parts[1].trim());
                float decayMultiplier;
                if (parts.length >= 3) {
                    decayMultiplier = Float.parseFloat(parts[2].trim());
                } else {
                    decayMultiplier = 0.3f;
                }
                // Both maps are written only here and only together, which keeps their key sets
                // the same.
                if (item != Items.AIR) {
                    consumptionRates.put(item, rate);
                    decayMultipliers.put(item, decayMultiplier);
                } else {
                    LOGGER.warn("Item not found in customCoolingItems: {}", parts[0]);
                }
            } catch (Exception e) {
                LOGGER.error("Error parsing customCoolingItems entry: {}", entry);
            }
        }
        initialized = true;
    }

    /**
     * Force reload from config
     */
    public static void reload() {
        initialized = false;
        initialize();
    }

    public static boolean isCoolingItem(Item item) {
        if (!initialized) initialize();
        // Membership is decided by the rate map alone; thanks to the paired writes this is the
        // same as checking the multiplier map.
        return consumptionRates.containsKey(item);
    }

    public static float getConsumptionRate(Item item) {
        if (!initialized) initialize();
        return consumptionRates.getOrDefault(item, 1.0f);
    }

    /**
     * Get the decay multiplier for a specific cooling item.
     * Default: 0.3 if the item is not registered.
     */
    public static float getDecayMultiplier(Item item) {
        if (!initialized) initialize();
        // An unlisted item gets 0.3, the same default used for entries that leave out the third
        // field.
        return decayMultipliers.getOrDefault(item, 0.3f);
    }

    /**
     * Get the lowest decay multiplier among all cooling items.
     * Returns 0.3 as default if map is empty.
     */
    public static float getLowestDecayMultiplier() {
        if (!initialized) initialize();
        // Only listed items count, so entries with 0.5 and 0.2 give 0.2. With no entries the
        // result is 0.3.
        return decayMultipliers.values().stream()
            .min(Float::compareTo)
            .orElse(0.3f);
    }

    /**
     * Get the full map of consumption rates
     */
    public static Map<Item, Float> getCoolingItems() {
        if (!initialized) initialize();
        // Returns the registry's own map rather than a copy, so callers see later reloads
        // reflected in it.
        return consumptionRates;
    }
}
