package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltelio.foodspoil.events.StackingHandler;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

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
        // tryMergeStacks backdates at the season's rate too, so the merged stack reads its average.
        ItemStack target = Game.tracked(server, Items.APPLE, 10, 80F);
        assertTrue(StackingHandler.tryMergeStacks(target, Game.tracked(server, Items.APPLE, 10, 60F), server.player));
        assertEquals(70F, Game.freshness(server, target), 0.01F);
    }
}
