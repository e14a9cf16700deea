package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.FoodDetector;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * Converts spoiled food to rotten items in the player inventory and in open containers.
 */
@EventBusSubscriber(modid = "foodspoil")
public class RottenConversionHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    // Cached rotten item to avoid repeated registry lookups
    private static Item cachedRottenItem = null;
    /**
     * The config string the cache was built from; a different string forces a new lookup, so an
     * edited rotten item id is used on the next conversion.
     */
    private static String lastConfigValue = null;

    // Custom rotten items map (food -> rotten item)
    private static final Map<Item, Item> customRottenMap = new HashMap<>();
    private static boolean customMapInitialized = false;

    /**
     * Each player is checked when their own tickCount is a multiple of this. That is every 100
     * ticks, or 5 s at 20 ticks/s, so players are staggered rather than checked together.
     */
    private static final int TICK_INTERVAL = 100; // 5 segundos (100 ticks = 5s)

    private static Item getRottenItem() {
        String configValue = FoodSpoilConfig.ROTTEN_ITEM.get();

        // Recache if config changed or first time
        if (cachedRottenItem == null || !configValue.equals(lastConfigValue)) {
            lastConfigValue = configValue;
            try {
                // parse throws on a malformed id, and the catch below falls back to rotten flesh.
                ResourceLocation itemId = ResourceLocation.parse(configValue);
                cachedRottenItem = BuiltInRegistries.ITEM.get(itemId);
                if (cachedRottenItem == Items.AIR) {
                    LOGGER.warn("Rotten item '{}' not found, defaulting to minecraft:rotten_flesh", configValue);
                    cachedRottenItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:rotten_flesh"));
                }
            } catch (Exception e) {
                LOGGER.error("Invalid rotten item ID '{}', using minecraft:rotten_flesh", configValue);
                cachedRottenItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:rotten_flesh"));
            }
        }

        return cachedRottenItem;
    }

    /**
     * Initialize custom rotten items map from config
     */
    private static void initializeCustomRottenMap() {
        if (customMapInitialized) return;

        customRottenMap.clear();
        List<? extends String> entries = FoodSpoilConfig.CUSTOM_ROTTEN_ITEMS.get();

        for (String entry : entries) {
            try {
                // split takes a regex, so the pipe is escaped. "a:b|c:d" yields two parts, while
                // an entry with no pipe or with extra pipes is skipped.
                String[] parts = entry.split("\\|");
                if (parts.length != 2) {
                    LOGGER.warn("Invalid customRottenItems entry (expected 'food|rotten'): {}", entry);
                    continue;
                }

                Item foodItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(parts[0].trim()));
                Item rottenItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(parts[1].trim()));

                if (foodItem != Items.AIR && rottenItem != Items.AIR) {
                    customRottenMap.put(foodItem, rottenItem);
                } else {
                    LOGGER.warn("Item not found in customRottenItems entry: {}", entry);
                }
            } catch (Exception e) {
                // Only this entry is dropped; the remaining entries still load.
                LOGGER.error("Error parsing customRottenItems entry: {}", entry);
            }
        }

        // Set only after the whole list is read, so the list is parsed once and later edits are
        // not reread while the flag stays true.
        customMapInitialized = true;
    }

    /**
     * Get the appropriate rotten item for a given food
     */
    private static Item getRottenItemForFood(Item foodItem) {
        initializeCustomRottenMap();
        // A custom mapping wins over the configured default. getRottenItem() still runs on every
        // call because getOrDefault evaluates its argument first.
        return customRottenMap.getOrDefault(foodItem, getRottenItem());
    }

    /**
     * Scans on the server only, after each player tick. The toggle and the interval are checked
     * before any slot is touched.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        // Solo ejecutar en servidor
        if (player.level().isClientSide()) {
            return;
        }

        // Verificar si la conversión está activada
        if (!FoodSpoilConfig.ENABLE_ROTTEN_CONVERSION.get()) {
            return;
        }

        // Verificar si estamos en el intervalo de 5 segundos (100 ticks) de este jugador
        if (player.tickCount % TICK_INTERVAL != 0) {
            return;
        }

        // Verificar inventario del jugador (slots 0-35: hotbar + inventario)
        NonNullList<ItemStack> items = player.getInventory().items;
        // Only the main items list, the hotbar plus main inventory, is scanned here.
        for (int i = 0; i < items.size(); i++) {
            convertIfRotten(items.get(i), player, i, player.getInventory());
        }

        // Verificar inventarios abiertos (furnaces, chests, etc.)
        if (player.containerMenu != null && player.containerMenu != player.inventoryMenu) {
            // Iterar a través de todos los slots del menú abierto
            for (int i = 0; i < player.containerMenu.slots.size(); i++) {
                net.minecraft.world.inventory.Slot slot = player.containerMenu.slots.get(i);
                // Avoid processing player's personal inventory again (already processed above)
                if (slot.container != player.getInventory()) {
                    // Menu slots backed by the player's own inventory were skipped above because
                    // they were already handled. The bounds check drops slots whose index lies
                    // outside their container.
                    int containerSlot = slot.getContainerSlot();
                    if (containerSlot >= 0 && containerSlot < slot.container.getContainerSize()) {
                        convertIfRotten(slot.getItem(), player, containerSlot, slot.container);
                    }
                }
            }
        }
    }

    /**
     * Replaces a stack whose freshness is at or below zero, writing through the container's
     * setItem. Stacks without mod data are left untouched because no freshness can be computed for
     * them.
     */
    private static void convertIfRotten(ItemStack stack, Player player, int slotIndex, Container container) {
        if (stack.isEmpty()) {
            return;
        }

        // Solo procesar comida spoilable
        if (!FoodDetector.isSpoilableFood(stack)) {
            return;
        }

        // Necesita datos del mod para calcular frescura
        if (!FoodData.hasData(stack)) {
            return;
        }

        // Calcular frescura actual
        float freshness = FoodData.calculateFreshness(
            stack,
            player.level().getGameTime(),
            FoodSpoilConfig.getBaseDecayRate(),
            player.level()
        );

        // Si se arruinó (freshness = 0), convertir a item podrido
        if (freshness <= 0.0f) {
            // Keeps the count, so 12 spoiled items become 12 rotten ones; the new stack carries
            // none of the old stack's data.
            Item rottenItem = getRottenItemForFood(stack.getItem());
            if (rottenItem != null && slotIndex >= 0 && slotIndex < container.getContainerSize()) {
                // Reemplazar en el slot
                container.setItem(slotIndex,
                    new ItemStack(rottenItem, stack.getCount())
                );
            }
        }
    }
}
