package com.obvanor.guide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * Village display + HUD.
 *
 * <p>Each plot is drawn as an outline whose color says where it stands: white-ish for not yet
 * built, green for built, the accent color while placing the village. The plot under your
 * crosshair is highlighted with a thicker accent outline and is what the next keypress builds.
 *
 * <p>Paths draw as cubes within 48 blocks of the player, capped at 3000 cubes.
 */
public final class VillageView {

    /**
     * Colors are ARGB, with alpha in the top byte, so all three draw see-through.
     */
    private static final int BUILT = 0x80_05_D2_7A;
    private static final int PLOT = 0x90_FF_FF_FF;
    private static final int PATH = 0x70_A0_7A_4A;

    private VillageView() {}

    /**
     * Does nothing unless there is an active village, a level and a player.
     */
    public static void render(PoseStack ps, Function<RenderType, VertexConsumer> buffers) {
        var village = Village.active;
        var mc = Minecraft.getInstance();
        if (village == null || mc.level == null || mc.player == null) {
            return;
        }
        var cameraPos = mc.gameRenderer.mainCamera().position();

        // Paths: one cube per path block near the player, up to the cap.
        VertexConsumer quads = buffers.apply(RenderTypes.debugQuads());
        int drawn = 0;
        for (int[] path : village.paths) {
            BlockPos at = village.pathAt(path);
            // The range is a square on X and Z, 48 blocks per axis, and height is ignored.
            if (Math.abs(at.getX() - mc.player.getX()) > 48
                    || Math.abs(at.getZ() - mc.player.getZ()) > 48) {
                continue; // only draw paths close to the player
            }
            // Counting before drawing gives exactly 3000 cubes. Later paths in the list are then
            // skipped, even near ones.
            if (++drawn > 3000) {
                break;
            }
            GhostRenderer.box(ps, quads, cameraPos, at, PATH, true);
        }

        // Plots: open, built, or being placed. The aimed one gets the accent color and a
        // thicker outline.
        VertexConsumer lines = buffers.apply(RenderTypes.lines());
        // -1 matches no index, so no plot is highlighted while placing or while a guide runs.
        int aimed = village.placing || GorilloGuide.guide != null ? -1 : village.aimed(mc);
        for (int i = 0; i < village.items.size(); i++) {
            if (i == village.building && GorilloGuide.guide != null) {
                continue; // skip the plot the active guide is building
            }
            AABB b = village.box(village.items.get(i));
            // The aimed plot wins, then built, then the placing color, then the default.
            int color = i == aimed
                    ? Theme.accent()
                    : village.built.contains(i)
                            ? BUILT
                            : village.placing ? Theme.accent(0xC0) : PLOT;
            // The shape is made at the origin with the box's size, then moved relative to the
            // camera. It is drawn one block above the box's minY.
            GhostRenderer.shapeOutline(
                    ps,
                    lines,
                    Shapes.create(0, 0, 0, b.getXsize(), b.getYsize(), b.getZsize()),
                    b.minX - cameraPos.x,
                    b.minY + 1 - cameraPos.y,
                    b.minZ - cameraPos.z,
                    color,
                    i == aimed ? 3f : 1.5f);
        }
    }

    public static void hud(GuiGraphicsExtractor g, DeltaTracker delta) {
        var village = Village.active;
        var mc = Minecraft.getInstance();
        if (village == null
                || mc.player == null
                || GorilloGuide.hudHidden()
                || GorilloGuide.guide != null
                || GorilloGuide.ownScreenOpen()) {
            return;
        }
        var font = mc.font;
        String move = GorilloGuide.moveKey();
        String cancel = GorilloGuide.cancelKey();
        // A running guide already returned above, so only placing rules out aiming here.
        int aimed = village.placing ? -1 : village.aimed(mc);

        String title = village.name;
        String l1 = village.placing
                ? "Aim where the middle goes"
                : village.built.size() + " of " + village.items.size() + " built";
        String l2 = village.placing
                ? move + ": put it down   \u2191: turn   " + cancel + ": cancel"
                : aimed >= 0
                        ? move + ": build " + village.items.get(aimed).name()
                        : "Look at a plot to build it";

        int pad = 6;
        int x = 6;
        int y = 6;
        // At least 160 wide. Otherwise it is the widest line plus padding on both sides plus 4,
        // e.g. 200 gives 216.
        int w = Math.max(
                160, Math.max(font.width(title), Math.max(font.width(l1), font.width(l2))) + pad * 2 + 4);
        int h = pad * 2 + 33;
        g.fill(x, y, x + w, y + h, 0xC0_10_14_18);
        // A 2-pixel accent bar, which is why the text starts at pad + 2.
        g.fill(x, y, x + 2, y + h, Theme.accent());
        g.text(font, title, x + pad + 2, y + pad, Theme.accent(), true);
        g.text(font, l1, x + pad + 2, y + pad + 12, 0xFF_FF_FF_FF, false);
        g.text(font, l2, x + pad + 2, y + pad + 23, 0xFF_9A_A6_B8, false);

        // Name the aimed plot just below the crosshair.
        if (aimed >= 0) {
            String n = village.items.get(aimed).name();
            g.centeredText(font, n, g.guiWidth() / 2, g.guiHeight() / 2 + 10, 0xFF_FF_FF_FF);
        }
    }
}
