// Stand-in for Mojang's Codec, not the real interface: decodes a value from JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface Codec<A> {
    A decode(JsonElement json);

    /** The value under one key of a JSON object; a missing key is an error unless orElse gives a default. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                if (!json.has(name)) {
                    throw new IllegalArgumentException("No key " + name + " in " + json);
                }
                return codec.decode(json.get(name));
            }
        };
    }
}
