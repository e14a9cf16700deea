package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.util.FoodDetector;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Handler que controla el consumo de comida según su estado de frescura.
 *
 * Estados y reglas:
 * - FROZEN: NO se puede comer
 * - THAWING: NO se puede comer, se muestra el tiempo restante
 * - FRESH/ROTTEN: Se come normalmente
 *
 * Flujo de descongelación:
 * 1. Jugador saca ítem de contenedor frío → estado = THAWING, inicia timer
 * 2. Espera X minutos en inventario (configurable)
 * 3. Ítem se vuelve FRESH automáticamente
 * 4. Ahora sí se puede comer normalmente
 *
 */
@EventBusSubscriber(modid = "foodspoil")
public class FoodConsumptionHandler {

    /**
     * Evento que se dispara cuando un jugador comienza a usar un ítem.
     *
     * REGLAS:
     * 1. FROZEN: Cancela el evento y avisa al jugador
     * 2. THAWING: Cancela el evento y muestra el tiempo restante
     * 3. FRESH/ROTTEN: Permitir comer normalmente
     *
     */
    @SubscribeEvent
    public static void onFoodEaten(LivingEntityUseItemEvent.Start event) {
        // Solo para jugadores
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        ItemStack stack = event.getItem();

        // Solo ítems spoilables con datos
        if (!FoodDetector.isSpoilableFood(stack)) {
            return;
        }
        // Stacks without data, including those with only a snapshot, are never blocked here.
        if (!FoodData.hasData(stack)) {
            return;
        }

        FreshnessState state = FoodData.getState(stack);

        // Estado FROZEN: NO se puede comer
        if (state == FreshnessState.FROZEN) {
            // The cancel runs on both sides, so the client also stops the use; the message is sent
            // only from the server.
            event.setCanceled(true);

            // Mensaje para el jugador (solo en servidor)
            if (!player.level().isClientSide()) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("item.foodspoil.message.frozen")
                                .withStyle(net.minecraft.ChatFormatting.AQUA),
                        true // true = action bar (encima de hotbar)
                );
            }
            return;
        }

        // Estado THAWING: Esperar X minutos
        if (state == FreshnessState.THAWING) {
            event.setCanceled(true);

            if (!player.level().isClientSide()) {
                long currentTime = player.level().getGameTime();
                long thawStart = FoodData.getThawStart(stack);
                int thawTimeMinutes = FoodSpoilConfig.THAW_TIME_MINUTES.get();
                // At 20 ticks per second, 5 minutes gives 5 * 1200 = 6000 ticks.
                long thawTimeTicks = thawTimeMinutes * 1200; // 1200 ticks = 1 minuto

                // A thaw start of 0 means no timer was recorded, so no count can be shown.
                if (thawStart > 0) {
                    long elapsed = currentTime - thawStart;
                    long remaining = thawTimeTicks - elapsed;
                    // Rounded up so that any part of a minute counts: 1300 remaining ticks show as
                    // 2 minutes.
                    int minutesRemaining = (int) Math.ceil(remaining / 1200.0);

                    player.displayClientMessage(
                            Component.translatable("item.foodspoil.message.thawing", minutesRemaining)
                                    .withStyle(ChatFormatting.BLUE),
                            true);
                } else {
                    // Fallback si no tiene thawStart
                    player.displayClientMessage(
                            Component.translatable("item.foodspoil.message.thawing", "?")
                                    .withStyle(ChatFormatting.BLUE),
                            true);
                }
            }
            return;
        }

        // FRESH: Se come normalmente
        // ROTTEN: Se come normalmente
    }
}
