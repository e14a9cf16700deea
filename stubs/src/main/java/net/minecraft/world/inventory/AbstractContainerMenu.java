// Stand-in for Minecraft's AbstractContainerMenu, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }
}
