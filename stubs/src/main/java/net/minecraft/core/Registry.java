// Stand-in for Minecraft's Registry, not the real one: ids to values and back.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    /** Null for an id that this registry does not hold. */
    public T get(ResourceLocation id) {
        return byKey.get(id);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
