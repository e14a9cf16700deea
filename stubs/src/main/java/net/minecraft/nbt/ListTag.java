// Stand-in for Minecraft's ListTag, not the real class.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) {
        // Mixed tag types are accepted here; the game's ListTag throws on a type differing from
        // the list's.
        return tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
