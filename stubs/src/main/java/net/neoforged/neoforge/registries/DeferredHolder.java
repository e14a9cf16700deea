// Stand-in for NeoForge's DeferredHolder, not the real class: a registry entry that is bound once
// the registry event has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final String id;
    private T value;

    DeferredHolder(String id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Trying to access unbound value: " + id);
        }
        return value;
    }
}
