package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilClientConfig;
import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.data.FoodData;
import com.peltelio.foodspoil.data.FreshnessState;
import com.peltelio.foodspoil.util.FoodDetector;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds one line to the tooltip of tracked spoilable food. Frozen and thawing stacks get a state
 * line, and every other state gets a freshness percentage.
 */
@EventBusSubscriber(modid = "foodspoil")
public class TooltipHandler {

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();

        // NO aplicar a rotten flesh real
        if (stack.getItem() == Items.ROTTEN_FLESH) {
            return;
        }

        // Solo comida que puede estropearse
        if (!FoodDetector.isSpoilableFood(stack)) {
            return;
        }

        // NO mostrar tooltip si no tiene datos inicializados Y no tiene snapshot
        // (solo mostrar si el item ya fue visto por el sistema)
        if (!FoodData.hasData(stack) && !FoodData.hasSnapshot(stack)) {
            return;
        }

        FreshnessState state = FoodData.getState(stack);

        // Tooltip especial para FROZEN (reemplaza el de freshness)
        if (state == FreshnessState.FROZEN) {
            event.getToolTip().add(
                Component.translatable("item.foodspoil.tooltip.frozen")
                    .withStyle(ChatFormatting.AQUA)
            );
            return; // NO añadir tooltip de freshness
        }

        // Tooltip especial para THAWING (reemplaza el de freshness)
        if (state == FreshnessState.THAWING) {
            // With no entity or level there is no game time to measure against, so no thaw line is
            // added.
            if (event.getEntity() == null || event.getEntity().level() == null) return;

            long currentTime = event.getEntity().level().getGameTime();
            long thawStartTime = FoodData.getThawStart(stack);
            int thawTimeMinutes = FoodSpoilConfig.THAW_TIME_MINUTES.get();
            // 20 ticks per second times 60 seconds: 10 minutes gives 12000 ticks. The long
            // literals keep the product in long.
            long thawTimeTicks = thawTimeMinutes * 20L * 60L;

            // A start time of zero or below counts as unknown and shows "?".
            if (thawStartTime > 0) {
                long elapsedTicks = currentTime - thawStartTime;
                long remainingTicks = thawTimeTicks - elapsedTicks;
                // Rounds up and never goes under 1. With 12000 ticks total and 3000 elapsed, 9000
                // remain, which is 7.5 and shows as 8. An overdue thaw shows 1, not zero or a
                // negative number.
                int remainingMinutes = Math.max(1, (int)Math.ceil(remainingTicks / (20.0 * 60.0)));

                event.getToolTip().add(
                    Component.translatable("item.foodspoil.tooltip.thawing", remainingMinutes)
                        .withStyle(ChatFormatting.BLUE)
                );
            } else {
                // Fallback si no hay thawStartTime
                event.getToolTip().add(
                    Component.translatable("item.foodspoil.tooltip.thawing", "?")
                        .withStyle(ChatFormatting.BLUE)
                );
            }
            return; // NO añadir tooltip de freshness
        }

        // Solo añadir tooltip de freshness para FRESH y STALE
        if (event.getEntity() == null || event.getEntity().level() == null) return;

        long currentTime = event.getEntity().level().getGameTime();
        float decayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();

        // Obtener nivel para el cálculo de frescura
        Level level = event.getEntity().level();
        float freshness = FoodData.calculateFreshness(stack, currentTime, decayRate, level);

        // Determinar color
        ChatFormatting color = FoodSpoilClientConfig.SHOW_FRESHNESS_COLORS.get()
            ? getFreshnessColor(freshness)
            : ChatFormatting.WHITE;

        // "%.0f" rounds to a whole number, while the color uses the unrounded value.
        event.getToolTip().add(
            Component.translatable("item.foodspoil.tooltip.freshness", String.format("%.0f", freshness))
                .withStyle(color)
        );
    }

    /**
     * At or above 50 it is green, at or above 15 gold, below that red. A value of 49.6 prints as
     * 50 but stays gold.
     */
    private static ChatFormatting getFreshnessColor(float freshness) {
        if (freshness >= 50.0f) {
            return ChatFormatting.GREEN;
        } else if (freshness >= 15.0f) {
            return ChatFormatting.GOLD;
        } else {
            return ChatFormatting.RED;
        }
    }
}
