// Stand-in for Fabric API's HudElementRegistry (net.fabricmc.fabric.api.client.rendering.v1.hud): the HUD elements the game draws, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

import java.util.List;

public interface HudElementRegistry {
    static void addLast(Identifier id, HudElement element) {
        synchronized (HudElements.BY_ID) {
            if (HudElements.BY_ID.containsKey(id)) throw new IllegalArgumentException("HUD element already registered: " + id);
            HudElements.BY_ID.put(id, element);
        }
    }

    /** Stand-in internal: the registered elements in drawing order (a snapshot), for the game's HUD pass. */
    static List<HudElement> elements() {
        synchronized (HudElements.BY_ID) { return List.copyOf(HudElements.BY_ID.values()); }
    }
}
