// Stand-in for Minecraft's ServerLevel, not the real class.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
