// Stand-in for NeoForge's ItemEntityPickupEvent, not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity itemEntity;

    protected ItemEntityPickupEvent(Player player, ItemEntity itemEntity) {
        this.player = player;
        this.itemEntity = itemEntity;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemEntity getItemEntity() {
        return itemEntity;
    }

    /** Posted before a player picks up an item entity. */
    public static class Pre extends ItemEntityPickupEvent {
        public Pre(Player player, ItemEntity itemEntity) {
            super(player, itemEntity);
        }
    }
}
