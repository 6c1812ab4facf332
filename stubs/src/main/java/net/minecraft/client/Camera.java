// Stand-in for Minecraft's Camera (net.minecraft.client): the viewpoint, placed at the camera entity's eyes each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);

    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot, xRot;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean initialized;

    public Camera() {}

    /** Follows the entity for this frame. */
    void setup(Entity entity, float partialTicks) {
        // Unlike the game's camera, this stub has no detached or third-person view: it always sits
        // at the camera entity's eyes.
        this.entity = entity;
        this.initialized = entity != null;
        if (entity != null) alignWithEntity(partialTicks);
    }

    private void alignWithEntity(float partialTicks) {
        setRotation(entity.getYRot(partialTicks), entity.getXRot());
        Vec3 eye = entity.getEyePosition(partialTicks);
        setPosition(eye.x, eye.y, eye.z);
    }

    protected void setPosition(double x, double y, double z) { position = new Vec3(x, y, z); }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, 0f);
    }

    public Vec3 position() { return position; }

    float yRot() { return yRot; }

    float xRot() { return xRot; }

    Quaternionf rotation() { return rotation; }

    Entity entity() { return entity; }

    boolean isInitialized() { return initialized; }
}
