/*
 * Builds the client-side config spec, which holds one tooltip colour toggle nested in a tooltip
 * section under a top-level section. The entry point registers it as CLIENT config.
 */
package com.peltelio.foodspoil.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class FoodSpoilClientConfig {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SHOW_FRESHNESS_COLORS;

    static {
        BUILDER.push("Food Spoilage Client Configuration");

        BUILDER.push("tooltip");

        SHOW_FRESHNESS_COLORS = BUILDER.comment(
            "Show color-coded freshness in item tooltips",
            "true = Green/Orange/Red colors based on freshness level",
            "false = Always white text"
        ).define("showFreshnessColors", true);

        BUILDER.pop();

        BUILDER.pop();

        // Built only after both pushes are popped, so the stored path is the top section, then
        // tooltip, then showFreshnessColors.
        SPEC = BUILDER.build();
    }
}
