// Stand-in for a container block's block entity (a chest's, a barrel's), not Minecraft's: 27 slots.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ContainerBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ContainerBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /**
     * Stores the stack as given; Minecraft's chest block entities also cap its count and call
     * setChanged.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }
}
