// Stand-in for Minecraft's InventoryMenu, not the real class: the menu open when no container is.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
