// Stand-in for Minecraft's SoundManager (net.minecraft.client.sounds): plays sounds by printing them to the console.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public SoundManager() {}

    /** Plays the sound: prints "[sound] <id> pitch P volume V"; a silent sound is skipped, as the engine skips it. */
    public void play(SoundInstance sound) {
        float volume = Math.max(0f, Math.min(1f, sound.getVolume()));
        float pitch = Math.max(0.5f, Math.min(2f, sound.getPitch()));
        if (volume <= 0f) return;
        Minecraft.out(String.format(Locale.ROOT, "[sound] %s pitch %.2f volume %.2f", sound.getIdentifier(), pitch, volume));
    }
}
