// Stand-in for Mojang's MapCodec, not the real class: decodes a value from a JSON object's keys.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    public abstract A decode(JsonObject json);

    public MapCodec<A> orElse(A value) {
        MapCodec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                try {
                    return codec.decode(json);
                } catch (IllegalArgumentException e) {
                    return value;
                }
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }
}
