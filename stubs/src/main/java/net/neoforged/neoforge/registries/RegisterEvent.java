// Stand-in for NeoForge's RegisterEvent, not the real class: posted on the mod bus once the mods
// are built, so that deferred registers fill their registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
