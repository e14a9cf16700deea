// Stand-in for Minecraft's StreamCodec, not the real interface.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }

            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }
        };
    }
}
