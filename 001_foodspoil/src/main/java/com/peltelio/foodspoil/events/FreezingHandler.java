package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.util.FoodDetector;
import com.peltelio.foodspoil.util.FridgeRegistry;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handler para el sistema de congelación de comida basado en HIELO.
 *
 * MECÁNICA:
 * - Ítems en contenedores con hielo o en neveras: se congelan (FROZEN) y se consume hielo
 *   según el tiempo transcurrido desde la última verificación
 * - Ítems congelados en contenedores sin hielo que no son neveras: pasan a THAWING
 * - Sacar ítem congelado del contenedor: pasa a estado THAWING con cuenta regresiva
 * - Después de X minutos (configurable), el ítem cambia a FRESH automáticamente
 *
 * Este handler:
 * 1. Verifica el hielo al abrir un contenedor
 * 2. Actualiza el lastIceCheck de los ítems congelados
 * 3. Maneja el estado THAWING y FRESH
 *
 */
@EventBusSubscriber(modid = "foodspoil")
public class FreezingHandler {

    // Mapa para rastrear cuánto tiempo ha pasado sin hielo en cada nevera
    private static final java.util.Map<net.minecraft.core.BlockPos, Long> containerLastCheck = new java.util.HashMap<>();

    // Mapa para rastrear reserva de hielo en cada nevera
    private static final java.util.Map<net.minecraft.core.BlockPos, Float> containerIceReserve = new java.util.HashMap<>();

    // Contador para limpiar periódicamente
    private static int worldTickCounter = 0;
    /**
     * At 20 ticks per second, 100 ticks is about 5 seconds.
     */
    private static final int CHECK_INTERVAL = 100; // Verificar cada 100 ticks (~5 segundos)

    /**
     * Evento que se dispara cada tick del mundo (20 ticks por segundo).
     * Solo procesamos cada CHECK_INTERVAL ticks para mejor rendimiento.
     *
     */
    @SubscribeEvent
    public static void onWorldTick(net.neoforged.neoforge.event.tick.LevelTickEvent.Post event) {
        // Solo servidor
        if (event.getLevel().isClientSide()) {
            return;
        }

        // Solo niveles de servidor
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel)) {
            return;
        }

        // The counter is shared by every server level, and this event fires once per level each
        // tick. With three levels the cleanup runs about every 34 game ticks.
        worldTickCounter++;

        // Solo procesar cada CHECK_INTERVAL ticks
        if (worldTickCounter < CHECK_INTERVAL) {
            return;
        }
        worldTickCounter = 0;

        // La lógica principal de verificación de hielo se ejecuta en onContainerOpen().
        // Aquí solo limpiamos los mapas para evitar acumulación.
        cleanupOldContainers();
    }

    /**
     * Evento que se dispara cuando un jugador abre un contenedor.
     * Utilizamos esta oportunidad para:
     * 1. Registrar o inicializar ítems nuevos según su primera recogida
     * 2. Verificar hielo en el contenedor y consumirlo
     * 3. Actualizar estados (FROZEN, THAWING, FRESH)
     *
     */
    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        Player player = event.getEntity();
        AbstractContainerMenu container = event.getContainer();

        // Solo servidor
        if (player.level().isClientSide()) {
            return;
        }

        // Grace-period initialization must run before the freeze step. The freeze step gives any
        // stack still without data the current time, which would replace the earlier first-pickup
        // time.
        long currentTime = player.level().getGameTime();

        // 1. PRIMERO: Inicializar ítems existentes para grace period
        initializeItemsInGracePeriod(container, currentTime);

        // 2. Verificar si el contenedor tiene hielo
        checkAndFreezeFood(container, currentTime, player);
    }

    /**
     * Al cerrar un contenedor, los ítems FROZEN del inventario del jugador
     * pasan a THAWING y comienza su cuenta regresiva.
     *
     */
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Player player = event.getEntity();

        // Solo servidor
        if (player.level().isClientSide()) {
            return;
        }

        long currentTime = player.level().getGameTime();

        // Procesar INVENTARIO del jugador (NO el container que se cierra)
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                // Procesar únicamente ítems que ya tienen dato
                if (FoodData.hasData(stack)) {
                    FreshnessState state = FoodData.getState(stack);

                    // Salida de nevera a inventario: solo FROZEN → THAWING
                    if (state == FreshnessState.FROZEN) {
                        // The countdown starts at the moment of closing. The tick handler only
                        // starts one for frozen stacks whose thaw start is still 0.
                        FoodData.setState(stack, FreshnessState.THAWING);
                        FoodData.setThawStart(stack, currentTime);
                    }
                }
            }
        }
    }

    /**
     * Lógica de SALIDA_INVENTARIO
     * 1. FROZEN sin inicio de descongelamiento → THAWING
     * 2. Después de X minutos (config) en inventario → FRESH automáticamente
     *
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        // Solo servidor
        if (player.level().isClientSide()) {
            return;
        }

        long currentTime = player.level().getGameTime();
        int thawTimeMinutes = FoodSpoilConfig.THAW_TIME_MINUTES.get();
        // Long arithmetic: 5 minutes gives 6000 ticks.
        long thawTimeTicks = thawTimeMinutes * 1200L; // 1200 ticks = 1 minuto

        // Procesar inventario del jugador
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                if (FoodData.hasData(stack)) {
                    FreshnessState state = FoodData.getState(stack);

                    // --- Inicia proceso de descongelamiento si no lo tiene
                    if (state == FreshnessState.FROZEN) {
                        // A frozen stack that already has a thaw start is left frozen here.
                        long thawStart = FoodData.getThawStart(stack);
                        if (thawStart == 0) {
                            FoodData.setState(stack, FreshnessState.THAWING);
                            FoodData.setThawStart(stack, currentTime);
                        }
                    }

                    // Timer cumplido → FRESH
                    if (state == FreshnessState.THAWING) {
                        // The state read above is not refreshed, so a stack moved to THAWING in
                        // this tick is first checked against the timer on the next tick.
                        long thawStart = FoodData.getThawStart(stack);

                        if (thawStart > 0) {
                            long thawElapsed = currentTime - thawStart;

                            // Timer cumplido → verificar si ya pasó el tiempo
                            if (thawElapsed >= thawTimeTicks) {
                                // The thaw start is reset to 0 so that a later freeze starts a new
                                // timer.
                                FoodData.setState(stack, FreshnessState.FRESH);
                                FoodData.setThawStart(stack, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inicializa ítems sin datos del contenedor según su primera recogida.
     *
     * LÓGICA:
     * - Itera sobre los slots del contenedor que no sean del inventario del jugador
     * - Si un ítem spoilable no tiene dato ni snapshot y ya se registró su primera
     * recogida, lo inicializa con ese momento una vez cumplido el grace period
     * - Si no hay registro, guarda currentTime como primera recogida
     *
     */
    private static void initializeItemsInGracePeriod(AbstractContainerMenu container, long currentTime) {
        // Obtener el número de slots del contenedor (no del inventario del jugador)
        int containerSlotCount = getContainerSlotCount(container);

        // Iterar sobre todos los slots del contenedor
        for (int i = 0; i < containerSlotCount; i++) {
            // Only the leading storage slots are read. A single chest has 27 + 36 = 63 slots,
            // giving 27; a menu with 36 or fewer slots gives 0, and nothing is processed.
            Slot slot = container.slots.get(i);
            ItemStack stack = slot.getItem();

            // Validar que sea un ítem válido
            if (stack.isEmpty() || !FoodDetector.isSpoilableFood(stack)) {
                continue;
            }

            // Si el ítem NO tiene dato ni snapshot, buscar si hay registro de primera recogida
            if (!FoodData.hasData(stack) && !FoodData.hasSnapshot(stack)) {
                // Obtener timestamp de primera pickup del diccionario de ItemTickHandler
                Long firstPickupTime = com.peltelio.foodspoil.events.ItemTickHandler.getFirstPickupTime(stack.getItem());
                
                // The pickup time is kept per item type, not per stack. Once one stack is
                // initialized the entry is cleared, so a second stack of the same type later in
                // this loop registers the current time instead.
                if (firstPickupTime != null) {
                    // Ítem está en diccionario - verificar si ya cumplió grace period
                    long timeSinceFirstPickup = currentTime - firstPickupTime;
                    
                    // Si ya pasó el grace period, es seguro inicializar
                    if (timeSinceFirstPickup >= com.peltelio.foodspoil.events.ItemTickHandler.getGracePeriodTicks()) {
                        // Inicializar con el timestamp de la primera recogida
                        FoodData.initializeFreshFood(stack, firstPickupTime);
                        
                        // Limpiar del diccionario porque ya se inicializó en ITEM_DATA
                        com.peltelio.foodspoil.events.ItemTickHandler.clearPickupTime(stack.getItem());
                    }
                    // Si NO ha pasado el grace period, NO inicializar
                } else {
                    // Primera vez que vemos este tipo de ítem, registrar timestamp
                    com.peltelio.foodspoil.events.ItemTickHandler.registerFirstPickupTime(stack.getItem(), currentTime);
                }
            }
            // Si ya tiene dato o snapshot, no necesita inicialización adicional
        }
    }

    /**
     * Verifica si el contenedor tiene hielo:
     * - Si tiene hielo y comida → consume hielo según el tiempo transcurrido
     * - Si tiene hielo o es nevera → congela la comida (FROZEN) y actualiza lastIceCheck
     * - Si NO tiene hielo y no es nevera → procesa la descongelación
     *
     */
    private static void checkAndFreezeFood(AbstractContainerMenu container, long currentTime, Player player) {
        // Obtener el número de slots del contenedor (excluyendo slots del inventario
        // del jugador)
        int containerSlotCount = getContainerSlotCount(container);

        // Contar todos los tipos de hielo en el contenedor
        int iceCount = 0;
        int packedIceCount = 0;
        int blueIceCount = 0;
        int snowballCount = 0;

        // Guardar los slots donde está cada tipo de hielo (simplificado: guardar el
        // primero encontrado)
        Slot iceSlot = null;
        // The counts add up every stack of a tier, while only the first slot of each tier is
        // remembered.
        Slot packedIceSlot = null;
        Slot blueIceSlot = null;
        Slot snowballSlot = null;

        for (int i = 0; i < containerSlotCount; i++) {
            Slot slot = container.slots.get(i);
            ItemStack stack = slot.getItem();

            if (stack.getItem() == net.minecraft.world.item.Items.ICE) {
                iceCount += stack.getCount();
                if (iceSlot == null)
                    iceSlot = slot; // Guardar el primer slot donde encontramos este tipo
            } else if (stack.getItem() == net.minecraft.world.item.Items.PACKED_ICE) {
                packedIceCount += stack.getCount();
                if (packedIceSlot == null)
                    packedIceSlot = slot;
            } else if (stack.getItem() == net.minecraft.world.item.Items.BLUE_ICE) {
                blueIceCount += stack.getCount();
                if (blueIceSlot == null)
                    blueIceSlot = slot;
            } else if (stack.getItem() == net.minecraft.world.item.Items.SNOWBALL) {
                snowballCount += stack.getCount();
                if (snowballSlot == null)
                    snowballSlot = slot;
            }
        }

        // Any amount of any of the four kinds counts as ice.
        boolean hasIce = (iceCount > 0 || packedIceCount > 0 || blueIceCount > 0 || snowballCount > 0);
        // A fridge freezes food even without ice.
        boolean isFridge = isContainerFridge(container);

        // Obtener la cantidad de ítems válidos para congelar en la nevera
        int foodItemCount = 0;
        for (int i = 0; i < containerSlotCount; i++) {
            ItemStack stack = container.slots.get(i).getItem();
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                // This counts stacks, not items: two stacks of 64 count as 2.
                foodItemCount++;
            }
        }

        // --- LÓGICA DE CONSUMO DE HIELO ---
        if (hasIce && foodItemCount > 0) {
            // Primero, calcular cuánto hielo necesitamos en esta apertura
            float iceToConsume = calculateIceConsumption(container, currentTime, containerSlotCount, foodItemCount);

            // Solo consumir hielo si ha pasado tiempo desde la última verificación
            if (iceToConsume > 0) {
                // Ice is only used when at least one tracked stack already has a lastIceCheck. On
                // the first open with ice none do, so nothing is used until a later open.
                consumeIceBlocks(iceToConsume, blueIceCount, blueIceSlot, packedIceCount, packedIceSlot, iceCount,
                        iceSlot,
                        snowballCount, snowballSlot);
            }
        }

        // With no ice and no fridge, food thaws instead of freezing, and lastIceCheck is left
        // untouched.
        if (!hasIce && !isFridge) {
            // Procesar THAWING si NO está en nevera, sin hielo
            processContainerThawing(container, currentTime, containerSlotCount, player);
            return;
        }

        // REGLAS PARA LOS ÍTEMS BASADAS EN HIELO:
        float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();
        for (int i = 0; i < containerSlotCount; i++) {
            Slot slot = container.slots.get(i);
            ItemStack stack = slot.getItem();

            if (stack.isEmpty() || !FoodDetector.isSpoilableFood(stack)) {
                continue;
            }

            if (!FoodData.hasData(stack) && !FoodData.hasSnapshot(stack)) {
                // Stacks that reach this point without data start fresh at the current time.
                FoodData.initializeFreshFood(stack, currentTime);
            }

            FreshnessState state = FoodData.getState(stack);

            // Solo congelar si el ítem NO está ya FROZEN
            if (state != FreshnessState.FROZEN) {
                // Guardar snapshot del estado actual ANTES de congelar
                float freshness = FoodData.calculateFreshness(stack, currentTime, decayRate, player.level());
                // The snapshot must be taken before the state changes, so it records freshness at
                // the moment of freezing.
                FoodData.saveSnapshot(stack, freshness, currentTime);
                // Congelar la comida
                FoodData.setState(stack, FreshnessState.FROZEN);
                // Clearing the thaw start keeps an earlier countdown from carrying over into the
                // next thaw.
                FoodData.setThawStart(stack, 0);
            }

            // Actualizar lastIceCheck
            FoodData.setLastIceCheck(stack, currentTime);
        }
    }

    /**
     * Calcula cuánto hielo (en bloque) hay que consumir según el tiempo transcurrido
     * desde la última apertura/verificación.
     *
     */
    private static float calculateIceConsumption(AbstractContainerMenu container, long currentTime, int containerSlotCount, int foodItemCount) {
        float totalIceNeeded = 0.0f;

        for (int i = 0; i < containerSlotCount; i++) {
            ItemStack stack = container.slots.get(i).getItem();
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                // Asegurarse de que el ítem ya empezó a ser rastreado
                if (FoodData.hasData(stack) || FoodData.hasSnapshot(stack)) {
                    // Obtener hace cuánto fue la última verificación de hielo
                    long lastIceCheck = FoodData.getLastIceCheck(stack);

                    // Solo calcular si hay marca de tiempo
                    if (lastIceCheck != 0) {
                        long ticksElapsed = currentTime - lastIceCheck;
                        // 72000 ticks = 20 ticks * 3600 seconds.
                        float hoursElapsed = ticksElapsed / 72000.0f; // 72000 ticks por hora

                        // Consumir la cantidad de hielo según el tiempo transcurrido
                        if (hoursElapsed > 0.0f) {
                            float consumptionRate = FoodSpoilConfig.ICE_CONSUMPTION_RATE.get().floatValue();
                            // Each stack adds its elapsed hours times the rate, divided by the
                            // stack count, so the total is the average elapsed hours times the
                            // rate. Example: two stacks last checked 72000 ticks ago at rate 1.0
                            // each add 0.5, for a total of 1.0 block.
                            totalIceNeeded += hoursElapsed * consumptionRate / foodItemCount;
                        }
                    }
                }
            }
        }

        return totalIceNeeded;
    }

    /**
     * Consume hielo del contenedor según la cantidad solicitada, en orden:
     * hielo azul, hielo compacto, hielo y bolas de nieve.
     *
     */
    private static void consumeIceBlocks(float iceToConsume,
            int blueIceCount, Slot blueIceSlot,
            int packedIceCount, Slot packedIceSlot,
            int iceCount, Slot iceSlot,
            int snowballCount, Slot snowballSlot) {
        float remaining = iceToConsume;

        // 1. HIELO AZUL
        if (blueIceCount > 0 && remaining > 0) {
            // value is how many base-ice units one block of this tier covers. Example: rate 0.25
            // gives value 4, so 1.5 units need ceil(1.5 / 4) = 1 block.
            float value = 1.0f / FoodSpoilConfig.BLUE_ICE_CONSUMPTION_RATE.get().floatValue();
            int toConsume = (int) Math.ceil(remaining / value);
            if (toConsume <= blueIceCount) {
                blueIceSlot.getItem().shrink(toConsume);
                if (blueIceSlot.getItem().isEmpty())
                    blueIceSlot.set(ItemStack.EMPTY);
                // When this tier covers everything, the later tiers are not touched.
                return; // Si cubrió todo, terminamos
            } else {
                blueIceSlot.set(ItemStack.EMPTY);
                // This tier could not cover the need, so its whole count is credited at value
                // each, and the rest falls to the next tier.
                remaining -= (blueIceCount * value);
            }
        }

        // 2. HIELO COMPACTO
        if (packedIceCount > 0 && remaining > 0) {
            float value = 1.0f / FoodSpoilConfig.PACKED_ICE_CONSUMPTION_RATE.get().floatValue();
            int toConsume = (int) Math.ceil(remaining / value);
            if (toConsume <= packedIceCount) {
                packedIceSlot.getItem().shrink(toConsume);
                if (packedIceSlot.getItem().isEmpty())
                    packedIceSlot.set(ItemStack.EMPTY);
                return; // Si cubrió todo, terminamos
            } else {
                packedIceSlot.set(ItemStack.EMPTY);
                remaining -= (packedIceCount * value);
            }
        }

        // 3. HIELO BASE
        if (iceCount > 0 && remaining > 0) {
            // Base ice has value 1, so the need is rounded up to whole blocks: 1.2 units take 2.
            int toConsume = (int) Math.ceil(remaining);
            if (toConsume <= iceCount) {
                iceSlot.getItem().shrink(toConsume);
                if (iceSlot.getItem().isEmpty())
                    iceSlot.set(ItemStack.EMPTY);
                return; // Si cubrió todo, terminamos
            } else {
                iceSlot.set(ItemStack.EMPTY);
                remaining -= iceCount;
            }
        }

        // 4. BOLAS DE NIEVE
        if (snowballCount > 0 && remaining > 0) {
            float value = 1.0f / FoodSpoilConfig.SNOWBALL_CONSUMPTION_RATE.get().floatValue();
            int toConsume = (int) Math.ceil(remaining / value);
            if (toConsume <= snowballCount) {
                snowballSlot.getItem().shrink(toConsume);
                if (snowballSlot.getItem().isEmpty())
                    snowballSlot.set(ItemStack.EMPTY);
            } else {
                // As the last tier, any shortfall left after emptying it is dropped.
                snowballSlot.set(ItemStack.EMPTY);
            }
        }
    }

    /**
     * Applies the inventory thaw rules to stacks inside a container with no ice that is not a
     * fridge. Timing is only checked on open, so a stack here turns FRESH on the first open after
     * the thaw time has passed.
     */
    private static void processContainerThawing(AbstractContainerMenu container, long currentTime, int containerSlotCount, Player player) {
        int thawTimeMinutes = FoodSpoilConfig.THAW_TIME_MINUTES.get();
        long thawTimeTicks = thawTimeMinutes * 1200L;

        for (int i = 0; i < containerSlotCount; i++) {
            Slot slot = container.slots.get(i);
            ItemStack stack = slot.getItem();

            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                if (FoodData.hasData(stack) || FoodData.hasSnapshot(stack)) {
                    FreshnessState state = FoodData.getState(stack);

                    // Procesar estados si no tiene hielo y no es nevera

                    if (state == FreshnessState.FROZEN) {
                        // The countdown starts when the container is opened, not when the ice ran
                        // out.
                        FoodData.setState(stack, FreshnessState.THAWING);
                        FoodData.setThawStart(stack, currentTime);
                    } else if (state == FreshnessState.THAWING) {
                        long thawStart = FoodData.getThawStart(stack);
                        if (thawStart > 0) {
                            long thawElapsed = currentTime - thawStart;
                            if (thawElapsed >= thawTimeTicks) {
                                FoodData.setState(stack, FreshnessState.FRESH);
                                FoodData.setThawStart(stack, 0);
                            }
                        }
                    }
                    // Si está FRESH o ROTTEN no hace nada
                }
            }
        }
    }

    /**
     * Verifica si un contenedor es una nevera conocida.
     *
     */
    private static boolean isContainerFridge(AbstractContainerMenu container) {
        // Only fields of the concrete class and its direct superclass are checked, and the first
        // non-null block entity field decides.
        try {
            // Buscar el BlockEntity en el contenedor
            for (java.lang.reflect.Field field : container.getClass().getDeclaredFields()) {
                Class<?> fieldType = field.getType();

                if (net.minecraft.world.level.block.entity.BlockEntity.class.isAssignableFrom(fieldType)) {
                    field.setAccessible(true);
                    net.minecraft.world.level.block.entity.BlockEntity be = (net.minecraft.world.level.block.entity.BlockEntity) field
                            .get(container);
                    if (be != null) {
                        // A block entity without a level throws here and ends in false through the
                        // catch.
                        net.minecraft.world.level.block.Block block = be
                                .getLevel().getBlockState(be.getBlockPos()).getBlock();
                        return FridgeRegistry.isFridge(block);
                    }
                }
            }

            // Verificar superclase para campos heredados
            Class<?> superClass = container.getClass().getSuperclass();
            if (superClass != null) {
                for (java.lang.reflect.Field field : superClass.getDeclaredFields()) {
                    Class<?> fieldType = field.getType();

                    if (net.minecraft.world.level.block.entity.BlockEntity.class.isAssignableFrom(fieldType)) {
                        field.setAccessible(true);
                        net.minecraft.world.level.block.entity.BlockEntity be = (net.minecraft.world.level.block.entity.BlockEntity) field
                                .get(container);
                        if (be != null) {
                            net.minecraft.world.level.block.Block block = be
                                    .getLevel().getBlockState(be.getBlockPos()).getBlock();
                            return FridgeRegistry.isFridge(block);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Error al acceder
        }

        // This is also reached when no block entity field is found.
        return false;
    }

    /**
     * Obtiene el número de slots del contenedor (excluyendo slots del inventario
     * del jugador).
     * Se asume que los últimos 36 slots son del inventario del jugador (27 principales
     * + 9 hotbar).
     *
     */
    private static int getContainerSlotCount(AbstractContainerMenu container) {
        // Contenedores vanilla (cofre, horno, etc.) tienen:
        // - Slots del contenedor
        // - 36 slots del inventario del jugador (27 + 9)
        return Math.max(0, container.slots.size() - 36);
    }

    /**
     * Limpia mapas antiguos para evitar memory leaks.
     *
     */
    private static void cleanupOldContainers() {
        containerLastCheck.clear();
        containerIceReserve.clear();
    }
}
