/*
 * Freezes spoilable food in an opened container when the container holds vanilla ice or snowballs
 * or belongs to a fridge block. If the container holds only registered cooling items, it marks the
 * food salted instead, and it thaws food once it leaves the cold. On a server-side open, grace
 * tracking for unmarked food runs first; then coolant is tallied, charged for the time cold food
 * has spent cold since its last check, and each food stack's state is set. Container close and
 * every player tick move main-inventory food out of cold states. A level tick counter clears two
 * position-keyed maps every 100 counts.
 */
package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.util.CustomCoolingRegistry;
import com.peltelio.foodspoil.util.FoodDetector;
import com.peltelio.foodspoil.util.FridgeRegistry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles freezing of food in cooled containers and thawing once it is taken out
 */
@EventBusSubscriber(modid = "foodspoil")
public class FreezingHandler {

    private static final Map<BlockPos, Long> containerLastCheck = new HashMap<>();
    private static final Map<BlockPos, Float> containerIceReserve = new HashMap<>();
    /**
     * Static and shared by every server level, so it counts level ticks rather than game ticks:
     * with three levels ticking, it reaches 100 after about 34 game ticks.
     */
    private static int worldTickCounter = 0;
    private static final int CHECK_INTERVAL = 100;

    @SubscribeEvent
    public static void onWorldTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel)) return;

        // Counts up to CHECK_INTERVAL and then resets, so the cleanup below runs once per 100
        // counted ticks.
        worldTickCounter++;
        if (worldTickCounter < CHECK_INTERVAL) return;
        worldTickCounter = 0;

        cleanupOldContainers();
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        Player player = event.getEntity();
        AbstractContainerMenu container = event.getContainer();

        // State changes happen only on the server; the client's copy of the stacks is left
        // untouched here.
        if (player.level().isClientSide()) return;

        long currentTime = player.level().getGameTime();

        // Grace handling must run before freezing. Otherwise the freeze loop would initialize
        // data-less food with the current time instead of its first pickup time.
        initializeItemsInGracePeriod(container, currentTime);
        checkAndFreezeFood(container, currentTime, player);
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Player player = event.getEntity();

        if (player.level().isClientSide()) return;

        long currentTime = player.level().getGameTime();

        // Only the main inventory list is scanned, so food in armor or offhand slots keeps its
        // state.
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack) && FoodData.hasData(stack)) {
                FreshnessState state = FoodData.getState(stack);

                // Frozen food taken out starts thawing now; onPlayerTick finishes it once the thaw
                // time has passed.
                if (state == FreshnessState.FROZEN) {
                    FoodData.setState(stack, FreshnessState.THAWING);
                    FoodData.setThawStart(stack, currentTime);
                } else if (state == FreshnessState.SALTED) {
                    // Fuera del saco → vuelve a FRESH, from the freshness it kept while salted
                    FoodData.saveSnapshot(stack, FoodData.calculateFreshness(stack, currentTime,
                            FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue(), player.level()), currentTime);
                    FoodData.setState(stack, FreshnessState.FRESH);
                }
            }
        }
    }

    /**
     * Handle thawing process for items in player inventory
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide()) return;

        long currentTime = player.level().getGameTime();

        int thawTimeMinutes = FoodSpoilConfig.THAW_TIME_MINUTES.get();
        // 1200 ticks per minute at 20 ticks a second, so a setting of 5 gives 6000 ticks.
        long thawTimeTicks = thawTimeMinutes * 1200L;

        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack) && FoodData.hasData(stack)) {
                // The state is read once per stack, so a stack switched to THAWING below is not
                // tested by the THAWING branch until the next tick.
                FreshnessState state = FoodData.getState(stack);

                if (state == FreshnessState.FROZEN) {
                    long thawStart = FoodData.getThawStart(stack);
                    // A frozen stack with no thaw start has reached the inventory without going
                    // through a close or a plain container, so thawing starts here.
                    if (thawStart == 0) {
                        FoodData.setState(stack, FreshnessState.THAWING);
                        FoodData.setThawStart(stack, currentTime);
                    }
                }

                // Salted food in the inventory is never kept salted; it returns to FRESH on the
                // first tick it is seen.
                if (state == FreshnessState.SALTED) {
                    FoodData.saveSnapshot(stack, FoodData.calculateFreshness(stack, currentTime,
                            FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue(), player.level()), currentTime);
                    FoodData.setState(stack, FreshnessState.FRESH);
                }

                if (state == FreshnessState.THAWING) {
                    long thawStart = FoodData.getThawStart(stack);
                    // A zero thaw start means thawing never began, so such a stack is not finished
                    // here.
                    if (thawStart > 0 && (currentTime - thawStart) >= thawTimeTicks) {
                        // Thawed food goes on from the value it kept while frozen.
                        FoodData.saveSnapshot(stack, FoodData.getSnapshotFreshness(stack), currentTime);
                        FoodData.setState(stack, FreshnessState.FRESH);
                        FoodData.setThawStart(stack, 0);
                    }
                }
            }
        }
    }

    /**
     * Inicializa items en el período de gracia
     */
    private static void initializeItemsInGracePeriod(AbstractContainerMenu container, long currentTime) {
        int containerSlotCount = getContainerSlotCount(container);

        for (int i = 0; i < containerSlotCount; i++) {
            Slot slot = container.slots.get(i);
            ItemStack stack = slot.getItem();

            // Only food with neither data nor a snapshot is considered; stacks already tracked are
            // left to the freeze loop.
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack) && !FoodData.hasData(stack) && !FoodData.hasSnapshot(stack)) {
                // Pickup times are keyed by item type, so all stacks of one food share a single
                // first-seen time.
                Long firstPickupTime = ItemTickHandler.getFirstPickupTime(stack.getItem());

                if (firstPickupTime != null) {
                    long timeSinceFirstPickup = currentTime - firstPickupTime;

                    // Example: with a 6000-tick grace, an item first seen at tick 1000 and opened
                    // at tick 8000 has waited 7000 ticks, so it is initialized as created at 1000.
                    // Before that, nothing changes.
                    if (timeSinceFirstPickup >= ItemTickHandler.getGracePeriodTicks()) {
                        FoodData.initializeFreshFood(stack, firstPickupTime);
                        ItemTickHandler.clearPickupTime(stack.getItem());
                    }
                } else {
                    // First sighting of this item type starts its grace period now.
                    ItemTickHandler.registerFirstPickupTime(stack.getItem(), currentTime);
                }
            }
        }
    }

    /**
     * Main container handling logic
     */
    private static void checkAndFreezeFood(AbstractContainerMenu container, long currentTime, Player player) {
        // Only the first slot of each coolant kind is remembered, even though counts are summed
        // across all slots. Consumption starts at that first slot and goes on to the later ones.
        int containerSlotCount = getContainerSlotCount(container);

        int iceCount = 0;
        int packedIceCount = 0;
        int blueIceCount = 0;
        int snowballCount = 0;
        Slot iceSlot = null;
        Slot packedIceSlot = null;
        Slot blueIceSlot = null;
        Slot snowballSlot = null;
        Map<Item, int[]> customCoolingCounts = new HashMap<>();
        Map<Item, Slot> customCoolingSlots = new HashMap<>();

        for (int i = 0; i < containerSlotCount; i++) {
            Slot slot = container.slots.get(i);
            ItemStack stack = slot.getItem();

            // The else-if chain puts each slot under at most one coolant kind, and vanilla kinds
            // win over registry items.
            if (stack.getItem() == Items.ICE) {
                iceCount += stack.getCount();
                if (iceSlot == null) iceSlot = slot;
            } else if (stack.getItem() == Items.PACKED_ICE) {
                packedIceCount += stack.getCount();
                if (packedIceSlot == null) packedIceSlot = slot;
            } else if (stack.getItem() == Items.BLUE_ICE) {
                blueIceCount += stack.getCount();
                if (blueIceSlot == null) blueIceSlot = slot;
            } else if (stack.getItem() == Items.SNOWBALL) {
                snowballCount += stack.getCount();
                if (snowballSlot == null) snowballSlot = slot;
            } else if (CustomCoolingRegistry.isCoolingItem(stack.getItem())) {
                Item item = stack.getItem();
                // A one-element array serves as a mutable counter, so computeIfAbsent both creates
                // the entry and adds to it in one step.
                customCoolingCounts.computeIfAbsent(item, k -> new int[]{0})[0] += stack.getCount();
                customCoolingSlots.putIfAbsent(item, slot);
            }
        }

        // Snowballs count as vanilla ice here, so a container holding only snowballs freezes food
        // rather than salting it.
        boolean hasIce = iceCount > 0 || packedIceCount > 0 || blueIceCount > 0 || snowballCount > 0;
        boolean hasCustomCooling = !customCoolingCounts.isEmpty();
        boolean isFridge = isContainerFridge(container);

        // Count food items
        int foodItemCount = 0;
        // Counts food stacks, not items: two stacks of 64 give 2. This is the divisor in
        // calculateIceConsumption.
        for (int i = 0; i < containerSlotCount; i++) {
            ItemStack stack = container.slots.get(i).getItem();
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                foodItemCount++;
            }
        }

        // Consume ice even in fridges
        if ((hasIce || hasCustomCooling) && foodItemCount > 0) {
            float iceToConsume = calculateIceConsumption(container, currentTime, containerSlotCount, foodItemCount);

            // Block counts are rounded up later, so without this floor a need of 0.005 would still
            // cost a whole block.
            if (iceToConsume > 0.01f) {
                // Vanilla ice and custom items are each charged the full amount independently
                // rather than sharing it.
                if (hasIce) {
                    consumeIceBlocks(iceToConsume, blueIceCount, blueIceSlot,
                            packedIceCount, packedIceSlot, iceCount, iceSlot,
                            snowballCount, snowballSlot);
                }

                if (hasCustomCooling) {
                    consumeCustomCoolingItems(iceToConsume, customCoolingCounts, customCoolingSlots);
                }
            }
        }

        // El hielo vanilla tiene prioridad sobre los ítems de cooling personalizados.
        // Si hay hielo de bloque en el contenedor, el salado no se activa.
        if (hasIce || isFridge) {
            // Refrigerador o contenedor con hielo → congela todo
            float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();

            for (int i = 0; i < containerSlotCount; i++) {
                Slot slot = container.slots.get(i);
                ItemStack stack = slot.getItem();

                if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                    // Food that was never tracked starts its data now, so the snapshot below has a
                    // creation time to measure from.
                    if (!FoodData.hasData(stack) && !FoodData.hasSnapshot(stack)) {
                        FoodData.initializeFreshFood(stack, currentTime);
                    }

                    // Food already frozen keeps its old snapshot, so its freshness stays at the
                    // value it had when first frozen. Thawing food that is refrozen gets a new
                    // snapshot.
                    if (FoodData.getState(stack) != FreshnessState.FROZEN) {
                        // Guardar snapshot con freshness acumulada
                        float freshness = FoodData.calculateFreshness(stack, currentTime, decayRate, player.level());
                        FoodData.saveSnapshot(stack, freshness, currentTime);

                        FoodData.setState(stack, FreshnessState.FROZEN);
                        // Clearing the thaw start makes a later close or plain container begin a
                        // new thaw rather than reuse an old one.
                        FoodData.setThawStart(stack, 0);
                    }

                    // Every food stack gets a new check time, which is where the next ice
                    // consumption window starts.
                    FoodData.setLastIceCheck(stack, currentTime);
                }
            }
        } else if (hasCustomCooling) {
            // Ítem de cooling personalizado sin hielo → SALTED en saco
            float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();
            for (int i = 0; i < containerSlotCount; i++) {
                Slot slot = container.slots.get(i);
                ItemStack stack = slot.getItem();

                if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                    if (!FoodData.hasData(stack) && !FoodData.hasSnapshot(stack)) {
                        FoodData.initializeFreshFood(stack, currentTime);
                    }

                    FreshnessState currentState = FoodData.getState(stack);

                    // Food frozen earlier (for example, by a fridge) is not downgraded to salted;
                    // only its check time advances.
                    if (currentState == FreshnessState.FROZEN || currentState == FreshnessState.SALTED) {
                        FoodData.setLastIceCheck(stack, currentTime);
                    } else {
                        // Primera vez en saco → guardar snapshot del estado acumulado
                        // y marcar como SALTED
                        float freshness = FoodData.calculateFreshness(stack, currentTime, decayRate, player.level());
                        FoodData.saveSnapshot(stack, freshness, currentTime);
                        FoodData.setState(stack, FreshnessState.SALTED);
                        FoodData.setLastIceCheck(stack, currentTime);
                    }
                }
            }
        } else {
            // Contenedor normal → lógica de thawing
            processContainerThawing(container, currentTime, containerSlotCount, player);
        }
    }

    /**
     * Calculate ice consumption for this container
     */
    private static float calculateIceConsumption(AbstractContainerMenu container, long currentTime,
                                                 int containerSlotCount, int foodItemCount) {
        // Each cold stack adds its share of the elapsed cold time, divided by the number of food
        // stacks.
        float totalIceNeeded = 0f;

        for (int i = 0; i < containerSlotCount; i++) {
            ItemStack stack = container.slots.get(i).getItem();

            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack) &&
                    (FoodData.hasData(stack) || FoodData.hasSnapshot(stack))) {

                long lastIceCheck = FoodData.getLastIceCheck(stack);

                // A zero last-check means never checked, so the stack adds nothing. The divisor
                // still counts it.
                // Nor does food that has left the cold since its last check (thawing, or fresh
                // again): only frozen or salted food has been kept cold all that time.
                FreshnessState state = FoodData.getState(stack);
                if (lastIceCheck != 0 && (state == FreshnessState.FROZEN || state == FreshnessState.SALTED)) {
                    long ticksElapsed = currentTime - lastIceCheck;
                    // 72000 ticks count as one unit. Example: four frozen stacks last checked
                    // 36000 ticks ago, with rate 2, each add 0.5 * 2 / 4 = 0.25, for a total of
                    // 1.0.
                    float hoursElapsed = ticksElapsed / 72000.0f;

                    // Elapsed time of zero or less (checked on the same tick, or a clock behind
                    // the stored value) adds nothing.
                    if (hoursElapsed > 0) {
                        float consumptionRate = FoodSpoilConfig.ICE_CONSUMPTION_RATE.get().floatValue();
                        totalIceNeeded += (hoursElapsed * consumptionRate) / foodItemCount;
                    }
                }
            }
        }

        return totalIceNeeded;
    }

    /**
     * Consume vanilla ice blocks in priority order
     */
    private static void consumeIceBlocks(float iceToConsume, int blueIceCount, Slot blueIceSlot,
                                         int packedIceCount, Slot packedIceSlot, int iceCount, Slot iceSlot,
                                         int snowballCount, Slot snowballSlot) {
        // Coolant is used strongest first. The method returns as soon as one kind covers the
        // remaining need; otherwise that kind is used up and its worth deducted before moving on.
        float remaining = iceToConsume;

        // Priority 1: Blue Ice
        if (blueIceCount > 0 && remaining > 0) {
            // One block of this kind covers 1/rate units of need. Example: rate 0.25 gives 4 per
            // block, so a need of 6 takes ceil(1.5) = 2 blocks.
            float value = 1.0f / FoodSpoilConfig.BLUE_ICE_CONSUMPTION_RATE.get().floatValue();
            int toConsume = (int) Math.ceil(remaining / value);

            if (toConsume <= blueIceCount) {
                consumeFrom(blueIceSlot, toConsume);
                if (blueIceSlot.getItem().isEmpty()) {
                    // A slot shrunk to zero is reset to the shared empty stack.
                    blueIceSlot.set(ItemStack.EMPTY);
                }
                return;
            } else {
                consumeFrom(blueIceSlot, blueIceCount);
                // Not enough of this kind: all of it is used, its coverage is subtracted, and the
                // next kind pays the rest.
                blueIceSlot.set(ItemStack.EMPTY);
                remaining -= blueIceCount * value;
            }
        }

        // Priority 2: Packed Ice
        if (packedIceCount > 0 && remaining > 0) {
            float value = 1.0f / FoodSpoilConfig.PACKED_ICE_CONSUMPTION_RATE.get().floatValue();
            int toConsume = (int) Math.ceil(remaining / value);

            if (toConsume <= packedIceCount) {
                consumeFrom(packedIceSlot, toConsume);
                if (packedIceSlot.getItem().isEmpty()) {
                    packedIceSlot.set(ItemStack.EMPTY);
                }
                return;
            } else {
                consumeFrom(packedIceSlot, packedIceCount);
                packedIceSlot.set(ItemStack.EMPTY);
                remaining -= packedIceCount * value;
            }
        }

        // Priority 3: Vanilla Ice
        if (iceCount > 0 && remaining > 0) {
            // Plain ice covers exactly one unit of need per block, so no rate is read.
            int toConsume = (int) Math.ceil(remaining);

            if (toConsume <= iceCount) {
                consumeFrom(iceSlot, toConsume);
                if (iceSlot.getItem().isEmpty()) {
                    iceSlot.set(ItemStack.EMPTY);
                }
                return;
            } else {
                consumeFrom(iceSlot, iceCount);
                iceSlot.set(ItemStack.EMPTY);
                remaining -= iceCount;
            }
        }

        // Priority 4: Snowballs
        if (snowballCount > 0 && remaining > 0) {
            float value = 1.0f / FoodSpoilConfig.SNOWBALL_CONSUMPTION_RATE.get().floatValue();
            int toConsume = (int) Math.ceil(remaining / value);

            if (toConsume <= snowballCount) {
                consumeFrom(snowballSlot, toConsume);
                if (snowballSlot.getItem().isEmpty()) {
                    snowballSlot.set(ItemStack.EMPTY);
                }
            } else {
                consumeFrom(snowballSlot, snowballCount);
                snowballSlot.set(ItemStack.EMPTY);
            }
        }
    }

    /**
     * Consume custom cooling items (API)
     */
    private static void consumeCustomCoolingItems(float iceToConsume, Map<Item, int[]> counts, Map<Item, Slot> slots) {
        for (Map.Entry<Item, int[]> entry : counts.entrySet()) {
            Item item = entry.getKey();
            int count = entry.getValue()[0];
            Slot slot = slots.get(item);

            if (slot != null && count > 0) {
                float rate = CustomCoolingRegistry.getConsumptionRate(item);
                // The full need times the item's rate, rounded up and capped at the amount
                // present. Example: need 0.3 with rate 2 gives ceil(0.6) = 1 item.
                int toConsume = (int) Math.ceil(iceToConsume * rate);
                toConsume = Math.min(toConsume, count);

                if (toConsume > 0) {
                    consumeFrom(slot, toConsume);
                    if (slot.getItem().isEmpty()) {
                        slot.set(ItemStack.EMPTY);
                    }
                }
            }
        }
    }

    /**
     * Takes count items of the first slot's kind from that slot, then from the container's later
     * slots that hold the same item, as checkAndFreezeFood sums the counts over all of them.
     */
    private static void consumeFrom(Slot first, int count) {
        // The item type is read before any shrinking, because the first stack may empty and lose
        // its type.
        Item item = first.getItem().getItem();
        // Walks the backing container from the first slot's index onward, taking from each
        // matching stack until the count is met or the container ends.
        for (int i = first.getContainerSlot(); i < first.container.getContainerSize() && count > 0; i++) {
            ItemStack stack = first.container.getItem(i);
            if (stack.getItem() == item) {
                int taken = Math.min(count, stack.getCount());
                stack.shrink(taken);
                count -= taken;
            }
        }
    }

    /**
     * Process thawing logic in normal containers
     */
    private static void processContainerThawing(AbstractContainerMenu container, long currentTime,
                                                int containerSlotCount, Player player) {
        int thawTimeMinutes = FoodSpoilConfig.THAW_TIME_MINUTES.get();
        long thawTimeTicks = thawTimeMinutes * 1200L;

        for (int i = 0; i < containerSlotCount; i++) {
            Slot slot = container.slots.get(i);
            ItemStack stack = slot.getItem();

            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack) &&
                    (FoodData.hasData(stack) || FoodData.hasSnapshot(stack))) {

                FreshnessState state = FoodData.getState(stack);

                // In a plain container, frozen food begins thawing at the time of opening.
                if (state == FreshnessState.FROZEN) {
                    // Iniciar descongelación
                    FoodData.setState(stack, FreshnessState.THAWING);
                    FoodData.setThawStart(stack, currentTime);
                } else if (state == FreshnessState.SALTED) {
                    // Sin ítem de cooling en el contenedor → FRESH
                    FoodData.saveSnapshot(stack, FoodData.calculateFreshness(stack, currentTime,
                            FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue(), player.level()), currentTime);
                    FoodData.setState(stack, FreshnessState.FRESH);
                } else if (state == FreshnessState.THAWING) {
                    long thawStart = FoodData.getThawStart(stack);
                    if (thawStart > 0 && (currentTime - thawStart) >= thawTimeTicks) {
                        // Finished thawing resumes from the snapshot kept while frozen, with the
                        // snapshot time moved to now.
                        FoodData.saveSnapshot(stack, FoodData.getSnapshotFreshness(stack), currentTime);
                        FoodData.setState(stack, FreshnessState.FRESH);
                        FoodData.setThawStart(stack, 0);
                    }
                }
            }
        }
    }

    /**
     * Check if container is a fridge
     */
    private static boolean isContainerFridge(AbstractContainerMenu container) {
        try {
            // Searches the menu's own declared fields for a block entity; the first non-null one
            // decides the result.
            for (Field field : container.getClass().getDeclaredFields()) {
                if (BlockEntity.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    BlockEntity be = (BlockEntity) field.get(container);
                    if (be != null) {
                        Block block = be.getLevel().getBlockState(be.getBlockPos()).getBlock();
                        return FridgeRegistry.isFridge(block);
                    }
                }
            }

            // Only one superclass level is searched, for menus that keep their block entity in a
            // parent class.
            Class<?> superClass = container.getClass().getSuperclass();
            if (superClass != null) {
                for (Field field : superClass.getDeclaredFields()) {
                    if (BlockEntity.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        BlockEntity be = (BlockEntity) field.get(container);
                        if (be != null) {
                            Block block = be.getLevel().getBlockState(be.getBlockPos()).getBlock();
                            return FridgeRegistry.isFridge(block);
                        }
                    }
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get container slot count
     */
    private static int getContainerSlotCount(AbstractContainerMenu container) {
        // Treats the last 36 menu slots as the player's inventory and hotbar. A single chest menu
        // of 63 slots gives 27; menus smaller than 36 give 0.
        return Math.max(0, container.slots.size() - 36);
    }

    /**
     * Cleanup old tracking data
     */
    private static void cleanupOldContainers() {
        // Both maps are emptied completely, whatever they hold.
        containerLastCheck.clear();
        containerIceReserve.clear();
    }
}
