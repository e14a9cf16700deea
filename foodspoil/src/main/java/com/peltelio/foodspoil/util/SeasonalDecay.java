/*
 * Chooses a seasonal decay multiplier from whichever seasons mod is present. On first use it
 * detects Serene Seasons by mod id, loads that mod's API classes by reflection and asks
 * EclipticSeasonsIntegration about the other mod. When both are present, Ecliptic Seasons takes
 * priority for the multiplier and the mod name. For the season name it also takes priority unless
 * it answers "Unknown". The Serene path reads the sub-season reflectively and maps its text to
 * config multipliers by substring, and any failure yields 1.0.
 */
package com.peltelio.foodspoil.util;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Seasonal Decay Integration System
 * Supports Serene Seasons and Ecliptic Seasons for seasonal decay multipliers
 */
public class SeasonalDecay {

    /**
     * Filled once by initialize and never reset here. Every public method calls initialize first,
     * so callers need no setup order.
     */
    private static boolean initialized = false;
    private static boolean isSereneSeasonsLoaded = false;
    private static boolean isEclipticSeasonsLoaded = false;

    /**
     * The cached classes let each reflective call skip the class lookup. The Serene path uses them
     * only while isSereneSeasonsLoaded is true.
     */
    private static Class<?> seasonHelperClass = null;
    private static Class<?> seasonStateClass = null;
    private static Class<?> seasonEnumClass = null;

    public static void initialize() {
        if (initialized) return;

        // Setting the flag before detection means a later call returns at once, even if detection
        // disabled both mods.
        initialized = true;

        // Initialize Serene Seasons
        isSereneSeasonsLoaded = ModList.get().isLoaded("sereneseasons");
        if (isSereneSeasonsLoaded) {
            try {
                seasonHelperClass = Class.forName("sereneseasons.api.season.SeasonHelper");
                seasonStateClass = Class.forName("sereneseasons.api.season.ISeasonState");
                // The "$" names the nested class SubSeason inside Season.
                seasonEnumClass = Class.forName("sereneseasons.api.season.Season$SubSeason");
                System.out.println("[FoodSpoil] Serene Seasons detected! Seasonal decay multipliers enabled.");
            } catch (ClassNotFoundException e) {
                // If any API class is missing even though the mod id is loaded, Serene support is
                // turned off. Classes already assigned stay set, but the false flag keeps them
                // unused.
                isSereneSeasonsLoaded = false;
            }
        }

        // This call also runs that class's own lazy detection.
        isEclipticSeasonsLoaded = EclipticSeasonsIntegration.isEclipticSeasonsLoaded();

        if (!isSereneSeasonsLoaded && !isEclipticSeasonsLoaded) {
            System.out.println("[FoodSpoil] No seasonal mods detected. Seasonal decay disabled.");
        }
    }

    public static boolean isSereneSeasonsLoaded() {
        if (!initialized) initialize();
        return isSereneSeasonsLoaded;
    }

    public static boolean isSeasonModLoaded() {
        if (!initialized) initialize();
        return isSereneSeasonsLoaded || isEclipticSeasonsLoaded;
    }

    public static String getLoadedSeasonMod() {
        if (!initialized) initialize();

        // Ecliptic is checked first, matching the priority used for the multiplier.
        if (isEclipticSeasonsLoaded) return "Ecliptic Seasons";
        if (isSereneSeasonsLoaded) return "Serene Seasons";
        return "None";
    }

    /**
     * Get the current seasonal decay multiplier based on the season
     */
    public static float getSeasonalMultiplier(Level level) {
        if (!initialized) initialize();

        if (level == null) return 1.0f;

        // When Ecliptic is loaded its answer is final, even a fallback 1.0, and Serene is not
        // consulted.
        if (isEclipticSeasonsLoaded) {
            return EclipticSeasonsIntegration.getSeasonalMultiplier(level);
        }

        // Priority 2: Check for Serene Seasons
        if (isSereneSeasonsLoaded) {
            return getSereneSeasonsMultiplier(level);
        }

        // Default: No multiplier
        return 1.0f;
    }

    /**
     * Get multiplier from Serene Seasons
     */
    private static float getSereneSeasonsMultiplier(Level level) {
        try {
            // Get the season state
            var getSeasonState = seasonHelperClass.getMethod("getSeasonState", Level.class);
            var seasonState = getSeasonState.invoke(null, level);

            // Get the sub-season
            var getSubSeason = seasonStateClass.getMethod("getSubSeason");
            var subSeason = getSubSeason.invoke(seasonState);

            // A null sub-season throws here, and the catch turns it into 1.0.
            String seasonName = subSeason.toString();
            return getMultiplierForSeason(seasonName);

        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Convert season name to multiplier from config
     */
    private static float getMultiplierForSeason(String seasonName) {
        if (seasonName == null) return 1.0f;

        seasonName = seasonName.toUpperCase();

        // The first matching word wins, in the order spring, summer, autumn or fall, winter. A
        // name such as "LATE_WINTER" contains "WINTER" and so gets WINTER_MULTIPLIER.
        if (seasonName.contains("SPRING")) {
            return FoodSpoilConfig.SPRING_MULTIPLIER.get().floatValue();
        } else if (seasonName.contains("SUMMER")) {
            return FoodSpoilConfig.SUMMER_MULTIPLIER.get().floatValue();
        } else if (seasonName.contains("AUTUMN") || seasonName.contains("FALL")) {
            return FoodSpoilConfig.AUTUMN_MULTIPLIER.get().floatValue();
        } else if (seasonName.contains("WINTER")) {
            return FoodSpoilConfig.WINTER_MULTIPLIER.get().floatValue();
        }

        return 1.0f;
    }

    public static String getCurrentSeasonName(Level level) {
        if (!initialized) initialize();

        if (level == null) return "Unknown";

        // Unlike the multiplier path, an "Unknown" answer from Ecliptic falls through to Serene
        // when both mods are loaded.
        if (isEclipticSeasonsLoaded) {
            String seasonName = EclipticSeasonsIntegration.getCurrentSeasonName(level);
            if (seasonName != null && !seasonName.equals("Unknown")) {
                return seasonName;
            }
        }

        if (isSereneSeasonsLoaded) {
            try {
                var getSeasonState = seasonHelperClass.getMethod("getSeasonState", Level.class);
                var seasonState = getSeasonState.invoke(null, level);

                var getSubSeason = seasonStateClass.getMethod("getSubSeason");
                var subSeason = getSubSeason.invoke(seasonState);

                return subSeason.toString();
            } catch (Exception e) {
                // "Error" separates a failed lookup from "None", which means no seasons mod was
                // detected.
                return "Error";
            }
        }

        return "None";
    }
}
