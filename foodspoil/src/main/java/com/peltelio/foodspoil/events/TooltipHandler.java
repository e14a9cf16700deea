/*
 * Adds freshness lines to the tooltip of spoilable food that has mod data or a snapshot, and skips
 * rotten flesh. It reads the stack's FreshnessState from FoodData and takes one of four branches.
 * Frozen and thawing show the stored snapshot freshness. Salted and every other state compute live
 * freshness from the level's game time and the configured base decay rate. Each freshness line is
 * colored by getFreshnessColor when the client config turns colors on, and is white otherwise.
 */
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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "foodspoil")
public class TooltipHandler {
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();

        // NO mostrar tooltip en rotten flesh (ya es claro que está podrido)
        if (stack.getItem() == Items.ROTTEN_FLESH) {
            return;
        }

        // Solo mostrar en comida spoilable
        if (!FoodDetector.isSpoilableFood(stack)) {
            return;
        }

        // Mostrar SI tiene datos O snapshot
        if (!FoodData.hasData(stack) && !FoodData.hasSnapshot(stack)) {
            // A stack needs only one of the two, live data or a frozen snapshot, to get a tooltip.
            return;
        }

        // Obtener estado del alimento
        FreshnessState state = FoodData.getState(stack);

        // The frozen branch reads only stored snapshot data, so unlike the other branches it does
        // not need a tooltip entity or a level.
        if (state == FreshnessState.FROZEN) {
            // Mostrar estado FROZEN + frescura snapshot (congelada)
            event.getToolTip().add(Component.translatable("item.foodspoil.tooltip.frozen")
                .withStyle(net.minecraft.ChatFormatting.AQUA));

            // The frozen label has already been added, so a frozen stack with no snapshot still
            // shows that label but no percentage.
            if (FoodData.hasSnapshot(stack)) {
                float frozenFreshness = FoodData.getSnapshotFreshness(stack);
                ChatFormatting color = FoodSpoilClientConfig.SHOW_FRESHNESS_COLORS.get()
                    ? getFreshnessColor(frozenFreshness)
                    : net.minecraft.ChatFormatting.WHITE;
                // The value is rounded to a whole number for display only, so 49.6 shows as 50,
                // while the color check still sees 49.6 and picks gold.
                event.getToolTip().add(Component.translatable(
                    "item.foodspoil.tooltip.freshness",
                    String.format("%.0f", frozenFreshness)
                ).withStyle(color));
            }
        } else if (state == FreshnessState.THAWING) {
            // Mostrar estado THAWING + tiempo restante + frescura snapshot (congelada)
            if (event.getEntity() != null && event.getEntity().level() != null) {
                // Game time is needed here to measure how long the stack has been thawing.
                long currentTime = event.getEntity().level().getGameTime();
                long thawStart = FoodData.getThawStart(stack);
                int thawTimeMinutes = FoodSpoilConfig.THAW_TIME_MINUTES.get();
                // Minutes become ticks at 20 ticks per second, and the 60L makes the product a
                // long, so 10 minutes gives 12000 ticks.
                long thawTimeTicks = thawTimeMinutes * 60L * 20L;

                // A thaw start of zero or less counts as unknown, and the line shows "?" instead
                // of a minute count.
                if (thawStart > 0) {
                    long elapsed = currentTime - thawStart;
                    long remaining = thawTimeTicks - elapsed;
                    // Remaining ticks are rounded up to whole minutes with a floor of 1, so 1300
                    // ticks left gives ceil(1.083) = 2. An overdue stack with negative remaining
                    // time still shows 1.
                    int minutesRemaining = Math.max(1, (int)Math.ceil(remaining / (20.0 * 60.0)));

                    event.getToolTip().add(Component.translatable(
                        "item.foodspoil.tooltip.thawing",
                        minutesRemaining
                    ).withStyle(net.minecraft.ChatFormatting.BLUE));
                } else {
                    event.getToolTip().add(Component.translatable(
                        "item.foodspoil.tooltip.thawing",
                        "?"
                    ).withStyle(net.minecraft.ChatFormatting.BLUE));
                }

                // Mostrar frescura congelada (snapshot)
                if (FoodData.hasSnapshot(stack)) {
                    // Thawing food shows its snapshot value, the same as frozen food, not a value
                    // computed from the current time.
                    float thawingFreshness = FoodData.getSnapshotFreshness(stack);
                    ChatFormatting color = FoodSpoilClientConfig.SHOW_FRESHNESS_COLORS.get()
                        ? getFreshnessColor(thawingFreshness)
                        : net.minecraft.ChatFormatting.WHITE;
                    event.getToolTip().add(Component.translatable(
                        "item.foodspoil.tooltip.freshness",
                        String.format("%.0f", thawingFreshness)
                    ).withStyle(color));
                }
            }
        } else if (state == FreshnessState.SALTED) {
            // Mostrar estado SALTED + frescura actual
            if (event.getEntity() != null && event.getEntity().level() != null) {
                long currentTime = event.getEntity().level().getGameTime();
                float baseDecayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();
                net.minecraft.world.level.Level level = event.getEntity().level();
                // Salted freshness is computed live in the same way as the default branch, and the
                // salted label is added before it.
                float freshness = FoodData.calculateFreshness(stack, currentTime, baseDecayRate, level);

                event.getToolTip().add(Component.translatable("item.foodspoil.tooltip.salted")
                    .withStyle(net.minecraft.ChatFormatting.GOLD));

                ChatFormatting color = FoodSpoilClientConfig.SHOW_FRESHNESS_COLORS.get()
                    ? getFreshnessColor(freshness)
                    : net.minecraft.ChatFormatting.WHITE;
                event.getToolTip().add(Component.translatable(
                    "item.foodspoil.tooltip.freshness",
                    String.format("%.0f", freshness)
                ).withStyle(color));
            }
        } else {
            // Mostrar frescura normal
            if (event.getEntity() != null && event.getEntity().level() != null) {
                // Any state not matched above, including a null state, ends up here and shows live
                // freshness with no label.
                long currentTime = event.getEntity().level().getGameTime();
                float baseDecayRate = FoodSpoilConfig.BASE_DECAY_RATE.get().floatValue();
                net.minecraft.world.level.Level level = event.getEntity().level();
                float freshness = FoodData.calculateFreshness(stack, currentTime, baseDecayRate, level);

                ChatFormatting color = FoodSpoilClientConfig.SHOW_FRESHNESS_COLORS.get()
                    ? getFreshnessColor(freshness)
                    : net.minecraft.ChatFormatting.WHITE;

                event.getToolTip().add(Component.translatable(
                    "item.foodspoil.tooltip.freshness",
                    String.format("%.0f", freshness)
                ).withStyle(color));
            }
        }
    }

    // Obtener color según frescura (colores discretos)
    private static ChatFormatting getFreshnessColor(float freshness) {
        // Colores discretos:
        // - Verde: 100%-50%
        // - Amarillo: 49%-15%
        // - Rojo: 14%-0%

        if (freshness >= 50f) return ChatFormatting.GREEN;   // >= 50%
        // The checks run from the top band down, so 49.9 is gold, 14.9 is red, and negative values
        // are red as well.
        if (freshness >= 15f) return ChatFormatting.GOLD;   // >= 15%
        return ChatFormatting.RED;                          // < 15%

    }
}
