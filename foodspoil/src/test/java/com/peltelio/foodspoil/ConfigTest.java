/*
 * Checks the decay getters' fallback values, then starts a server whose common file sets
 * baseDecayRate to 0.6 and whose client file turns freshness colours off, and reads an apple's
 * tooltip.
 */
package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ConfigTest {
    @Test
    void gettersFallBackBeforeLoadingThenTheFilesDriveTheRules() throws Exception {
        assertEquals(0.3F, FoodSpoilConfig.getBaseDecayRate());
        assertEquals(0.7F, FoodSpoilConfig.getDepthMultiplier());
        assertEquals(10, FoodSpoilConfig.getDepthThreshold());
        StandInServer server = Game.start("""
                ["Food Spoilage Configuration".decay]
                baseDecayRate = 0.6
                """, """
                ["Food Spoilage Client Configuration".tooltip]
                showFreshnessColors = false
                """);
        server.give("apple", 1);
        server.tick(24000);
        server.tooltip("0");
        // 24000 ticks are 20 minutes, so at 0.6 a minute freshness falls 12 points to 88, and with
        // colours off the line is white rather than green.
        assertEquals("  minecraft:apple\n  Freshness: 88% (white)\n", server.takeOutput());
    }
}
