// Stand-in for NeoForge's ModList, not the real class: the ids of the loaded mods.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() {
        return instance;
    }

    public static void setLoaded(Set<String> modIds) {
        instance = new ModList(Set.copyOf(modIds));
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
