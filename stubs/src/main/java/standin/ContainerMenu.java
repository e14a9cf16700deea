// Stand-in for a container's menu, not Minecraft's: its 27 slots, then the player's 27 main and 9
// hotbar slots. Like a modded fridge's menu it keeps its block entity in a field.
package standin;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class ContainerMenu extends AbstractContainerMenu {
    private final ContainerBlockEntity blockEntity;

    public ContainerMenu(ContainerBlockEntity blockEntity, Inventory inventory) {
        this.blockEntity = blockEntity;
        for (int i = 0; i < blockEntity.getContainerSize(); i++) {
            addSlot(new Slot(blockEntity, i));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i));
        }
    }

    public ContainerBlockEntity getBlockEntity() {
        return blockEntity;
    }
}
