// Stand-in for Fabric API's KeyMappingHelper (net.fabricmc.fabric.api.client.keymapping.v1): registers mod key mappings with the game.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

import java.util.ArrayList;
import java.util.List;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MOD_KEYS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static synchronized KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        for (KeyMapping k : MOD_KEYS)
            if (k == keyMapping || k.getName().equals(keyMapping.getName()))
                throw new IllegalArgumentException("Attempted to register a key mapping twice: " + keyMapping.getName());
        MOD_KEYS.add(keyMapping);   // the game's own list already has it: every KeyMapping joins it when made
        return keyMapping;
    }
}
