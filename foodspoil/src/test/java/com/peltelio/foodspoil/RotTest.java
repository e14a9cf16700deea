package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Food spoils in ten minutes; sticks are the default rotten item; apples rot to poisonous potatoes. */
class RotTest {
    private static StandInServer server;

    @BeforeAll
    static void load() throws Exception {
        server = Game.start("""
                ["Food Spoilage Configuration".decay]
                baseDecayRate = 10.0

                ["Food Spoilage Configuration".rotten_conversion]
                rottenItem = "minecraft:stick"
                customRottenItems = ["minecraft:apple|minecraft:poisonous_potato", "minecraft:bread", "minecraft:carrot|minecraft:nope"]
                """, null);
    }

    @BeforeEach
    void reset() {
        Game.clear(server);
    }

    @Test
    void spoiledFoodRotsInTheInventoryAndInTheOpenContainer() {
        server.give("apple", 2);
        server.give("bread", 3);
        server.give("beef", 1);
        server.tick(700);
        server.place("chest", 0, 70, 0);
        server.open(0, 70, 0);
        server.put(2, 0);
        server.tick(12000);
        assertSame(Items.POISONOUS_POTATO, Game.slot(server, 0).getItem());
        assertEquals(2, Game.slot(server, 0).getCount());
        // The malformed bread entry is skipped, so bread takes the default.
        assertSame(Items.STICK, Game.slot(server, 1).getItem());
        assertEquals(3, Game.slot(server, 1).getCount());
        assertSame(Items.STICK, server.player.containerMenu.slots.get(0).getItem().getItem());
    }

    @Test
    void anUnknownRottenItemFallsBackToRottenFlesh() {
        // The carrot entry names an unknown item too, so it is skipped and carrots take the default.
        FoodSpoilConfig.ROTTEN_ITEM.set("minecraft:nope");
        server.give("carrot", 2);
        server.tick(12700);
        FoodSpoilConfig.ROTTEN_ITEM.set("minecraft:stick");
        assertSame(Items.ROTTEN_FLESH, Game.slot(server, 0).getItem());
    }
}
