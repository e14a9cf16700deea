// Stand-in for Minecraft's Registry, not the real one: ids to values and back.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final ResourceLocation defaultKey;

    public Registry() {
        this(null);
    }

    /** A defaulted registry, as the game's item and block registries are: see get. */
    public Registry(String defaultKey) {
        this.defaultKey = defaultKey == null ? null : ResourceLocation.parse(defaultKey);
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    /** For an id that this registry does not hold: the default key's value, or null without one. */
    public T get(ResourceLocation id) {
        return byKey.getOrDefault(id, byKey.get(defaultKey));
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
