/*
 * Draws a small one-line HUD label for the ghost block under the crosshair. draw leaves showing
 * false and draws nothing while the guide is hidden, placing, previewing, finished or elsewhere,
 * or while a screen is open. Otherwise it asks GhostPick for the aimed cell. With no aim it falls
 * back to digLabel, which labels the block to break on a CLEAR step using toolFor. The label is an
 * item icon at 0.625 scale and text at 0.75 scale, centred 10 px below the screen middle. The text
 * is the block name, the describe() detail in parentheses and an inventory count coloured green or
 * red.
 */
package com.obvanor.guide;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Matrix3x2fStack;

/**
 * A little name tag under the crosshair: what you are aiming at in the world,
 * one line only - "Name (how it sits)  count".
 */
public final class GhostLabel {
    private GhostLabel() {}

    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFFB4BECC;
    private static final int GREEN = 0xFF7BD88F;
    private static final int RED = 0xFFFF7A6E;

    /** True while a label is drawn. */
    static boolean showing = false;

    public static void draw(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        Guide guide = GorilloGuide.guide;
        if (guide == null || guide.placing || guide.previewing || !guide.visible || guide.finished
            || !guide.here() || GorilloGuide.hudHidden()
            || mc.player == null || mc.level == null || mc.gui.screen() != null) { showing = false; return; }

        // showing then reflects whether the dig label drew anything.
        GhostPick.Aim aim = GhostPick.aimed(mc, guide);
        if (aim == null) { showing = digLabel(g, mc, guide); return; }   // clear-step mining label
        showing = true;

        BlockState t = aim.target();
        // Materials.itemOf may give an empty stack; the icon and count below are skipped when it
        // does.
        ItemStack icon = new ItemStack(Materials.itemOf(t));
        String name = t.getBlock().getName().getString();
        String how = describe(t);

        ItemStack made = ItemStack.EMPTY;   // what the block becomes, shown beside the tool

        // Stays null when the player has infinite materials, so no count is shown.
        String count = null;            // "x13" / "none" for ordinary blocks
        int countColour = GREY;

        // paths and farmland are made with a tool, so name the tool instead of the block
        TagKey<Item> tillTag = t.is(Blocks.DIRT_PATH) ? ItemTags.SHOVELS
            : t.is(Blocks.FARMLAND) ? ItemTags.HOES : null;
        if (tillTag != null) {
            // Identity check against the tag picked just above: SHOVELS means a path, otherwise
            // farmland.
            boolean shovel = tillTag == ItemTags.SHOVELS;
            icon = new ItemStack(shovel ? Items.IRON_SHOVEL : Items.IRON_HOE);
            made = new ItemStack(t.getBlock().asItem());   // just the path/farmland it becomes
            how = shovel ? "right-click the grass with a shovel" : "right-click the grass with a hoe";
            // dirt has to go down first, so show dirt - not a tool you cannot use yet
            if (guide.needsDirt(mc.level, aim.cell())) {
                // Air at the cell means dirt only has to be placed; otherwise the block there must
                // be broken first. Example: "place dirt here, then a shovel".
                boolean gap = mc.level.getBlockState(guide.worldPos(aim.cell())).isAir();
                icon = new ItemStack(Items.DIRT);
                how = (gap ? "place dirt here" : "break this, place dirt") + ", then "
                    + (shovel ? "a shovel" : "a hoe");
            }
            if (!mc.player.hasInfiniteMaterials()) {
                boolean got = false;
                Inventory inv = mc.player.getInventory();
                // Stops at the first stack in the tag; any shovel or hoe counts, not just iron.
                for (int i = 0; i < inv.getContainerSize() && !got; i++) got = inv.getItem(i).is(tillTag);
                count = got ? "you have one" : shovel ? "no shovel" : "no hoe";
                countColour = got ? GREEN : RED;
            }
        } else if (!mc.player.hasInfiniteMaterials() && !icon.isEmpty()) {
            int have = 0;
            Inventory inv = mc.player.getInventory();
            // Sums every stack of the same item, so stacks of 64 and 13 show "x77".
            for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(icon.getItem())) have += inv.getItem(i).getCount();
            count = have > 0 ? "x" + have : "none";
            countColour = have > 0 ? GREEN : RED;
        }

        Font font = mc.font;
        float scale = 0.75f;
        String text = name + (how != null ? " (" + how + ")" : "");
        // Widths are measured unscaled here and scaled at the next step. For example 100 + 20
        // gives 120, which becomes 90 at 0.75; with one 12 px icon the label is 102 wide and
        // starts 51 left of centre.
        int textW = font.width(text) + (count != null ? font.width("  " + count) : 0);
        // Space for one icon, or for two when the made block sits beside the tool.
        int iconW = icon.isEmpty() ? 0 : (made.isEmpty() ? 12 : 23);
        float w = iconW + textW * scale;
        float x = g.guiWidth() / 2f - w / 2f;
        float y = g.guiHeight() / 2f + 10f;     // just under the crosshair

        Matrix3x2fStack pose = g.pose();
        if (!icon.isEmpty()) {
            pose.pushMatrix();
            // The 16 px item drawn at 0.625 is 10 px high; it is raised 2 px to line up with the
            // smaller text.
            pose.translate(x, y - 2);
            pose.scale(0.625f, 0.625f);
            g.item(icon, 0, 0);
            if (!made.isEmpty()) g.item(made, 17, 0);   // and what it becomes
            pose.popMatrix();
        }
        pose.pushMatrix();
        pose.translate(x + iconW, y);
        pose.scale(scale, scale);
        g.text(font, name, 0, 0, WHITE, true);
        // Offsets stay in unscaled font units because they are used inside the scaled pose.
        int tx = font.width(name);
        if (how != null) { g.text(font, " (" + how + ")", tx, 0, GREY, true); tx += font.width(" (" + how + ")"); }
        if (count != null) g.text(font, "  " + count, tx, 0, countColour, true);
        pose.popMatrix();
    }

    /**
     * The right tool for this block by its mineable tag, or the fallback.
     */
    static Item toolFor(BlockState s, Item fallback) {
        // Checked in this order, so a block in several mineable tags gets the earliest tool
        // listed.
        return s.is(BlockTags.MINEABLE_WITH_PICKAXE) ? Items.IRON_PICKAXE
            : s.is(BlockTags.MINEABLE_WITH_AXE) ? Items.IRON_AXE
            : s.is(BlockTags.MINEABLE_WITH_SHOVEL) ? Items.IRON_SHOVEL
            : s.is(BlockTags.MINEABLE_WITH_HOE) ? Items.IRON_HOE : fallback;
    }

    /** A clearing step (no ghost): name the block you are looking at and the tool for it. */
    private static boolean digLabel(GuiGraphicsExtractor g, Minecraft mc, Guide guide) {
        Guide.Step s = guide.step();
        // Only CLEAR steps, and only when the crosshair is on a block.
        if (s == null || s.kind != Guide.Kind.CLEAR || !(mc.hitResult instanceof BlockHitResult bh)
            || bh.getType() != HitResult.Type.BLOCK) return false;
        BlockPos hit = bh.getBlockPos();
        boolean mine = false;
        // Only a cell of this step, and only one not yet done, earns a label; the first cell
        // matching the hit decides.
        for (int[] c : s.cells) if (guide.worldPos(c).equals(hit)) { mine = !guide.cellDone(mc.level, s, c); break; }
        if (!mine) return false;

        BlockState t = mc.level.getBlockState(hit);
        ItemStack icon = new ItemStack(toolFor(t, Items.IRON_SHOVEL));
        Item tool = icon.getItem();
        // A pickaxe block reads "Mine" and an axe block "Chop"; shovel, hoe and fallback blocks
        // all read "Dig".
        String verb = tool == Items.IRON_PICKAXE ? "Mine" : tool == Items.IRON_AXE ? "Chop" : "Dig";
        String what = " (" + t.getBlock().getName().getString() + ")";

        Font font = mc.font;
        float scale = 0.75f;
        float w = 12 + (font.width(verb) + font.width(what)) * scale;
        float x = g.guiWidth() / 2f - w / 2f;
        float y = g.guiHeight() / 2f + 10f;     // under the crosshair

        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x, y - 2);
        pose.scale(0.625f, 0.625f);
        g.item(icon, 0, 0);
        pose.popMatrix();
        pose.pushMatrix();
        pose.translate(x + 12, y);
        pose.scale(scale, scale);
        g.text(font, verb, 0, 0, WHITE, true);
        g.text(font, what, font.width(verb), 0, GREY, true);
        pose.popMatrix();
        // Returned to draw, which stores it in showing.
        return true;
    }

    /** The one detail that matters - which way it sits, and water - or null. */
    static String describe(BlockState t) {
        List<String> bits = new ArrayList<>();
        Block b = t.getBlock();
        if (b instanceof SlabBlock) {
            SlabType type = t.getValue(SlabBlock.TYPE);
            bits.add(type == SlabType.TOP ? "top half"
                : type == SlabType.BOTTOM ? "bottom half" : "double");
        } else if (b instanceof StairBlock && t.getValue(StairBlock.HALF) == Half.TOP) {
            // Only upside-down stairs get a detail; bottom-half stairs return no orientation text.
            bits.add("upside down");
        } else if (b instanceof TrapDoorBlock) {
            bits.add(t.getValue(TrapDoorBlock.HALF) == Half.TOP ? "top" : "bottom");
        } else if (b instanceof RotatedPillarBlock && t.getValue(RotatedPillarBlock.AXIS) != Direction.Axis.Y) {
            // whether it is lying along your facing or across it
            LocalPlayer player = Minecraft.getInstance().player;
            // A player facing north (Z axis) at a log with AXIS=z sees "lying away from you";
            // facing east, the same log reads "lying across". Upright logs take no branch.
            boolean along = player != null
                && player.getDirection().getAxis() == t.getValue(RotatedPillarBlock.AXIS);
            bits.add(along ? "lying away from you" : "lying across");
        }
        // Added after any orientation, so a waterlogged top slab reads "top half, in water".
        if (t.hasProperty(BlockStateProperties.WATERLOGGED) && t.getValue(BlockStateProperties.WATERLOGGED))
            bits.add("in water");
        // Null when there is no detail, so draw leaves out the parentheses.
        return bits.isEmpty() ? null : String.join(", ", bits);
    }
}
