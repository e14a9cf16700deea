package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class EclipticSeasonsTest {
    @Test
    void eclipticSeasonsComesFirstWhenBothAreLoaded() throws Exception {
        StandInServer server = Game.start(null, null, "sereneseasons", "eclipticseasons");
        // Day 24 is still spring in Ecliptic Seasons, though summer in Serene Seasons.
        server.tick(24 * 24000);
        server.give("apple", 1);
        server.tick(24000);
        assertEquals(100 - 20 * 0.3F * 0.7F, Game.freshness(server, Game.slot(server, 0)), 0.01F);
    }
}
