package com.peltelio.foodspoil;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.StandInServer;

/** Starts the stand-in server with the mod, as the README does, and reads its world. */
final class Game {
    private Game() {
    }

    /** commonToml and clientToml are the contents of the config files, or null for none. */
    static StandInServer start(String commonToml, String clientToml, String... otherMods) throws Exception {
        Path dir = Files.createTempDirectory("foodspoil");
        Files.createDirectories(dir.resolve("config"));
        if (commonToml != null) {
            Files.writeString(dir.resolve("config/foodspoil-common.toml"), commonToml);
        }
        if (clientToml != null) {
            Files.writeString(dir.resolve("config/foodspoil-client.toml"), clientToml);
        }
        StandInServer server = new StandInServer(dir, FoodSpoilage.class.getName(), otherMods);
        // A creation time of 0 reads as none, so nothing is picked up at game time 0.
        server.tick(1);
        return server;
    }

    static ItemStack slot(StandInServer server, int slot) {
        return server.player.getInventory().getItem(slot);
    }

    /** Freshness now, as the tooltip computes it. */
    static float freshness(StandInServer server, ItemStack stack) {
        return FoodData.calculateFreshness(stack, server.level.getGameTime(), FoodSpoilConfig.getBaseDecayRate(), server.level);
    }

    /** A stack whose freshness snapshot, taken now, is the given value. */
    static ItemStack tracked(StandInServer server, Item item, int count, float freshness) {
        ItemStack stack = new ItemStack(item, count);
        FoodData.saveSnapshot(stack, freshness, server.level.getGameTime());
        return stack;
    }

    /** Empties the inventory and closes any open container, so that each test starts alike. */
    static void clear(StandInServer server) {
        if (server.player.containerMenu != server.player.inventoryMenu) {
            server.close();
        }
        for (int i = 0; i < 36; i++) {
            server.player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        server.takeOutput();
    }
}
