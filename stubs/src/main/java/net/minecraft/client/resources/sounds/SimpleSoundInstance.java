// Stand-in for Minecraft's SimpleSoundInstance (net.minecraft.client.resources.sounds): a sound with a fixed volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;
    private final float volume, pitch;

    private SimpleSoundInstance(Identifier identifier, float volume, float pitch) {
        this.identifier = identifier;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A user-interface sound: not placed in the world. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), volume, pitch);
    }

    @Override public Identifier getIdentifier() { return identifier; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }

    @Override public String toString() { return "SimpleSoundInstance[" + identifier + "]"; }
}
