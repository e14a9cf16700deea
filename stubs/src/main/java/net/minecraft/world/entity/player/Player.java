// Stand-in for Minecraft's Player, not the real class.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The server's player shows the message; this one drops it. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
