// Stand-in for Minecraft's CameraRenderState (net.minecraft.client.renderer.state.level): the camera as extracted for a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos = new Vec3(0, 0, 0);
    public final Quaternionf orientation = new Quaternionf();
}
