package com.peltelio.foodspoil.data;

import net.minecraft.ChatFormatting;

/**
 * Represents the freshness state of a food item.
 * Defines the transitions between different freshness states based on percentage ranges.
 */
public enum FreshnessState {
    /**
     * FROZEN, THAWING and SALTED use -1 to mean they have no percentage range.
     */
    FRESH(100, 50, ChatFormatting.GREEN),
    SPOILING(50, 20, ChatFormatting.YELLOW),
    ROTTEN(20, 0, ChatFormatting.RED),
    FROZEN(-1, -1, ChatFormatting.AQUA),
    THAWING(-1, -1, ChatFormatting.BLUE),
    SALTED(-1, -1, ChatFormatting.GOLD);
    
    private final int minPercentage;
    private final int maxPercentage;
    private final ChatFormatting color;
    
    FreshnessState(int max, int min, ChatFormatting color) {
        this.minPercentage = min;
        this.maxPercentage = max;
        this.color = color;
    }
    
    public int getMinPercentage() {
        return minPercentage;
    }
    
    public int getMaxPercentage() {
        return maxPercentage;
    }
    
    public ChatFormatting getColor() {
        return color;
    }
    
    /**
     * Determines the freshness state based on the current percentage.
     * 
     * @param percentage Current freshness percentage (0-100)
     * @return The appropriate FreshnessState
     */
    public static FreshnessState fromPercentage(float percentage) {
        // Only FRESH, SPOILING or ROTTEN can come from a percentage. FROZEN and THAWING are only
        // ever set explicitly.
        if (percentage >= FRESH.minPercentage) {
            return FRESH;
        } else if (percentage >= SPOILING.minPercentage) {
            return SPOILING;
        } else {
            return ROTTEN;
        }
    }
    
    /**
     * Gets the color for the freshness bar based on the percentage.
     * 
     * @param percentage Current freshness percentage (0-100)
     * @return RGB color value for the bar
     */
    public static int getBarColor(float percentage) {
        // The bar thresholds are separate from the state thresholds. For example, 45 shows yellow.
        // Values are 0xRRGGBB with no alpha.
        if (percentage >= 70) {
            return 0x00FF00;
        } else if (percentage >= 40) {
            return 0xFFFF00;
        } else if (percentage >= 20) {
            return 0xFF8800;
        } else {
            return 0xFF0000;
        }
    }
    
    /**
     * Gets the color for the frozen state.
     * 
     * @return RGB color value for frozen items
     */
    public static int getFrozenBarColor() {
        return 0x00FFFF;
    }
}
