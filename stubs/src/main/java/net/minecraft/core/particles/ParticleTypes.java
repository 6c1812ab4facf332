// Stand-in for Minecraft's ParticleTypes (net.minecraft.core.particles): the particle kinds used.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class ParticleTypes {
    public static final SimpleParticleType HAPPY_VILLAGER = of("happy_villager");
    public static final SimpleParticleType END_ROD = of("end_rod");

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
