// Stand-in for Minecraft's ClickAction, not the real enum.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY, SECONDARY
}
