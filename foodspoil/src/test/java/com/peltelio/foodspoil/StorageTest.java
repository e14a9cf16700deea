package com.peltelio.foodspoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.ContainerMultipliers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** A barrel that halves decay; the two chest entries are malformed and skipped. */
class StorageTest {
    /**
     * Shared by both tests, so game time carries over; each test measures from times it reads
     * itself.
     */
    private static StandInServer server;

    @BeforeAll
    static void load() throws Exception {
        server = Game.start("""
                ["Food Spoilage Configuration".containers]
                containerMultipliers = ["minecraft:barrel|0.5", "minecraft:chest", "minecraft:chest|fast"]
                """, null);
    }

    /**
     * Every 1200 ticks since creation cost 0.3 times the multiplier: 24000 ticks at 1.0 cost 6
     * points.
     */
    private static float decayedSince(long created, float multiplier) {
        return 100 - (server.level.getGameTime() - created) / 1200F * 0.3F * multiplier;
    }

    @Test
    void containerAndDepthMultipliersSlowDecayWhileStoredAndSettleOnClose() {
        server.give("apple", 4);
        server.give("bread", 4);
        server.tick(700);
        long created = FoodData.getCreationTime(Game.slot(server, 0));
        // The barrel below the depth threshold settles with both multipliers.
        server.place("barrel", 0, 40, 0);
        server.open(0, 40, 0);
        server.put(0, 0);
        server.close();
        server.open(0, 40, 0);
        server.tick(24000);
        server.take(0, 0);
        server.close();
        assertNull(FoodData.getContainerBlock(Game.slot(server, 0)));
        // Scaled by 0.5 × 0.7 = 0.35, so about 24000 ticks cost roughly 2.1 points, not 6.
        assertEquals(decayedSince(created, 0.5F * 0.7F), Game.freshness(server, Game.slot(server, 0)), 0.01F);

        server.place("chest", 1, 40, 0);
        server.open(1, 40, 0);
        server.put(1, 0);
        server.close();
        server.open(1, 40, 0);
        server.tick(24000);
        server.take(0, 1);
        server.close();
        // Both chest entries are skipped, leaving only the depth multiplier of 0.7.
        float settled = decayedSince(created, 0.7F);
        assertEquals(settled, Game.freshness(server, Game.slot(server, 1)), 0.01F);
        // Out of storage the rate is 1.0 again: 12000 ticks cost 3 more points.
        server.tick(12000);
        assertEquals(settled - 3F, Game.freshness(server, Game.slot(server, 1)), 0.01F);
    }

    @Test
    void multipliersMultiplyAndTheDepthThresholdIsIncluded() {
        // y = 53, exactly ten below 63, is still multiplied; y = 54 is not.
        assertEquals(0.7F, FoodData.getDepthMultiplier(new BlockPos(0, 63 - 10, 0)));
        assertEquals(1.0F, FoodData.getDepthMultiplier(new BlockPos(0, 63 - 9, 0)));
        long now = server.level.getGameTime();
        ItemStack stack = new ItemStack(Items.APPLE, 1);
        // 120000 ticks cost 30 points at full rate, and 30 × 0.35 = 10.5 in a deep barrel, giving
        // 89.5.
        FoodData.setCreationTime(stack, now - 120000);
        FoodData.setContainerBlock(stack, "minecraft:barrel");
        FoodData.setStoragePos(stack, new BlockPos(0, 40, 0));
        assertEquals(100 - 100 * 0.3F * 0.5F * 0.7F, FoodData.calculateFreshness(stack, now, 0.3F, server.level), 0.01F);
        // No valid chest entry is configured, so the chest resolves to 1.0.
        assertEquals(1.0F, ContainerMultipliers.getMultiplierForBlockId("minecraft:chest"));
    }
}
