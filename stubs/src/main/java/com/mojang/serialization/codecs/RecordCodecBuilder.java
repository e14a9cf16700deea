// Stand-in for Mojang's RecordCodecBuilder, not the real class: a record of one field, which is
// all that the mod's recipe codec is built from.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

public class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field) {
        this.field = field;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.field;
    }

    public static class Instance<O> {
        /**
         * Only a one-field group exists here, unlike the real Instance, which has group overloads
         * for up to sixteen fields.
         */
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> first) {
            return new P1<>(first.field);
        }
    }

    public static class P1<O, T1> {
        private final MapCodec<T1> first;

        P1(MapCodec<T1> first) {
            this.first = first;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> constructor) {
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public O decode(JsonObject json) {
                    return constructor.apply(first.decode(json));
                }
            });
        }
    }
}
