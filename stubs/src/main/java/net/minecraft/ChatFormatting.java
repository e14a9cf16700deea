// Stand-in for Minecraft's ChatFormatting, not the real class: the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN, YELLOW, RED, AQUA, BLUE, GOLD, WHITE
}
