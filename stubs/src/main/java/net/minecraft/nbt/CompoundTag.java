// Stand-in for Minecraft's CompoundTag, not the real class: named values; a missing key reads as
// 0, 0.0, "", false or an empty list.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0.0F;
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public boolean getBoolean(String key) {
        // Only a stored Boolean reads as true here, unlike the game, where getBoolean reads a
        // byte, so any non-zero number counts.
        return values.get(key) instanceof Boolean b && b;
    }

    /** The type id is not checked: any list stored under the key is returned. */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** Written the way Minecraft writes custom data: 20L, 85.0f, "FRESH", 1b. */
    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> e.getKey() + ":" + format(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    static String format(Object value) {
        if (value instanceof Long) return value + "L";
        if (value instanceof Float) return value + "f";
        if (value instanceof Boolean b) return b ? "1b" : "0b";
        // Strings are quoted as they are, unlike the game's writer, which escapes quotes and
        // backslashes.
        if (value instanceof String s) return "\"" + s + "\"";
        return String.valueOf(value);
    }
}
