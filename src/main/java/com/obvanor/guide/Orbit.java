package com.obvanor.guide;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;

/**
 * The intro flythrough: the camera turns through an eighth of a circle around
 * the build, high up and centred on its front, then hands back to the camera
 * it found.
 *
 * It flies an invisible armor stand and views through it, so the player body
 * stays put and only the viewpoint moves.
 */
public final class Orbit {

    private static boolean active;
    // the invisible stand that carries the viewpoint, and the camera entity to return to
    private static Entity cam, was;
    private static boolean hudWas;
    private static double cx, cy, cz, radius, height, startAngle;
    private static int ticks;

    // length of the arc in ticks
    private static final int TICKS = 110;
    private static long startNanos;
    private static final double SWEEP = Math.PI / 4;
    private static Runnable then;

    private Orbit() {}

    static boolean active() { return active; }

    /** Begin, and call {@code after} once the flight is over. */
    static void start(Guide g, Minecraft mc, Runnable after) {
        // Nothing to fly, so the caller's next step still runs at once.
        if (active || mc.level == null || mc.player == null) { after.run(); return; }
        AABB b = g.bounds();
        cx = (b.minX + b.maxX) / 2.0;
        cz = (b.minZ + b.maxZ) / 2.0;
        // aim a little below the middle of the build
        cy = b.minY + (b.maxY - b.minY) * 0.4;
        double span = Math.max(b.maxX - b.minX, b.maxZ - b.minZ);
        // For example a 20-block-wide build gives a radius of 20 * 0.85 + 6 = 23.
        radius = span * 0.85 + 6.0;
        height = (b.maxY - b.minY) * 0.6 + 4.0;
        // start half a sweep before the front, so the arc is centred on it
        Direction f = g.turn(g.front);
        // atan2 of the front's step gives its angle in the x-z plane. For a front toward +Z that
        // is π/2, so the arc starts at π/2 - π/8.
        startAngle = Math.atan2(f.getStepZ(), f.getStepX()) - SWEEP * 0.5;

        ArmorStand stand = new ArmorStand(mc.level, cx, cy, cz);
        stand.setInvisible(true);
        cam = stand;
        ticks = 0;
        startNanos = System.nanoTime();
        place(0);
        // Old and new pose match, so the first rendered frame does not slide in from somewhere
        // else.
        cam.setOldPosAndRot();

        // remember the current camera so it can be restored afterwards
        was = mc.getCameraEntity();
        mc.setCameraEntity(cam);
        // Restored in stop(), so a HUD the player had already hidden stays hidden.
        hudWas = GorilloGuide.hudHidden();
        GorilloGuide.setHudHidden(true);

        then = after;
        active = true;
    }

    static void tick(Minecraft mc) {
        if (!active) return;
        if (mc.level == null || mc.player == null || GorilloGuide.guide == null) { stop(mc); return; }
        ticks++;
        // Old pose first, then the new one, so the render blends between ticks.
        cam.setOldPosAndRot();
        place(ticks);

        // movement, jump, attack or use keys hand control straight back to the player
        Options o = mc.options;
        // For the first 8 ticks keys are ignored, so a key already down at the start cannot end
        // the flight.
        boolean skip = ticks > 8 && (o.keyUp.isDown() || o.keyDown.isDown() || o.keyLeft.isDown()
                || o.keyRight.isDown() || o.keyJump.isDown() || o.keyAttack.isDown() || o.keyUse.isDown());
        // The flight ends on the tick count or on real time, whichever comes first.
        if (ticks >= TICKS + 2 || progress() >= 1.0 || skip) stop(mc);
    }

    /** Fraction of the arc travelled, from real time so the pace never changes
     *  with the framerate. */
    private static double progress() {
        // 110 ticks / 20 per second = 5.5 s.
        long dur = 5_500_000_000L;                   // TICKS at 20 ticks a second
        return Math.min(1.0, (System.nanoTime() - startNanos) / (double) dur);
    }

    /**
     * The camera pose for the current moment: x, y, z, yaw and pitch, or null
     * when no flight is running. Same smoothstep and sweep as {@link #place}.
     */
    public static double[] frame() {
        if (!active) return null;
        double p = progress();
        // Smoothstep: p 0.25 gives 0.156, p 0.5 gives 0.5.
        double t = p * p * (3 - 2 * p);
        double a = startAngle + t * SWEEP;
        double x = cx + Math.cos(a) * radius, z = cz + Math.sin(a) * radius, y = cy + height;
        double dx = cx - x, dz = cz - z, dy = y - cy;
        // pitch aims down at the build
        return new double[] {x, y, z,
                Math.toDegrees(Math.atan2(dz, dx)) - 90.0,
                Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)))};
    }

    private static void place(int t) {
        double f = Math.min(1.0, t / (double) TICKS);
        double e = f * f * (3 - 2 * f);             // ease in and out, no snap
        double a = startAngle + e * SWEEP;
        double x = cx + Math.cos(a) * radius, z = cz + Math.sin(a) * radius, y = cy + height;
        // setPos places the feet, so the eye height is taken off to put the eye at y.
        cam.setPos(x, y - cam.getEyeHeight(), z);
        double dx = cx - x, dz = cz - z, dy = y - cy;
        // Minecraft yaw 0 faces +Z, 90° round from the maths angle.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        cam.setYRot(yaw);
        // In Minecraft a positive pitch looks down. The camera sits above cy, so it tilts down at
        // the build.
        cam.setXRot((float) Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // carry the head turn too, so the view does not lag a tick behind
        if (cam instanceof ArmorStand st) {
            // On the first pose the old head yaw equals the new one, so the head does not swing in
            // from 0.
            st.yHeadRotO = t == 0 ? yaw : st.yHeadRot;
            st.setYHeadRot(yaw);
        }
    }

    private static void stop(Minecraft mc) {
        active = false;
        // Falls back to the player when no camera was recorded.
        mc.setCameraEntity(was != null ? was : mc.player);
        GorilloGuide.setHudHidden(hudWas);
        cam = null;
        // then is cleared before the call, so a callback that starts a new flight keeps its own
        // callback.
        Runnable r = then;
        then = null;
        if (r != null && mc.level != null) r.run();
    }
}
