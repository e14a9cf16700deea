// Stand-in for Minecraft's Tag, not the real interface: a node of custom data.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
