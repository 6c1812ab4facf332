/*
 * Draws translucent ghost previews of the current guide step. The entry point is render, which
 * returns early unless the guide is visible, active and here. It then updates the shared GhostMode
 * opacity, wraps the queue in a GhostCollector and sets GhostMode.active. Next it either submits
 * one entity ghost for ENTITY steps or submits a block-entity ghost for each unfinished
 * EntityBlock cell of a PLACE step. A finally block clears active again. Entity ghosts are built
 * once by makeEntity and cached on the step, while block entities are created anew for each cell
 * on each call. floatingTools draws opaque items by saving, clearing and restoring the same active
 * flag.
 */
package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Renders translucent ghosts of things a step puts in the world that are not
 * plain blocks: block-entity blocks (chests, furnaces, barrels...) and entity
 * steps (item frames, paintings).
 */
public final class GhostEntities {

    /**
     * Once set this is never reset, so only the first failure of any step is printed; later
     * failures are silent.
     */
    private static boolean warned = false;     // one console line if a ghost call fails
    /**
     * Compared by identity in render: only the most recently failed step object is remembered, so
     * an earlier failed step gets its ghosts tried again once it is no longer the last failure.
     */
    private static Guide.Step failedStep;      // that step's ghosts are skipped quietly

    private GhostEntities() {}

    /**
     * Decremented by each makeEntity call, so successive ghosts get -1000000, -1000001 and so on.
     */
    private static int nextGhostId = -1000000;  // ids no real entity uses

    /** Submits the ghosts for the current step's block entities or entity. */
    public static void render(PoseStack ps, SubmitNodeCollector queue, CameraRenderState camState) {
        Guide g = GorilloGuide.guide;
        Minecraft mc = Minecraft.getInstance();
        // Boolean.getBoolean reads a JVM system property, so starting with -Dobvanor.nobe=true
        // switches these ghosts off entirely.
        if (g == null || !g.visible || g.finished || g.placing || g.previewing
            || mc.level == null || !g.here() || Boolean.getBoolean("obvanor.nobe")) return;
        Guide.Step s = g.step();
        if (s == null || s == failedStep
            || g.clearing || Orbit.active()) return;

        // World positions are translated by minus this camera position, because the pose stack
        // here is camera-relative.
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

        // The returned value is ignored; the recomputed GhostMode.alpha is read from the static
        // field while the ghosts are submitted.
        GhostMode.update(g);
        GhostCollector out = new GhostCollector(queue);
        // With -Dobvanor.noswap=true the flag stays false for this pass, even though the collector
        // wrapper is still used.
        GhostMode.active = !Boolean.getBoolean("obvanor.noswap");
        try {
            if (s.kind == Guide.Kind.ENTITY) {
                // Entity steps are judged by their first cell only; once it is done, no ghost is
                // drawn.
                if (!g.cellDone(mc.level, s, s.cells[0])) entity(g, s, mc, ps, out, camState, cam, partial);
                // Returning inside try still runs the finally below, so active is reset on this
                // path too.
                return;
            }
            if (s.kind != Guide.Kind.PLACE) return;
            // tilling and path steps get no block-entity ghosts
            if ("till".equals(s.beat) || "path".equals(s.beat)) return;
            for (int[] c : s.cells) {
                BlockState t = g.target(c);
                if (t == null || !(t.getBlock() instanceof EntityBlock eb)) continue;
                // Finished cells and cells reported as wrong get no ghost, leaving only
                // unfinished, unblocked spots.
                if (g.cellDone(mc.level, s, c) || g.cellWrong(mc.level, s, c)) continue;
                // signAt may give null for cells without authored text; blockEntity then leaves
                // the sign blank.
                blockEntity(eb, t, g.worldPos(c), mc, ps, out, camState, cam, partial, g.signAt(c));
            }
        } catch (RuntimeException e) {
            // one block-entity type that will not extract must not kill the frame;
            // skip this step's ghosts and say so once
            failedStep = s;
            // Recording the step first means the next call skips it at the s == failedStep check
            // instead of failing again each frame.
            if (!warned) { warned = true; System.out.println("[ObvaNor] ghost render failed: " + e); e.printStackTrace(); }
        } finally {
            // Cleared whether the pass finished, returned early or threw, so nothing submitted
            // after this pass is taken for a ghost.
            GhostMode.active = false;
        }
    }

    /** Authored sign text for one side: up to four lines, a dye colour and glow. */
    private static SignText text(JsonObject side) {
        List<Component> msgs = new ArrayList<>();
        JsonArray lines = side.has("lines") ? side.getAsJsonArray("lines") : new JsonArray();
        // Always exactly four lines: missing entries become empty, and entries past the fourth are
        // ignored. For example ["Hi"] gives "Hi", "", "", "".
        for (int i = 0; i < 4; i++) msgs.add(Component.literal(i < lines.size() ? lines.get(i).getAsString() : ""));
        // An unknown colour name falls back to BLACK through byName's default, as does a missing
        // key.
        DyeColor colour = side.has("color")
            ? DyeColor.byName(side.get("color").getAsString(), DyeColor.BLACK)
            : DyeColor.BLACK;
        // The same list is passed as both the plain and the filtered messages. Glow is on only
        // when the key is present and true.
        return new SignText(
            msgs, msgs, colour, side.has("glow") && side.get("glow").getAsBoolean());
    }

    /**
     * A floating tool over each unfinished cell: an idle spin with a gentle bob.
     */
    private static void floatingTools(Guide g, Guide.Step s, Minecraft mc, PoseStack ps,
                                      SubmitNodeCollector queue, Vec3 cam) {
        // The caller's flag is saved and restored in finally, so a ghost pass that calls this
        // resumes translucent afterwards.
        boolean was = GhostMode.active; GhostMode.active = false;   // a normal opaque item
        try {
            ItemStack tool = new ItemStack(
                "till".equals(s.beat) ? Items.IRON_HOE : Items.IRON_SHOVEL);
            ItemStackRenderState state = new ItemStackRenderState();
            // The model is resolved once and the same render state is submitted for every cell.
            mc.getItemModelResolver().updateForTopItem(state, tool,
                ItemDisplayContext.GROUND, mc.level, null, 0);

            double t = System.currentTimeMillis() / 1000.0;
            int n = 0;                                  // cap, so a big first row cannot spam
            for (int[] c : s.cells) {
                if (g.cellDone(mc.level, s, c)) continue;
                // Done cells are skipped before counting, so the cap is 48 unfinished cells; the
                // 49th ends the loop.
                if (++n > 48) break;
                BlockPos p = g.worldPos(c);
                // Neighbours get different phases: a cell at x=10, z=4 gives 7 + 1.8 = 8.8, so the
                // bob and spin are offset along a row.
                double phase = p.getX() * 0.7 + p.getZ() * 0.45;    // de-sync the row
                ps.pushPose();
                // The tool is centred on the cell, 1.3 blocks up, and bobs 0.07 above and below
                // that height.
                ps.translate(p.getX() + 0.5 - cam.x, p.getY() + 1.3
                    + Math.sin(t * 2.2 + phase) * 0.07 - cam.y, p.getZ() + 0.5 - cam.z);
                // Spins 50 degrees a second, with the phase adding a fixed angle (phase × 40) for
                // each cell.
                ps.rotate(Axis.YP.rotationDegrees((float) ((t * 50 + phase * 40) % 360)));
                ps.scale(1.4f, 1.4f, 1.4f);
                state.submit(ps, queue, 15728880,   // full bright
                    OverlayTexture.NO_OVERLAY, 0);
                ps.popPose();
            }
        } finally { GhostMode.active = was; }
    }

    private static void blockEntity(EntityBlock eb, BlockState t, BlockPos p, Minecraft mc,
            PoseStack ps, GhostCollector out, CameraRenderState camState, Vec3 cam,
            float partial, JsonObject signText) {
        // A throwaway block entity at the target position and state; it is not placed in the level
        // here, only given the level so renderers that read it can work.
        BlockEntity be = eb.newBlockEntity(p, t);
        if (be == null) return;
        be.setLevel(mc.level);
        // signs show the authored words, so you copy the text, not just the spot
        if (be instanceof SignBlockEntity sign && signText != null) {
            // Front and back are set independently, so a side without authored text keeps its
            // default.
            if (signText.has("front")) sign.setText(text(signText.getAsJsonObject("front")),
                SignTextSlot.FRONT);
            if (signText.has("back")) sign.setText(text(signText.getAsJsonObject("back")),
                SignTextSlot.BACK);
        }
        BlockEntityRenderer renderer = mc.getBlockEntityRenderDispatcher().getRenderer(be);
        // Block entity types without a renderer draw no ghost.
        if (renderer == null) return;
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(be, state, partial, cam, null);
        // Set after extraction so it overrides whatever light extraction computed.
        state.lightCoords = 15728880;   // full bright; opacity carries the ghostness

        ps.pushPose();
        // Renderers draw in block-local space, so the origin is moved to the block's corner
        // relative to the camera.
        ps.translate(p.getX() - cam.x, p.getY() - cam.y, p.getZ() - cam.z);
        renderer.submit(state, ps, out, camState);
        ps.popPose();
    }

    private static void entity(Guide g, Guide.Step s, Minecraft mc, PoseStack ps,
            GhostCollector out, CameraRenderState camState, Vec3 cam, float partial) {
        // Built lazily and cached on the step; if makeEntity returns null the field stays null and
        // building is retried on the next call.
        if (s.ghost == null) s.ghost = makeEntity(g, s, mc);
        Entity e = s.ghost;
        if (e == null) return;

        // Light is overridden after extraction for the same reason as for block entities.
        EntityRenderState state = mc.getEntityRenderDispatcher().extractEntity(e, partial);
        state.lightCoords = 15728880;  // full bright; opacity carries the ghostness
        mc.getEntityRenderDispatcher().submit(state, camState,
            e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z, ps, out);
    }

    /** Build a client-only entity parked at its target, or null if it cannot be. */
    private static Entity makeEntity(Guide g, Guide.Step s, Minecraft mc) {
        JsonObject f = s.entity;
        // Without an "x" key no ghost can be placed. The coordinates pass through worldPos like a
        // cell, with 0 as the fourth element.
        if (f == null || !f.has("x")) return null;
        BlockPos p = g.worldPos(new int[]{ f.get("x").getAsInt(), f.get("y").getAsInt(),
            f.get("z").getAsInt(), 0 });
        // byName gives null for an unrecognised name, which falls back to south; the guide's turn
        // then rotates the facing.
        Direction facing = Direction.byName(f.has("facing") ? f.get("facing").getAsString() : "south");
        if (facing == null) facing = Direction.SOUTH;
        facing = g.turn(facing);

        Entity e;
        String type = f.has("type") ? f.get("type").getAsString() : "";
        // Matched by suffix, so "painting" and "minecraft:painting" both select a painting; any
        // other type becomes an item frame.
        if (type.endsWith("painting")) {
            String variant = f.has("variant") ? f.get("variant").getAsString() : "";
            Optional<Holder.Reference<PaintingVariant>> holder = mc.level.registryAccess()
                .lookupOrThrow(Registries.PAINTING_VARIANT)
                .get(ResourceKey.create(Registries.PAINTING_VARIANT,
                    Identifier.parse(variant.isEmpty() ? "minecraft:kebab" : variant)));
            if (holder.isEmpty()) return null;
            e = new Painting(mc.level, p, facing, holder.get());
        } else {
            ItemFrame frame = type.endsWith("glow_item_frame")
                ? new GlowItemFrame(mc.level, p, facing)
                : new ItemFrame(mc.level, p, facing);
            // frame-item steps show the item that goes in the frame
            if ("frameitem".equals(s.beat) && f.has("item")) {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(f.get("item").getAsString()));
                frame.setItem(new ItemStack(item), false);
            }
            e = frame;
        }
        e.setId(nextGhostId--);         // a unique negative id per ghost
        // Copies the current position and rotation into the "old" values, so interpolation with
        // the partial tick does not blend from a stale position.
        e.setOldPosAndRot();
        return e;
    }
}
