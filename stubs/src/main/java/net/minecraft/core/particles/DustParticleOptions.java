// Stand-in for Minecraft's DustParticleOptions (net.minecraft.core.particles): a coloured dust particle.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int rgb, float scale) {
        this.color = rgb & 0xFFFFFF;
        // Scale is stored unclamped, unlike Minecraft.
        this.scale = scale;
    }

    public int getColor() { return color; }

    @Override
    public String toString() { return String.format("minecraft:dust #%06X %.2f", color, scale); }
}
