package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class SereneSeasonsTest {
    @Test
    void sereneSeasonsSetsTheDecayMultiplier() throws Exception {
        StandInServer server = Game.start(null, null, "sereneseasons");
        // Day 24 is early summer in Serene Seasons.
        server.tick(24 * 24000);
        server.give("apple", 1);
        server.tick(24000);
        assertEquals(100 - 20 * 0.3F * 1.8F, Game.freshness(server, Game.slot(server, 0)), 0.01F);
    }
}
