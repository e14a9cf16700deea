/*
 * Runs the mod with no config files, so every setting takes its default, on one server started
 * once for the whole class. Before each test the inventory is emptied, any open container is
 * closed and the remembered pickup times are cleared. Each test then gives or builds stacks,
 * advances game time and checks freshness, state, counts or printed tooltip lines. Merges are
 * driven by cursor clicks, by crafting-grid recipes and by calling tryMergeStacks directly, and
 * calculateFreshness is checked on its edge cases.
 */
package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.events.ItemTickHandler;
import com.peltelio.foodspoil.events.StackingHandler;
import com.peltelio.foodspoil.recipe.ModRecipes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The mod with no config files: every setting at its default. */
class DefaultConfigTest {
    /**
     * Shared by all tests, so game time keeps running across them; tests that need a start time
     * read it themselves.
     */
    private static StandInServer server;
    private Inventory inventory;

    @BeforeAll
    static void load() throws Exception {
        // Null for both files writes neither, so every setting takes its default.
        server = Game.start(null, null);
    }

    @BeforeEach
    void reset() {
        Game.clear(server);
        // First-pickup times are kept per item in static state that outlives a test; without
        // clearing, an apple picked up in an earlier test would backdate this test's apples.
        ItemTickHandler.clearPickupTimes();
        inventory = server.player.getInventory();
    }

    private ItemStack slot(int slot) {
        return Game.slot(server, slot);
    }

    private float freshness(int slot) {
        // Reads freshness at the current game time and the base decay rate.
        return Game.freshness(server, slot(slot));
    }

    @Test
    void loadingRegistersTheMergeSerializerAndTheHandlers() {
        // The serializer registered under foodspoil:food_merge must be the very instance the mod
        // holds, not merely one with the same id.
        assertSame(ModRecipes.FOOD_MERGE_SERIALIZER.get(),
                BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse("foodspoil:food_merge")));
        server.give("apple", 1);
        // A recorded pickup time shows the tick handler was registered when the mod loaded.
        assertNotNull(ItemTickHandler.getFirstPickupTime(Items.APPLE));
    }

    @Test
    void trackingStartsAfterTheGraceWindowBackdatedToTheFirstPickup() {
        // Read before the gives, so it equals the first pickup time that later checks compare
        // against.
        long pickup = server.level.getGameTime();
        server.give("carrot", 4);
        server.give("beef", 2);
        server.place("chest", 1, 70, 0);
        server.open(1, 70, 0);
        // The beef in slot 1 goes into the chest's first slot while the grace window is still
        // open, so it is stored untracked.
        server.put(1, 0);
        server.close();
        server.tick(500);
        // At 500 ticks the window has not yet passed and the carrots still carry no data.
        assertFalse(FoodData.hasData(slot(0)));
        server.tick(200);
        // By 700 ticks tracking has begun, and the creation time is backdated to the pickup rather
        // than set to the current time.
        assertEquals(pickup, FoodData.getCreationTime(slot(0)));
        // Food stored during the window is started when its container is opened.
        server.open(1, 70, 0);
        assertEquals(pickup, FoodData.getCreationTime(server.player.containerMenu.slots.get(0).getItem()));
        // Each player is scanned on their own tick count, so a second one ticking alongside takes
        // none of the first one's scans.
        Player other = new Player(server.level);
        other.getInventory().setItem(0, new ItemStack(Items.BREAD, 1));
        server.give("apple", 1);
        // 800 ticks carry both players past the grace window.
        for (int i = 0; i < 800; i++) {
            other.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(other));
            server.tick(1);
        }
        assertTrue(FoodData.hasData(other.getInventory().getItem(0)));
        // Slot 1 was emptied when the beef went into the chest, so the apple lands there.
        assertTrue(FoodData.hasData(slot(1)));
    }

    @Test
    void freshnessFallsFromOneHundredAtTheBaseRate() {
        server.give("apple", 1);
        server.tick(24000);
        // 24000 ticks are 20 minutes; at the default 0.3 a minute that is 6 points, leaving 94.
        assertEquals(100 - 20 * 0.3F, freshness(0), 0.01F);
    }

    @Test
    void tooltipShowsFreshnessInItsColour() {
        server.give("apple", 1);
        server.tick(24000);
        server.tooltip("0");
        // Colours are on by default, so 94% shows green.
        assertEquals("  minecraft:apple\n  Freshness: 94% (green)\n", server.takeOutput());
    }

    @Test
    void tooltipColourThresholdsAndStateLines() {
        inventory.setItem(0, Game.tracked(server, Items.APPLE, 1, 50F));
        inventory.setItem(1, Game.tracked(server, Items.APPLE, 1, 49.6F));
        inventory.setItem(2, Game.tracked(server, Items.APPLE, 1, 14.9F));
        inventory.setItem(3, Game.tracked(server, Items.APPLE, 1, 80F));
        FoodData.setState(slot(3), FreshnessState.FROZEN);
        inventory.setItem(4, Game.tracked(server, Items.APPLE, 1, 80F));
        FoodData.setState(slot(4), FreshnessState.SALTED);
        for (int i = 0; i < 5; i++) {
            // Tooltips for slots 0 to 4 go into one output buffer, which is read once below.
            server.tooltip(String.valueOf(i));
        }
        String out = server.takeOutput();
        // The colour goes by the unrounded value: 50 is green, 49.6 prints as 50% yet is gold, and
        // 14.9 prints as 15% and is red.
        assertTrue(out.contains("Freshness: 50% (green)"), out);
        assertTrue(out.contains("Freshness: 50% (gold)"), out);
        assertTrue(out.contains("Freshness: 15% (red)"), out);
        // A frozen or salted stack shows its state line, in its own colour, above the freshness
        // line.
        assertTrue(out.contains("Frozen (aqua)\n  Freshness: 80% (green)"), out);
        assertTrue(out.contains("Salted (gold)\n  Freshness: 80% (green)"), out);
    }

    @Test
    void iceTooltipInHoursAndInDays() {
        server.give("packed_ice", 5);
        server.give("ice", 64);
        server.tooltip("0");
        server.tooltip("1");
        String out = server.takeOutput();
        // Five packed ice give 10 hours, two hours each; 64 ice give 64 hours, which is also shown
        // as 64 / 24 = 2.7 days.
        assertTrue(out.contains("Keeps food cold for 10 hours (aqua)"), out);
        assertTrue(out.contains("Keeps food cold for 64 hours (2.7 days) (aqua)"), out);
    }

    @Test
    void clickMergeAveragesFreshnessByCount() {
        server.give("apple", 10);
        server.tick(12000);
        // The second batch is picked up 12000 ticks after the first, so the two differ by about 3
        // points, well under the 30-point gap that costs items.
        server.give("apple", 30);
        server.tick(700);
        float older = freshness(0);
        float newer = freshness(1);
        server.click("1", "0");
        assertEquals(40, slot(0).getCount());
        assertTrue(slot(1).isEmpty());
        // The count-weighted mean: ten apples at the older value and thirty at the newer, over
        // forty.
        assertEquals((older * 10 + newer * 30) / 40, freshness(0), 0.01F);
    }

    @Test
    void clickMergePenaltyOverflowAndFrozenPairs() {
        // A gap of exactly 30 points costs nothing.
        inventory.setItem(0, Game.tracked(server, Items.APPLE, 10, 80F));
        inventory.setItem(1, Game.tracked(server, Items.APPLE, 10, 50F));
        server.click("1", "0");
        assertEquals(20, slot(0).getCount());
        // Past it the penalty rounds up: 11 items at 20% lose 3.
        inventory.setItem(0, Game.tracked(server, Items.APPLE, 10, 90F));
        inventory.setItem(1, Game.tracked(server, Items.APPLE, 1, 50F));
        server.click("1", "0");
        assertEquals(8, slot(0).getCount());
        // It never leaves less than one item.
        FoodSpoilConfig.MERGE_PENALTY.set(100);
        inventory.setItem(0, Game.tracked(server, Items.APPLE, 1, 90F));
        inventory.setItem(1, Game.tracked(server, Items.APPLE, 1, 10F));
        server.click("1", "0");
        // The penalty goes back to 20 before the assertion, so a failure cannot leave later tests
        // with the changed setting.
        FoodSpoilConfig.MERGE_PENALTY.set(20);
        assertEquals(1, slot(0).getCount());
        // What does not fit goes back to the cursor.
        inventory.setItem(0, Game.tracked(server, Items.APPLE, 60, 70F));
        inventory.setItem(1, Game.tracked(server, Items.APPLE, 10, 70F));
        server.click("1", "0");
        // 60 + 10 = 70 passes the 64 stack limit, so 64 stay in slot 0 and the other 6 come back
        // to slot 1; both sides were 70, so the remainder keeps 70.
        assertEquals(64, slot(0).getCount());
        assertEquals(6, slot(1).getCount());
        assertEquals(70F, freshness(1), 0.01F);
        // Frozen onto unfrozen is left to vanilla, which swaps the two.
        inventory.setItem(0, Game.tracked(server, Items.APPLE, 5, 70F));
        FoodData.setState(slot(0), FreshnessState.FROZEN);
        inventory.setItem(1, Game.tracked(server, Items.APPLE, 5, 70F));
        server.click("1", "0");
        // After the swap slot 0 holds the fresh stack and slot 1 the frozen one, each still five
        // apples.
        assertEquals(FreshnessState.FRESH, FoodData.getState(slot(0)));
        assertEquals(FreshnessState.FROZEN, FoodData.getState(slot(1)));
        assertEquals(5, slot(0).getCount());
    }

    @Test
    void craftingGridMergesTwoStacksOfOneFood() {
        server.give("bread", 10);
        server.tick(12000);
        server.give("bread", 5);
        server.tick(700);
        float older = freshness(0);
        float newer = freshness(1);
        // With both breads in the crafting grid the result is one stack of 15 at the
        // count-weighted freshness, and slot 1 is emptied.
        server.craft("0", "1");
        assertEquals(15, slot(0).getCount());
        assertTrue(slot(1).isEmpty());
        assertEquals((older * 10 + newer * 5) / 15, freshness(0), 0.01F);
    }

    @Test
    void mergeRecipeNeedsTwoTrackedStacksOfOneFoodAndStacking() {
        inventory.setItem(0, Game.tracked(server, Items.APPLE, 2, 90F));
        inventory.setItem(1, Game.tracked(server, Items.BREAD, 2, 90F));
        inventory.setItem(2, new ItemStack(Items.APPLE, 2));
        inventory.setItem(3, Game.tracked(server, Items.APPLE, 2, 50F));
        inventory.setItem(4, Game.tracked(server, Items.APPLE, 40, 90F));
        inventory.setItem(5, Game.tracked(server, Items.APPLE, 40, 80F));
        // Each of the four attempts prints no recipe: two different foods, a tracked apple with an
        // untracked one, stacking turned off, and 40 + 40 = 80 items past the stack limit.
        server.craft("0", "1");
        server.craft("0", "2");
        FoodSpoilConfig.ALLOW_STACKING.set(false);
        server.craft("0", "3");
        // Stacking is restored straight after the attempt, so later tests run with the default.
        FoodSpoilConfig.ALLOW_STACKING.set(true);
        // Together they would not fit in one stack.
        server.craft("4", "5");
        assertEquals("no recipe\nno recipe\nno recipe\nno recipe\n", server.takeOutput());
        // A refused recipe leaves its input stacks as they were.
        assertEquals(2, slot(3).getCount());
        assertEquals(40, slot(5).getCount());
    }

    @Test
    void tryMergeStacksBackdatesTheTarget() {
        ItemStack target = Game.tracked(server, Items.APPLE, 10, 80F);
        ItemStack source = Game.tracked(server, Items.APPLE, 10, 40F);
        // The merge happens in place: the source is emptied and the target's count and creation
        // time change.
        assertTrue(StackingHandler.tryMergeStacks(target, source, server.player));
        // A 40-point gap costs ceil(20 * 20%) = 4 items.
        assertEquals(16, target.getCount());
        assertTrue(source.isEmpty());
        // Equal counts make the average (80 + 40) / 2 = 60, which the backdated creation time
        // yields at the base rate.
        assertEquals(60F, Game.freshness(server, target), 0.01F);
        assertEquals(FreshnessState.FRESH, FoodData.getState(target));
    }

    @Test
    void freshnessRules() {
        long now = server.level.getGameTime();
        ItemStack stack = new ItemStack(Items.APPLE, 1);
        FoodData.setCreationTime(stack, now + 1000);
        // A creation time still in the future means no decay yet, so freshness is 100.
        assertEquals(100F, FoodData.calculateFreshness(stack, now, 0.3F));
        // A snapshot comes before the creation time.
        FoodData.setCreationTime(stack, now - 120000);
        FoodData.saveSnapshot(stack, 90F, now);
        // The snapshot of 90 taken now is used, not the creation time 120000 ticks back, which
        // would give 100 - 100 minutes × 0.3 = 70.
        assertEquals(90F, FoodData.calculateFreshness(stack, now, 0.3F), 0.001F);
        // Ten million ticks is about 8333 minutes, or 2500 points at 0.3, and the result is
        // clamped at 0.
        assertEquals(0F, FoodData.calculateFreshness(stack, now + 10_000_000, 0.3F));
        // 100000 ticks before the snapshot would add 83.3 × 0.3 = 25 points to 90, but the result
        // is capped at 100.
        assertEquals(100F, FoodData.calculateFreshness(stack, now - 100_000, 0.3F));
        FoodData.setState(stack, FreshnessState.FROZEN);
        // Through this three-argument call, frozen and thawing stacks read 100 however much time
        // passes.
        assertEquals(100F, FoodData.calculateFreshness(stack, now + 10_000_000, 0.3F));
        FoodData.setState(stack, FreshnessState.THAWING);
        assertEquals(100F, FoodData.calculateFreshness(stack, now + 10_000_000, 0.3F));
    }
}
