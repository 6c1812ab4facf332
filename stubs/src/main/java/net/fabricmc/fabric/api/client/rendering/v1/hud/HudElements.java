// Stand-in helper for Fabric API's HUD element registry (net.fabricmc.fabric.api.client.rendering.v1.hud): the elements by id, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

import java.util.LinkedHashMap;
import java.util.Map;

final class HudElements {
    static final Map<Identifier, HudElement> BY_ID = new LinkedHashMap<>();

    private HudElements() {}
}
