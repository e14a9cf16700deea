/*
 * Starts one server whose whitelist gives sticks a rate of 2.0, gives sugar the rate "fast" and
 * lists rotten flesh with no rate, and whose blacklist holds bread. The tests check which stacks
 * get tracked, how a food's own rate drives its decay and the crafting-grid merge penalty, and how
 * whitelist-only mode changes what counts as spoilable.
 */
package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.events.ItemTickHandler;
import com.peltelio.foodspoil.util.FoodDetector;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Sticks spoil twice as fast, sugar has a bad rate, bread is blacklisted. */
class DetectionTest {
    private static StandInServer server;

    @BeforeAll
    static void load() throws Exception {
        server = Game.start("""
                ["Food Spoilage Configuration".food_detection]
                whitelist = ["minecraft:stick|2.0", "minecraft:sugar|fast", "minecraft:rotten_flesh"]
                blacklist = ["minecraft:bread"]
                """, null);
    }

    @BeforeEach
    void reset() {
        Game.clear(server);
        ItemTickHandler.clearPickupTimes();
    }

    @Test
    void whitelistBlacklistAndWhitelistOnlyMode() {
        server.give("stick", 1);
        server.give("bread", 1);
        server.give("apple", 1);
        server.tick(24000);
        // 20 minutes at 0.3 doubled by the stick's 2.0 is 12 points, leaving 88.
        assertEquals(100 - 20 * 0.3F * 2, Game.freshness(server, Game.slot(server, 0)), 0.01F);
        // Blacklisted bread never gets data, even though it is food.
        assertFalse(FoodData.hasData(Game.slot(server, 1)));
        assertTrue(FoodData.hasData(Game.slot(server, 2)));
        // In whitelist-only mode the apple no longer spoils but the whitelisted stick still does;
        // the mode is turned off before asserting, so a failure cannot carry it into other tests.
        FoodSpoilConfig.WHITELIST_ONLY_MODE.set(true);
        boolean appleSpoils = FoodDetector.isSpoilableFood(Game.slot(server, 2));
        boolean stickSpoils = FoodDetector.isSpoilableFood(Game.slot(server, 0));
        FoodSpoilConfig.WHITELIST_ONLY_MODE.set(false);
        assertFalse(appleSpoils);
        assertTrue(stickSpoils);
    }

    @Test
    void craftingGridMergeUsesTheFoodsOwnRateForTheAverageAndThePenalty() {
        server.give("stick", 3);
        server.tick(62000);
        server.give("stick", 2);
        server.tick(700);
        float older = Game.freshness(server, Game.slot(server, 0));
        float newer = Game.freshness(server, Game.slot(server, 1));
        server.craft("0", "1");
        // At twice the base rate the gap passes 30 points: 5 sticks lose one.
        assertEquals(4, Game.slot(server, 0).getCount());
        assertEquals((older * 3 + newer * 2) / 5, Game.freshness(server, Game.slot(server, 0)), 0.01F);
    }

    @Test
    void aBadRateSpoilsAtTheNormalRateAndRottenFleshNeverSpoils() {
        ItemStack sugar = new ItemStack(Items.SUGAR, 1);
        assertTrue(FoodDetector.isSpoilableFood(sugar));
        // "fast" is not a number, so sugar stays spoilable at a multiplier of 1.0.
        assertEquals(1.0F, FoodDetector.getDecayRateMultiplier(sugar));
        // Rotten flesh is whitelisted, yet it never counts as spoilable.
        assertFalse(FoodDetector.isSpoilableFood(new ItemStack(Items.ROTTEN_FLESH, 1)));
    }
}
