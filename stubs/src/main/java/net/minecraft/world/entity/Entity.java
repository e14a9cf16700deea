// Stand-in for Minecraft's Entity, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;
    public int tickCount;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }
}
