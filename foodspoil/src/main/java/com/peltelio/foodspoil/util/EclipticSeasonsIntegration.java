/*
 * Detects once whether the seasons mod is loaded, by trying several spellings of its mod id, and
 * caches the answer in static flags that isEclipticSeasonsLoaded fills on first use.
 * getSeasonalMultiplier finds the current season through reflection in getAgroSeason, upper-cases
 * its text and maps it to one of four configured multipliers. It falls back to 1.0 when the mod is
 * absent, the season is unknown or any step throws. getCurrentSeasonName uses the same reflective
 * lookup to get text for display.
 */
package com.peltelio.foodspoil.util;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import java.lang.reflect.Method;

import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Integration with the Ecliptic Seasons mod
 * Handles AGRO season detection for agriculture/farming purposes
 */
public class EclipticSeasonsIntegration {

    private static final String ECLIPTIC_SEASONS_MODID = "eclipticseasons";
    private static boolean eclipticSeasonsLoaded = false;
    private static boolean initialized = false;

    /**
     * Initialize and detect if Ecliptic Seasons is loaded
     */
    public static void initialize() {
        // Both exit paths set initialized, and nothing resets it, so the first detection result is
        // kept for the rest of the run.
        if (initialized) {
            return;
        }

        // The spellings are tried in order and the first loaded one returns at once, so later
        // spellings are never checked.
        String[] possibleModIds = {
                "eclipticseasons",
                "ecliptic_seasons",
                "EclipticSeasons",
                "ecliptic-seasons"
        };

        for (String modId : possibleModIds) {
            if (ModList.get().isLoaded(modId)) {
                eclipticSeasonsLoaded = true;
                System.out.println("[FoodSpoil] Ecliptic Seasons detected! Seasonal decay multipliers enabled.");
                initialized = true;
                return;
            }
        }

        eclipticSeasonsLoaded = false;
        initialized = true;
    }

    /**
     * Check if Ecliptic Seasons is loaded
     */
    public static boolean isEclipticSeasonsLoaded() {
        if (!initialized) {
            initialize();
        }
        return eclipticSeasonsLoaded;
    }

    /**
     * Get the current season multiplier for food decay
     */
    public static float getSeasonalMultiplier(Level level) {
        if (!isEclipticSeasonsLoaded() || level == null) {
            return 1.0f;
        }

        try {
            Object season = getAgroSeason(level);
            if (season == null) {
                return 1.0f;
            }

            // Upper-casing makes the match ignore case, so a season whose text is "Summer" becomes
            // "SUMMER" and picks SUMMER_MULTIPLIER.
            String seasonName = season.toString().toUpperCase();

            return switch (seasonName) {
                case "SPRING" -> FoodSpoilConfig.SPRING_MULTIPLIER.get().floatValue();
                case "SUMMER" -> FoodSpoilConfig.SUMMER_MULTIPLIER.get().floatValue();
                case "AUTUMN", "FALL" -> FoodSpoilConfig.AUTUMN_MULTIPLIER.get().floatValue();
                case "WINTER" -> FoodSpoilConfig.WINTER_MULTIPLIER.get().floatValue();
                // Any other text, including a toString that is not a bare season word, gives the
                // neutral 1.0.
                default -> 1.0f;
            };

        } catch (Exception e) {
            // Covers failures in the reflective call as well as in reading the config values.
            return 1.0f;
        }
    }

    /**
     * Get the AGRO season from Ecliptic Seasons API
     */
    private static Object getAgroSeason(Level level) {
        try {
            Class<?> seasonApiClass = null;

            // Two package names are tried in turn. If neither class exists, null comes back and
            // callers fall back to 1.0 or "Unknown".
            try {
                seasonApiClass = Class.forName("xuan.cat.eclipticseasons.api.SeasonApi");
            } catch (ClassNotFoundException e1) {
                try {
                    seasonApiClass = Class.forName("org.teacon.eclipticseasons.api.SeasonApi");
                } catch (ClassNotFoundException e2) {
                    return null;
                }
            }

            if (seasonApiClass != null) {
                // Expects a public static getAgroSeason(Level). If it is missing,
                // NoSuchMethodException lands in the outer catch and the result is null.
                Method getSeasonMethod = seasonApiClass.getMethod(
                        "getAgroSeason",
                        Level.class);

                // A null receiver is used because the method is looked up as static.
                return getSeasonMethod.invoke(null, level);
            }

            return null;

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Get the name of the current AGRO season (for display/debugging)
     */
    public static String getCurrentSeasonName(Level level) {
        // No loaded-mod check is made here, so when the API classes are absent the result is
        // "Unknown", through a null season.
        try {
            Object season = getAgroSeason(level);
            return season != null ? season.toString() : "Unknown";
        } catch (Exception e) {
            return "Unknown";
        }
    }
}
