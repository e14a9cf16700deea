/*
 * Starts one server with barrels configured as fridge blocks and sugar as a cooling item. Each
 * test stores tracked food in its own chest or barrel at a separate x, so one test's container
 * does not affect another's. Reopening a container applies the stored food's state (frozen, salted
 * or thawing) and uses coolant for the time that has passed, while taking food out starts its
 * thaw. The tests follow freshness, coolant counts, thaw tooltips and refusals to eat through
 * these steps.
 */
package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.events.ItemTickHandler;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Ice, fridges, salting and thawing, with a barrel as the fridge and sugar as a cooling item. */
class FreezingTest {
    /**
     * Shared by all tests, so containers placed by one test stay in the world for the rest.
     */
    private static StandInServer server;

    @BeforeAll
    static void load() throws Exception {
        server = Game.start("""
                ["Food Spoilage Configuration".freezing]
                fridgeBlocks = ["minecraft:barrel"]
                customCoolingItems = ["minecraft:sugar|2|0.5"]
                """, null);
    }

    @BeforeEach
    void reset() {
        Game.clear(server);
        ItemTickHandler.clearPickupTimes();
    }

    private static ItemStack container(int slot) {
        // Reads a slot of whichever container menu is open.
        return server.player.containerMenu.slots.get(slot).getItem();
    }

    private static FreshnessState state(ItemStack stack) {
        return FoodData.getState(stack);
    }

    /** Eight tracked apples and a coolant stack stored in a new chest at x, which is left open. */
    private static void storeApplesWith(String coolant, int count, int x) {
        server.give("apple", 8);
        server.give(coolant, count);
        // Past the grace window, so both stacks are tracked before they are stored.
        server.tick(700);
        server.place("chest", x, 70, 0);
        server.open(x, 70, 0);
        server.put(0, 0);
        server.put(1, 1);
        server.close();
        // Closing and reopening lets the open step see the food together with its coolant.
        server.open(x, 70, 0);
    }

    @Test
    void iceFreezesFoodUsesCoolantAndThawedFoodKeepsItsFreshness() {
        storeApplesWith("ice", 4, 0);
        assertEquals(FreshnessState.FROZEN, state(container(0)));
        // The freshness saved at freezing is what the food keeps once it has thawed.
        float kept = FoodData.getSnapshotFreshness(container(0));
        server.close();
        server.tick(24000);
        server.open(0, 70, 0);
        assertEquals(FreshnessState.FROZEN, state(container(0)));
        // A third of an hour at one ice block an hour takes one block.
        assertEquals(3, container(1).getCount());
        server.take(0, 0);
        server.close();
        assertEquals(FreshnessState.THAWING, state(Game.slot(server, 0)));
        // 8400 ticks, seven minutes, complete the thaw.
        server.tick(8400);
        assertEquals(FreshnessState.FRESH, state(Game.slot(server, 0)));
        assertEquals(kept, Game.freshness(server, Game.slot(server, 0)), 0.01F);
        server.tick(12000);
        // Ten minutes outside at 0.3 cost 3 points from the kept value.
        assertEquals(kept - 10 * 0.3F, Game.freshness(server, Game.slot(server, 0)), 0.01F);
        // Stored again, it uses no coolant for the time it spent outside.
        server.open(0, 70, 0);
        server.put(0, 0);
        server.close();
        server.open(0, 70, 0);
        assertEquals(3, container(1).getCount());
    }

    @Test
    void aConfiguredFridgeFreezesWithoutIce() {
        server.give("bread", 2);
        server.tick(700);
        server.place("barrel", 2, 70, 0);
        server.open(2, 70, 0);
        server.put(0, 0);
        server.close();
        server.open(2, 70, 0);
        // The barrel is a configured fridge, so the bread freezes with no coolant in it.
        assertEquals(FreshnessState.FROZEN, state(container(0)));
    }

    @Test
    void frozenFoodLeftWithoutCoolantThawsOnceTheThawTimeHasPassed() {
        storeApplesWith("ice", 4, 4);
        float kept = FoodData.getSnapshotFreshness(container(0));
        server.take(1, 1);
        // With the ice taken out, the next open finds no coolant and starts the apples thawing.
        server.close();
        server.open(4, 70, 0);
        assertEquals(FreshnessState.THAWING, state(container(0)));
        server.tick(1300);
        // 7100 ticks left round up to 6 minutes; an overdue thaw still shows 1.
        ItemStack overdue = Game.tracked(server, Items.APPLE, 1, 50F);
        FoodData.setState(overdue, FreshnessState.THAWING);
        // Its thaw began 20000 ticks ago, well past the 8400-tick thaw time.
        FoodData.setThawStart(overdue, server.level.getGameTime() - 20000);
        server.player.getInventory().setItem(2, overdue);
        // Put into the container, so both thaw tooltips are read from container slots.
        server.put(2, 2);
        server.tooltip("c0");
        server.tooltip("c2");
        String out = server.takeOutput();
        assertTrue(out.contains("Thawing: 6 min left (blue)"), out);
        assertTrue(out.contains("Thawing: 1 min left (blue)"), out);
        server.close();
        server.tick(8400 - 1300 - 1);
        server.open(4, 70, 0);
        // One tick before the 8400 ticks are up the food is still thawing.
        assertEquals(FreshnessState.THAWING, state(container(0)));
        server.close();
        server.tick(1);
        server.open(4, 70, 0);
        // At exactly 8400 ticks it is fresh again, with the freshness it had when frozen.
        assertEquals(FreshnessState.FRESH, state(container(0)));
        assertEquals(kept, Game.freshness(server, container(0)), 0.01F);
    }

    @Test
    void aCoolingItemSaltsFoodThatThenDecaysAtItsSlowerRate() {
        storeApplesWith("sugar", 10, 6);
        assertEquals(FreshnessState.SALTED, state(container(0)));
        float salted = Game.freshness(server, container(0));
        server.close();
        server.tick(72000);
        server.open(6, 70, 0);
        // An hour at sugar's rate of 2 takes two; salted food loses 60 min * 0.3 * 0.5.
        assertEquals(8, container(1).getCount());
        assertEquals(salted - 9F, Game.freshness(server, container(0)), 0.01F);
        server.take(0, 0);
        server.close();
        assertEquals(FreshnessState.FRESH, state(Game.slot(server, 0)));
        assertEquals(salted - 9F, Game.freshness(server, Game.slot(server, 0)), 0.01F);
        server.tick(12000);
        // Back at the normal rate, ten minutes at 0.3 cost 3 more points.
        assertEquals(salted - 12F, Game.freshness(server, Game.slot(server, 0)), 0.01F);
    }

    @Test
    void frozenAndThawingFoodCannotBeEaten() {
        storeApplesWith("ice", 4, 8);
        server.take(0, 0);
        server.eat("0");
        // Frozen food is refused with an action-bar message, and nothing is eaten.
        assertEquals("[action bar] This food is frozen solid (aqua)\nnot eaten\n", server.takeOutput());
        server.close();
        server.tick(1300);
        server.eat("0");
        // After 1300 ticks, 7100 remain, which round up to 6 minutes; all eight apples are still
        // there.
        assertEquals("[action bar] This food is still thawing: 6 min left (blue)\nnot eaten\n", server.takeOutput());
        assertEquals(8, Game.slot(server, 0).getCount());
    }

    @Test
    void coolantIsUsedStrongestFirstFromEverySlotOfItsKindAndNotOnTheFirstCheck() {
        server.give("apple", 1);
        server.give("blue_ice", 1);
        server.give("packed_ice", 1);
        server.give("ice", 2);
        server.tick(700);
        server.place("chest", 10, 70, 0);
        server.open(10, 70, 0);
        for (int i = 0; i < 4; i++) {
            server.put(i, i);
        }
        server.give("packed_ice", 1);
        // The new packed ice lands in the emptied player slot 0 and goes into container slot 4;
        // the ten ice that follow go into slot 5 the same way.
        server.put(0, 4);
        server.give("ice", 10);
        server.put(0, 5);
        server.close();
        server.open(10, 70, 0);
        assertEquals(1, container(2).getCount());
        // Coolant is not used on the first check, so the packed ice and the ice keep their counts.
        assertEquals(2, container(3).getCount());
        server.close();
        // Twelve hours need 12 ice: blue ice covers 5, both packed ice slots 4, and the two ice
        // slots the last 3.
        server.tick(864000);
        server.open(10, 70, 0);
        for (int i = 1; i < 5; i++) {
            assertTrue(container(i).isEmpty());
        }
        // Twelve hours are 864000 ticks at 72000 a hour; slot 3's two ice go first, then one of
        // slot 5's ten.
        assertEquals(9, container(5).getCount());
    }
}
