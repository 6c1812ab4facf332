// Stand-in for Minecraft's ServerboundMovePlayerPacket (net.minecraft.network.protocol.game): the player's move/turn.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Only the Rot and PosRot kinds exist here. The game also has Pos and StatusOnly, and keeps these
 * fields protected behind getters that take a fallback value.
 */
public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    public final double x, y, z;
    public final float yRot, xRot;
    public final boolean onGround, horizontalCollision, hasPos, hasRot;

    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot,
                                          boolean onGround, boolean horizontalCollision,
                                          boolean hasPos, boolean hasRot) {
        this.x = x; this.y = y; this.z = z;
        this.yRot = yRot; this.xRot = xRot;
        this.onGround = onGround; this.horizontalCollision = horizontalCollision;
        this.hasPos = hasPos; this.hasRot = hasRot;
    }

    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(float yRot, float xRot, boolean onGround, boolean horizontalCollision) {
            super(0, 0, 0, yRot, xRot, onGround, horizontalCollision, false, true);
        }
    }

    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround,
                      boolean horizontalCollision) {
            super(x, y, z, yRot, xRot, onGround, horizontalCollision, true, true);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (hasPos ? " " + x + " " + y + " " + z : "")
                + (hasRot ? " yaw " + yRot + " pitch " + xRot : "");
    }
}
