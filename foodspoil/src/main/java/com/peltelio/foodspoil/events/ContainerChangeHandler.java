package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.util.ContainerMultipliers;
import com.peltelio.foodspoil.util.FoodDetector;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * Handler para detectar cambios de contenedor.
 *
 * Cuando la comida se mueve entre contenedores con diferentes multiplicadores:
 * - Al abrir el contenedor: registra el bloque multiplicador y la posición de almacenamiento
 * - Al cerrar el contenedor: ajusta los ticks según el multiplicador anterior y
 *   limpia las referencias de los ítems del inventario del jugador
 *
 * Eventos monitoreados:
 * - PlayerContainerEvent.Open: Cuando abre un contenedor, registra ubicaciones de comida
 * - PlayerContainerEvent.Close: Cuando cierra contenedor, ajusta ticks y limpia referencias
 */
@EventBusSubscriber(modid = "foodspoil")
public class ContainerChangeHandler {

    /**
     * Cuando el jugador abre un contenedor (cofre, horno, nevera, etc).
     *
     * Registra dónde está cada ítem para que podamos detectar movimientos.
     * Esto es crucial para los multiplicadores (nevera, horno, cofres).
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

        // Ignorar InventoryMenu
        if (container instanceof InventoryMenu) {
            return;
        }

        // A null result covers menus with no block entity reachable through their fields and any
        // reflection error; such an open records nothing.
        BlockPosAndBlock result = getBlockAndPosFromContainer(container, player);
        if (result == null || result.block == null) {
            return;
        }

        // Registrar que estos ítems están ahora en este contenedor
        String blockId = BuiltInRegistries.BLOCK.getKey(result.block).toString();

        // Every menu slot is scanned here, including the player's own, which are filtered out
        // below by comparing each slot's container with the player inventory.
        for (Slot slot : container.slots) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                // Verificar que tenga datos de frescura
                if (FoodData.hasData(stack) || FoodData.hasSnapshot(stack)) {
                    // REGISTRAR UBICACIÓN EN ALMACENAMIENTO
                    // Esto es para:
                    // 1. Multiplicadores de contenedor (nevera, horno, cofres)
                    // 2. Multiplicador de profundidad (según la posición del almacenamiento)
                    // Los slots del inventario del jugador se ignoran
                    if (slot.container != player.getInventory()) {
                        // REGISTRAR CONTENEDOR MULTIPLICADOR SOLO SI EXISTE
                        // Esto evita que ítems sin multiplicador acumulen ticks de contenedor
                        if (ContainerMultipliers.hasMultiplier(result.block)) {
                            // Only the first multiplier block is kept. A stack that already
                            // carries one keeps it until the close handler clears it, even if it
                            // is opened in another multiplier container.
                            if (FoodData.getContainerBlock(stack) == null) {
                                FoodData.setContainerBlock(stack, blockId);
                            }
                        }
                        if (result.pos != null) {
                            // Unlike the block id, the position is overwritten on every open, so
                            // it always names the storage opened most recently.
                            FoodData.setStoragePos(stack, result.pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cuando el jugador cierra un contenedor.
     *
     * PROCESO:
     * 1. Itera sobre todos los ítems en el inventario del jugador
     * 2. Si tienen referencia de contenedor multiplicador, ajusta los ticks y limpia la referencia
     * 3. Si tienen posición de almacenamiento, ajusta por profundidad y limpia la posición
     *
     */
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Player player = event.getEntity();

        // Solo en servidor
        if (player.level().isClientSide()) {
            return;
        }

        long currentTime = player.level().getGameTime();
        float decayRate = FoodSpoilConfig.getBaseDecayRate();

        // Procesar TODO el inventario del jugador (player.getInventory().items)
        // NO itera el container, sino todo el inventario para detectar ítems que
        // estaban en almacenamiento
        for (ItemStack stack : player.getInventory().items) {
            // Only the main inventory list is scanned, so stacks that stay inside the storage are
            // not visited and keep their container and position tags.
            if (!stack.isEmpty() && FoodDetector.isSpoilableFood(stack)) {
                // Solo procesar ítems que ya tienen datos o snapshot
                if (FoodData.hasData(stack) || FoodData.hasSnapshot(stack)) {
                    // Obtener información actual del contenedor multiplicador
                    String oldContainer = FoodData.getContainerBlock(stack);
                    net.minecraft.core.BlockPos oldPos = FoodData.getStoragePos(stack);

                    // Si está en contenedor con multiplicador, ajustar ticks
                    if (oldContainer != null) {
                        // The inventory counts as multiplier 1.0, so this turns the time spent at
                        // the old multiplier into ticks at the normal rate before the reference is
                        // dropped.
                        float oldMultiplier = ContainerMultipliers.getMultiplierForBlockId(oldContainer);

                        // Ajustar: representar la acción del contenedor en ticks relativos
                        FoodData.adjustForContainerChange(stack, currentTime,
                                oldMultiplier, 1.0f, decayRate, player.level());

                        // Limpiar referencia del contenedor (ya no está en él)
                        FoodData.setContainerBlock(stack, null);
                    }

                    // Si estaba en almacenamiento con multiplicador de profundidad
                    if (oldPos != null) {
                        // The depth multiplier must be read before the position is cleared below,
                        // since it is derived from that position.
                        float oldDepthMultiplier = FoodData.getDepthMultiplier(oldPos);

                        // Solo ajustar si hay un multiplicador distinto de 1
                        if (oldDepthMultiplier != 1.0f) {
                            // Ajustar: representar acción de almacenamiento
                            FoodData.adjustForDepthChange(stack, currentTime,
                                    oldDepthMultiplier, 1.0f, decayRate,
                                    player.level());
                        }

                        // Limpiar referencia de almacenamiento
                        FoodData.setStoragePos(stack, null);
                    }
                }
            }
        }
    }

    /**
     * Helper para devolver bloque y posición del almacenamiento.
     * Necesario para obtener la BlockPos cuando detectamos contenedores (para depth
     * multiplier).
     */
    private static class BlockPosAndBlock {
        public final Block block;
        public final BlockPos pos;

        public BlockPosAndBlock(Block block, BlockPos pos) {
            this.block = block;
            this.pos = pos;
        }
    }

    /**
     * Intenta obtener el bloque Y la posición de un BlockEntity del contenedor.
     *
     * Intenta obtener:
     * - El Block del almacenamiento (para multiplicadores de tipo: nevera, horno,
     * cofre)
     * - La BlockPos exacta (para multiplicadores de profundidad)
     *
     * FUNCIONA CON:
     * - AbstractContainerMenu directo (cofre, horno, nevera)
     * - CompoundContainer (cofre doble con sus dos mitades)
     *
     */
    private static BlockPosAndBlock getBlockAndPosFromContainer(AbstractContainerMenu container, Player player) {
        try {
            // Only fields declared by the concrete menu class are scanned, not inherited ones, and
            // the first matching field in reflection order wins.
            for (Field field : container.getClass().getDeclaredFields()) {
                Class<?> fieldType = field.getType();

                // TIPO 1: Field que directamente hereda de BlockEntity
                if (BlockEntity.class.isAssignableFrom(fieldType)) {
                    field.setAccessible(true);
                    BlockEntity be = (BlockEntity) field.get(container);
                    if (be != null) {
                        net.minecraft.core.BlockPos pos = be.getBlockPos();
                        // The block is read from the world at the entity's position, so the
                        // multiplier follows whatever block stands there now.
                        Block block = player.level().getBlockState(pos).getBlock();
                        return new BlockPosAndBlock(block, pos);
                    }
                }

                // TIPO 2: Field que es Container pero que contiene BlockEntity
                if (Container.class.isAssignableFrom(fieldType)) {
                    field.setAccessible(true);
                    Object containerObj = field.get(container);

                    // SUBCASO 2A: El Container ES un BlockEntity
                    if (containerObj instanceof BlockEntity) {
                        BlockEntity be = (BlockEntity) containerObj;
                        BlockPos pos = be.getBlockPos();
                        Block block = player.level().getBlockState(pos).getBlock();
                        return new BlockPosAndBlock(block, pos);
                    }

                    // SUBCASO 2B: El Container es CompoundContainer (cofre doble)
                    if (containerObj != null && containerObj.getClass().getName().contains("CompoundContainer")) {
                        // Intentar obtener uno de los dos BlockEntities internos
                        for (Field innerField : containerObj.getClass().getDeclaredFields()) {
                            // For a double chest the first inner block entity found is returned,
                            // so the position is that of one half only.
                            innerField.setAccessible(true);
                            Object inner = innerField.get(containerObj);

                            if (inner instanceof BlockEntity) {
                                BlockEntity be = (BlockEntity) inner;
                                BlockPos pos = be.getBlockPos();
                                Block block = player.level().getBlockState(pos).getBlock();
                                return new BlockPosAndBlock(block, pos);
                            }
                        }
                    }
                }
            }

            return null;
        } catch (Exception e) {
            // Any reflection failure is treated as having no storage block.
            return null;
        }
    }

}
