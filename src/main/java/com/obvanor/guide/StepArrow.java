package com.obvanor.guide;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fStack;

/**
 * The arrow that points at the next job, drawn low in the middle of the screen
 * with the distance written under it.
 *
 * Colour matches the phase: the theme accent normally, red when the target is
 * a wrong block or one in the way. Within 2.5 blocks no arrow is drawn, only
 * the text.
 */
public final class StepArrow {
  private static final int SHADOW = 0xC0000000;
  private static final int TEXT = 0xFFFFFFFF;

  /** The theme accent colour. */
  private static int accent() { return Theme.accent(); }

  private StepArrow() {}

  public static void draw(GuiGraphicsExtractor g, DeltaTracker delta) {
    Minecraft mc = Minecraft.getInstance();
    Guide guide = GorilloGuide.guide;
    // Any one of these conditions hides both the arrow and the text.
    if (guide == null || guide.placing || guide.previewing || !Settings.get().arrow || !guide.visible || guide.finished || !guide.here()
        || GorilloGuide.hudHidden() || mc.player == null || guide.target == null || GhostLabel.showing
        || GorilloGuide.ownScreenOpen()) return;

    Vec3 eye = mc.player.getEyePosition(delta.getGameTimeDeltaPartialTick(true));
    Vec3 d = guide.target.subtract(eye);
    double flat = Math.sqrt(d.x * d.x + d.z * d.z);
    // Levels are counted from the block the feet are in. A target at y 65.5 with the player at
    // 64.2 gives 65 - 64 = 1 up.
    int dy = (int) Math.round(guide.target.y - 0.5 - Math.floor(mc.player.getY()));

    int cx = g.guiWidth() / 2;
    int cy = g.guiHeight() - 100;

    String dist;
    // Close up, even a one-level difference is named.
    if (flat < 2.5) {
      dist = dy > 0 ? "Here, " + dy + " up" : dy < 0 ? "Here, " + (-dy) + " down" : "Right here";
    } else {
      // Minecraft yaw runs clockwise from +Z. Wrap so it leans the short way.
      float want = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
      float turn = Mth.wrapDegrees(want - mc.player.getYRot(delta.getGameTimeDeltaPartialTick(true)));

      Matrix3x2fStack pose = g.pose();
      pose.pushMatrix();
      pose.translate(cx, cy);
      // Screen y runs down, so a positive turn leans the upward arrow to the right.
      pose.rotate((float) Math.toRadians(turn));
      // Shadow one pixel over, then the arrow: accent colour, or red for a
      // wrong block.
      arrow(g, 1, SHADOW);
      arrow(g, 0, guide.targetIsWrong ? 0xFFFF4B4B : accent());
      pose.popMatrix();

      int n = (int) Math.round(flat);
      dist = n + (n == 1 ? " block" : " blocks")
          + (dy > 1 ? ", " + dy + " up" : dy < -1 ? ", " + (-dy) + " down" : "");
    }

    g.centeredText(mc.font, (guide.targetIsWrong ? (guide.clearing ? "In the way: " : "Wrong block: ") : "") + dist,
        cx, cy + 12, guide.targetIsWrong ? 0xFFFF6B6B : TEXT);
  }

  /**
   * The arrow, pointing up, centred on the origin, shifted by o. Point, then a
   * blunt butt. Split out so it can be drawn again one pixel over as a shadow.
   */
  private static void arrow(GuiGraphicsExtractor g, int o, int colour) {
    // Rows i = 0..5 widen by one each side, from a 1-wide tip at y -9 to 11 wide at y -4; the
    // shaft is 5 wide from -3 to 6.
    for (int i = 0; i < 6; i++) g.fill(-i + o, -9 + i + o, i + 1 + o, -8 + i + o, colour);
    g.fill(-2 + o, -3 + o, 3 + o, 6 + o, colour);
  }
}
