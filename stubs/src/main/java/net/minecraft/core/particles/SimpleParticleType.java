// Stand-in for Minecraft's SimpleParticleType (net.minecraft.core.particles): a particle with no options, named by id.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class SimpleParticleType implements ParticleOptions {
    private final Identifier id;

    SimpleParticleType(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() { return id.toString(); }
}
