/*
 * Declares the common config spec. A static initializer walks one builder through nested sections
 * (decay, stacking, freezing, seasons, food detection, rotten conversion, containers), defining
 * each value with its default, range or element check, and then builds SPEC. Other code reads the
 * public value handles, while three getters wrap reads of the decay settings with fallbacks equal
 * to their declared defaults. Every push is matched by a pop before build(), and the section and
 * key names form the paths stored in the config file, so renaming them stops existing files from
 * matching.
 */
package com.peltelio.foodspoil.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class FoodSpoilConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    /**
     * Each handle reads the current value from the loaded config. The range given where it is
     * defined below bounds what get() can return.
     */
    public static final ModConfigSpec.DoubleValue BASE_DECAY_RATE;
    public static final ModConfigSpec.IntValue DEPTH_THRESHOLD;
    public static final ModConfigSpec.DoubleValue DEPTH_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue ALLOW_STACKING;
    public static final ModConfigSpec.IntValue MERGE_PENALTY;
    public static final ModConfigSpec.IntValue THAW_TIME_MINUTES;
    public static final ModConfigSpec.DoubleValue ICE_CONSUMPTION_RATE;
    public static final ModConfigSpec.DoubleValue PACKED_ICE_CONSUMPTION_RATE;
    public static final ModConfigSpec.DoubleValue BLUE_ICE_CONSUMPTION_RATE;
    public static final ModConfigSpec.DoubleValue SNOWBALL_CONSUMPTION_RATE;

    /**
     * Entries are block id strings such as 'modid:block_name'.
     */
    public static ModConfigSpec.ConfigValue<List<? extends String>> FRIDGE_BLOCKS;
    /**
     * Entries use the 'id|rate' or 'id|rate|multiplier' string form described in their definition
     * below. That string is only stored here, not parsed.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CUSTOM_COOLING_ITEMS;

    /**
     * One multiplier per season, each defined in the seasons section with the same 0.0 to 5.0
     * range.
     */
    public static final ModConfigSpec.DoubleValue SPRING_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue SUMMER_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue AUTUMN_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue WINTER_MULTIPLIER;

    /**
     * The whitelist-only flag and the two item lists that decide which items count as spoilable.
     */
    public static final ModConfigSpec.BooleanValue WHITELIST_ONLY_MODE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FOOD_WHITELIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FOOD_BLACKLIST;

    public static final ModConfigSpec.BooleanValue ENABLE_ROTTEN_CONVERSION;
    public static final ModConfigSpec.ConfigValue<String> ROTTEN_ITEM;
    /**
     * Entries pair a food id with a rotten item id as 'food|rotten'.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CUSTOM_ROTTEN_ITEMS;

    /**
     * Entries pair a block id with a multiplier as 'blockid|multiplier'.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CONTAINER_MULTIPLIERS;

    static {
        // Outer section that wraps every subsection, so it is the first element of every stored
        // path. It is popped last, just before build().
        BUILDER.push("Food Spoilage Configuration");

        BUILDER.push("decay");

        // The range stops negative rates. A file value outside 0.0 to 100.0 fails validation and
        // is corrected to the default on load.
        BASE_DECAY_RATE = BUILDER
                .comment("Base decay rate (percentage per Minecraft minute)")
                .defineInRange("baseDecayRate", 0.3, 0.0, 100.0);

        // An int range from 0 to 256 blocks. The Y=63 in the comment text is not used anywhere in
        // this class.
        DEPTH_THRESHOLD = BUILDER
                .comment("Blocks below sea level (Y=63) for underground preservation bonus",
                         "Example: 10 means food stored at Y=53 or lower decays slower")
                .defineInRange("depthThreshold", 10, 0, 256);

        // The upper bound of 1.0 keeps a configured value from going past the no-bonus setting
        // described in the comment.
        DEPTH_MULTIPLIER = BUILDER
                .comment("Decay multiplier when stored underground (below sea level - depth threshold)",
                         "0.7 = 30% slower decay, 0.5 = 50% slower, 1.0 = no bonus")
                .defineInRange("depthMultiplier", 0.7, 0.0, 1.0);

        BUILDER.pop();

        BUILDER.push("stacking");

        ALLOW_STACKING = BUILDER
                .comment("Allow manually stacking food items with different freshness levels",
                         "true = Players can combine stacks manually (averaged freshness + penalty)",
                         "false = Items with different freshness cannot be combined (hardcore mode)")
                .define("allowStacking", true);

        // An int percentage from 0 to 100. The 30% condition in the comment text is not checked
        // here.
        MERGE_PENALTY = BUILDER
                .comment("Percentage of items lost when merging fresh with spoiled food (only if difference > 30%)")
                .defineInRange("mergePenalty", 20, 0, 100);

        BUILDER.pop();

        BUILDER.push("freezing");

        // The lower bound of 1 keeps thaw time above zero minutes.
        THAW_TIME_MINUTES = BUILDER
                .comment("Time in Minecraft minutes for food to thaw")
                .defineInRange("thawTimeMinutes", 7, 1, 60);

        // All four consumption rates share a minimum of 0.1, so a rate of zero cannot be
        // configured. Only snowballs allow up to 64 instead of 10.
        ICE_CONSUMPTION_RATE = BUILDER
                .comment("Ice blocks consumed per Minecraft hour")
                .defineInRange("iceConsumptionRate", 1.0, 0.1, 10.0);

        PACKED_ICE_CONSUMPTION_RATE = BUILDER
                .comment("Packed ice blocks consumed per Minecraft hour")
                .defineInRange("packedIceConsumptionRate", 0.5, 0.1, 10.0);

        BLUE_ICE_CONSUMPTION_RATE = BUILDER
                .comment("Blue ice blocks consumed per Minecraft hour")
                .defineInRange("blueIceConsumptionRate", 0.2, 0.1, 10.0);

        SNOWBALL_CONSUMPTION_RATE = BUILDER
                .comment("Snowballs consumed per Minecraft hour (least efficient option)",
                         "Default: 4.0 = 4 snowballs per hour (16 snowballs = 1 block of snow)")
                .defineInRange("snowballConsumptionRate", 4.0, 0.1, 64.0);

        // The element validator checks only that each entry is a String. An id that names no block
        // is still accepted by the spec.
        FRIDGE_BLOCKS = BUILDER
                .comment("Blocks that act as refrigerators (freeze food without requiring ice)",
                         "Add modded fridge blocks here if you want them to freeze food automatically",
                         "Format: 'modid:block_name'",
                         "Examples:",
                         "  - MrCrayfish's Furniture Mod: 'cfm:fridge', 'cfm:freezer'",
                         "  - Cooking for Blockheads: 'cookingforblockheads:fridge'",
                         "  - Refurbished Furniture: 'refurbished_furniture:light_fridge'")
                .defineList("fridgeBlocks", List.of(), obj -> obj instanceof String);

        // The spec accepts any string entry. The pipe-separated rate and multiplier parts are not
        // checked for form or for numeric values here.
        CUSTOM_COOLING_ITEMS = BUILDER
                .comment("Items that salt food in a container without ice (salted food decays slower)",
                         "Format: 'modid:item_id|consumption_rate' or 'modid:item_id|consumption_rate|decay_multiplier'",
                         "The decay multiplier is 0.3 when left out",
                         "Example: 'minecraft:sugar|1|0.5'")
                .defineList("customCoolingItems", List.of(), obj -> obj instanceof String);

        BUILDER.pop();

        BUILDER.push("seasons");

        BUILDER.comment(
                "Seasonal decay multipliers (compatible with Serene Seasons and Ecliptic Seasons)",
                "Both mods use these same values for their seasonal effects.",
                "If both mods are installed, Ecliptic Seasons takes priority (more advanced system)."
        );

        // All four seasonal multipliers allow 0.0 at the low end and 5.0 at the high end.
        SPRING_MULTIPLIER = BUILDER
                .comment("Decay multiplier during Spring",
                         "Lower = slower decay. Default 0.7 = 30% slower decay")
                .defineInRange("springMultiplier", 0.7, 0.0, 5.0);

        SUMMER_MULTIPLIER = BUILDER
                .comment("Decay multiplier during Summer",
                         "Higher = faster decay. Default 1.8 = 80% faster decay")
                .defineInRange("summerMultiplier", 1.8, 0.0, 5.0);

        AUTUMN_MULTIPLIER = BUILDER
                .comment("Decay multiplier during Autumn",
                         "Lower = slower decay. Default 0.8 = 20% slower decay")
                .defineInRange("autumnMultiplier", 0.8, 0.0, 5.0);

        WINTER_MULTIPLIER = BUILDER
                .comment("Decay multiplier during Winter",
                         "Lower = slower decay. Default 0.3 = 70% slower decay")
                .defineInRange("winterMultiplier", 0.3, 0.0, 5.0);

        BUILDER.pop();

        BUILDER.push("food_detection");

        // The comment text gives this flag precedence over the blacklist; that precedence is not
        // applied in this class.
        WHITELIST_ONLY_MODE = BUILDER
                .comment("When enabled, ONLY items in the whitelist will spoil.",
                         "All other food items (even vanilla ones) will be ignored.",
                         "Useful for modpacks with many food mods where you only want specific items to spoil.",
                         "false = Auto-detect all food + whitelist additions (default)",
                         "true = Only items explicitly listed in the whitelist will spoil")
                .define("whitelistOnlyMode", false);

        // defineListAllowEmpty takes the key as a single-element path, so it is stored as
        // whitelist inside food_detection. An empty list counts as valid, and the supplier
        // provides the empty default.
        FOOD_WHITELIST = BUILDER
                .comment("Items to force as spoilable (format: 'modid:itemid' or 'modid:itemid|rate')",
                         "Rate is a decay multiplier (1.0 = normal, 2.0 = twice as fast, 0.5 = half speed, 0.0 = never spoils)",
                         "Examples:",
                         "  'minecraft:egg|1.5' - Eggs spoil 50% faster than normal",
                         "  'minecraft:honey_bottle|0.0' - Honey never spoils",
                         "  'minecraft:milk_bucket|2.0' - Milk spoils twice as fast",
                         "  'cratesdelight:apple_crate' - Apple crate spoils at normal rate",
                         "NOTE: When whitelistOnlyMode=true, this list defines ALL items that spoil")
                .defineListAllowEmpty(List.of("whitelist"), () -> List.of(), obj -> obj instanceof String);

        // The supplier's default holds two golden apple ids, so a new config file starts with both
        // excluded.
        FOOD_BLACKLIST = BUILDER
                .comment("Items to exclude from spoilage (format: 'modid:itemid')",
                         "NOTE: Blacklist is ignored when whitelistOnlyMode=true")
                .defineListAllowEmpty(List.of("blacklist"), () -> List.of(
                        "minecraft:golden_apple",
                        "minecraft:enchanted_golden_apple"
                ), obj -> obj instanceof String);

        BUILDER.pop();

        BUILDER.push("rotten_conversion");

        ENABLE_ROTTEN_CONVERSION = BUILDER
                .comment("Enable automatic conversion of completely spoiled food to rotten item",
                         "When food reaches 0% freshness, it will be replaced by the rotten item")
                .define("enableRottenConversion", true);

        // Any string passes this define. Whether the id names a real item is not checked in this
        // class.
        ROTTEN_ITEM = BUILDER
                .comment("Default item to convert spoiled food into",
                         "Format: 'modid:itemid'",
                         "Examples:",
                         "  'minecraft:rotten_flesh' - Default, vanilla rotten flesh",
                         "  'minecraft:poisonous_potato' - For a different effect",
                         "  'farmersdelight:rotten_tomato' - If you have Farmer's Delight",
                         "Note: The item must exist in the game or conversion will be disabled")
                .define("rottenItem", "minecraft:rotten_flesh");

        // Entries are stored as plain strings. The 'food|rotten' split is not validated by the
        // spec.
        CUSTOM_ROTTEN_ITEMS = BUILDER
                .comment("Map specific food items to specific rotten items when they spoil.",
                         "Format: 'modid:food_item|modid:rotten_item'",
                         "Items not listed here use the default rottenItem above.",
                         "Examples:",
                         "  'minecraft:apple|minecraft:poisonous_potato'",
                         "  'minecraft:porkchop|minecraft:rotten_flesh'",
                         "  'minecraft:potato|minecraft:poisonous_potato'",
                         "  'minecraft:spider_eye|minecraft:fermented_spider_eye'")
                .defineListAllowEmpty(List.of("customRottenItems"), () -> List.of(), obj -> obj instanceof String);

        BUILDER.pop();

        BUILDER.push("containers");

        // The 0.7 by 0.7 example in the comment text works out as 0.7 × 0.7 = 0.49. The
        // multiplication it describes is not done in this class.
        CONTAINER_MULTIPLIERS = BUILDER
                .comment("Decay multipliers for different container types",
                         "Format: 'modid:blockid|multiplier'",
                         "Multiplier < 1.0 = slower decay (better preservation)",
                         "Multiplier > 1.0 = faster decay (worse preservation)",
                         "",
                         "IMPORTANT: These stack multiplicatively with depth-based preservation!",
                         "Example: Barrel (0.7x) underground at Y=50 (0.7x) = 0.49x total decay",
                         "",
                         "RECOMMENDED: Leave vanilla containers OUT of this list.",
                         "Let them use only depth-based preservation for simplicity.",
                         "Add only special modded containers here (like ice boxes, coolers, etc.)",
                         "",
                         "Examples if you want to use them:",
                         "  'minecraft:barrel|0.7' - Barrels preserve 30% better",
                         "  'minecraft:shulker_box|0.5' - Shulker boxes preserve 50% better")
                .defineListAllowEmpty(List.of("containerMultipliers"), () -> List.of(), obj -> obj instanceof String);

        BUILDER.pop();

        BUILDER.pop();

        // SPEC is assigned only after every section has been popped, so it matches the nesting
        // above. The entry point registers it as COMMON config.
        SPEC = BUILDER.build();
    }

    /**
     * Converts the stored Double to float. Any exception from get(), such as reading before the
     * config has loaded, returns 0.3f, the same default defined above, so callers always receive a
     * number. Changing one of the two defaults without the other makes early reads differ from a
     * freshly generated file.
     */
    public static float getBaseDecayRate() {
        try {
            return BASE_DECAY_RATE.get().floatValue();
        } catch (Exception e) {
            return 0.3f;
        }
    }

    /**
     * Same fallback pattern. 0.7f mirrors the depthMultiplier default.
     */
    public static float getDepthMultiplier() {
        try {
            return DEPTH_MULTIPLIER.get().floatValue();
        } catch (Exception e) {
            return 0.7f;
        }
    }

    /**
     * Same fallback pattern. 10 mirrors the depthThreshold default, and the Integer from get() is
     * unboxed to int.
     */
    public static int getDepthThreshold() {
        try {
            return DEPTH_THRESHOLD.get();
        } catch (Exception e) {
            return 10;
        }
    }
}
