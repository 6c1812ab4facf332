// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the client's copy of a level, with particles and fireworks.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** Shows a particle: printed to the console. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.out(String.format("[particle] %s at %.2f %.2f %.2f moving %.2f %.2f %.2f", particle, x, y, z, xd, yd, zd));
    }

    /** Sets off a firework with these explosions: printed to the console. */
    public void createFireworks(double x, double y, double z, double xd, double yd, double zd,
                                List<FireworkExplosion> explosions, boolean playSound) {
        List<String> parts = new ArrayList<>();
        for (FireworkExplosion e : explosions) parts.add(e.toString());
        Minecraft.out(String.format("[fireworks] at %.1f %.1f %.1f: %s%s", x, y, z, String.join("; ", parts),
                playSound ? " (with sound)" : ""));
    }

    /** A block the server decided on: the way server changes reach this level. */
    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        setBlock(pos, state, flags);
    }

    /** A block changed: where the renderer (and the mod's ClientLevelMixin) hears of it. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
