// Stand-in for Minecraft's RegistryFriendlyByteBuf, not the real class: the stand-in sends no packets.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
