/*
 * Adds a tooltip line to ice, packed ice and blue ice stacks showing how long the whole stack can
 * preserve food. Each ice type reads its own consumption rate from config. The stack's hours are
 * the reciprocal of that rate times the stack count, shown in days once they reach 24 hours and in
 * hours below that. Every other item is left untouched.
 */
package com.peltelio.foodspoil.events;

import com.peltelio.foodspoil.config.FoodSpoilConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Handles adding tooltips to Ice blocks showing food preservation capacity.
 */
@EventBusSubscriber(modid = "foodspoil")
public class IceTooltipHandler {
    
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        
        float consumptionRate = 0.0f;
        boolean isIce = false;
        
        // Determine consumption rate based on ice type
        if (stack.getItem() == Items.ICE) {
            consumptionRate = FoodSpoilConfig.ICE_CONSUMPTION_RATE.get().floatValue();
            isIce = true;
        } else if (stack.getItem() == Items.PACKED_ICE) {
            consumptionRate = FoodSpoilConfig.PACKED_ICE_CONSUMPTION_RATE.get().floatValue();
            isIce = true;
        } else if (stack.getItem() == Items.BLUE_ICE) {
            consumptionRate = FoodSpoilConfig.BLUE_ICE_CONSUMPTION_RATE.get().floatValue();
            isIce = true;
        }
        
        if (!isIce) {
            return;
        }
        
        // Calculate preservation time
        int count = stack.getCount();
        // The rate is taken as blocks used per hour, so a rate of 0.5 gives 2 hours for each
        // block.
        float hoursPerBlock = 1.0f / consumptionRate; // Hours for 1 block
        float totalHours = hoursPerBlock * count;
        
        // Format the tooltip
        if (totalHours >= 24.0f) {
            // For example, 16 blocks at 2 hours each give 32 hours, so days is 1.333 and the
            // tooltip receives 32 and 1.3.
            float days = totalHours / 24.0f;
            event.getToolTip().add(Component.translatable(
                "item.foodspoil.tooltip.ice.preservation_days",
                Math.round(totalHours),
                Math.round(days * 10.0f) / 10.0f // Round to 1 decimal place
            ).withStyle(ChatFormatting.AQUA));
        } else {
            // Below a day only the rounded hour count is passed, so 3 blocks at 4 hours each show
            // 12.
            event.getToolTip().add(Component.translatable(
                "item.foodspoil.tooltip.ice.preservation_hours",
                Math.round(totalHours)
            ).withStyle(ChatFormatting.AQUA));
        }
    }
}
