package com.obvanor.guide;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Picks the block of the pending ghost in your crosshair, so a far-away ghost can't take over the block you pointed at.
 */
public final class GhostPick {

    private GhostPick() {}

    /**
     * cell is the step's own cell coordinates, pos is its world position, and target is the state
     * to place there.
     */
    public record Aim(Guide.Step step, int[] cell, BlockPos pos, BlockState target) {}

    /** The pending-ghost cell the crosshair is on, or null. */
    public static Aim aimed(Minecraft mc, Guide g) {
        Guide.Step step = g.step();
        // Only PLACE and SCAFFOLD steps have ghosts to pick, and nothing is picked while the guide
        // is clearing.
        if (step == null || g.clearing
            || (step.kind != Guide.Kind.PLACE && step.kind != Guide.Kind.SCAFFOLD)) {
            return null;
        }

        Vec3 from = mc.player.getEyePosition();
        double reach = mc.player.blockInteractionRange();
        Vec3 to = from.add(mc.player.getViewVector(1f).scale(reach));
        // Squared distance from the eye to what the crosshair really hits. A miss gives MAX_VALUE,
        // so any ghost within reach can win.
        double real = mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS
            ? mc.hitResult.getLocation().distanceToSqr(from) : Double.MAX_VALUE;

        Aim best = null;
        // A ghost has to be nearer than the real hit, so a ghost behind a wall never takes over
        // the block in front of it.
        double bestD = real;
        BlockPos realPos = mc.hitResult instanceof BlockHitResult bh
            && bh.getType() == HitResult.Type.BLOCK ? bh.getBlockPos() : null;
        for (int[] c : step.cells) {
            if (g.cellDone(mc.level, step, c)) {
                continue;
            }
            BlockState t = g.target(c);
            if (t == null || t.isAir()) {
                continue;
            }
            BlockPos p = g.worldPos(c);
            // clip finds no entry point when the ray starts inside the box, so such a cell is
            // skipped first.
            if (new net.minecraft.world.phys.AABB(p).contains(from)) {
                continue; // the eye is inside this cell, so it can't be aimed at
            }
            Optional<Vec3> hit = new net.minecraft.world.phys.AABB(p).clip(from, to);
            if (hit.isEmpty()) {
                continue;
            }
            double d = hit.get().distanceToSqr(from);
            // The second test lets a ghost on the very block the crosshair hits win even at the
            // same distance. Math.min keeps bestD from growing, so a later ghost still has to be
            // nearer.
            if (d < bestD || (best == null && p.equals(realPos))) {
                bestD = Math.min(d, bestD);
                best = new Aim(step, c, p, t);
            }
        }
        return best;
    }

    /** Pick the ghost the crosshair is on. */
    public static boolean tryPick() {
        Minecraft mc = Minecraft.getInstance();
        Guide g = GorilloGuide.guide;
        if (g == null || !g.visible || mc.player == null || mc.level == null || mc.gameMode == null) {
            return false;
        }
        Aim aim = aimed(mc, g);
        if (aim == null) {
            return false;
        }

        BlockState target = aim.target();
        // Path and farmland are made with a tool and liquids come from a bucket, so the block's
        // own item is not the one to hold.
        ItemStack stack = target.is(Blocks.DIRT_PATH) ? new ItemStack(Items.IRON_SHOVEL)
            : target.is(Blocks.FARMLAND) ? new ItemStack(Items.IRON_HOE)
            : target.is(Blocks.WATER) ? new ItemStack(Items.WATER_BUCKET)
            : target.is(Blocks.LAVA) ? new ItemStack(Items.LAVA_BUCKET)
            : aim.step().kind == Guide.Kind.SCAFFOLD
                ? new ItemStack(Items.DIRT) // scaffolding is placed as dirt, not as the target block
            : new ItemStack(target.getBlock().asItem());
        // A block with no item gives an empty stack, and then there is nothing to hold.
        if (stack.isEmpty()) {
            return false;
        }
        hold(mc, stack);
        return true;
    }

    /** Hold the stack. In creative it is put into the hotbar even when it isn't in the inventory. */
    public static boolean hold(Minecraft mc, ItemStack stack) {
        Inventory inv = mc.player.getInventory();

        // Already holding it in the hand? Done.
        if (mc.player.getMainHandItem().is(stack.getItem())) {
            return true;
        }

        if (!mc.player.hasInfiniteMaterials()) {
            return survivalPick(mc, inv, stack);
        }

        int found = inv.findSlotMatchingItem(stack);
        if (Inventory.isHotbarSlot(found)) {
            inv.setSelectedSlot(found);
        } else {
            // Add it to the hotbar client-side, then send creative item packets for the selected slot
            // and for the free slot the previous item may have moved to.
            int free = inv.getFreeSlot();
            inv.addAndPickItem(stack);
            int sel = inv.getSelectedSlot();
            mc.gameMode.handleCreativeModeItemAdd(inv.getItem(sel), InventoryMenu.USE_ROW_SLOT_START + sel);
            if (free >= 0 && free != sel) {
                // Hotbar slots 0 to 8 sit in the menu's use row. Main slots 9 to 35 keep the same
                // index in the inventory menu.
                mc.gameMode.handleCreativeModeItemAdd(inv.getItem(free), free < 9 ? InventoryMenu.USE_ROW_SLOT_START + free : free);
            }
        }
        return true;
    }

    /** Survival: the block comes out of your own inventory, swapped into the hotbar if needed. */
    private static boolean survivalPick(Minecraft mc, Inventory inv, ItemStack want) {
        int found = -1;
        // Only the hotbar and main slots are searched. A hotbar match ends the loop, otherwise the
        // first main-inventory match is kept.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (inv.getItem(i).is(want.getItem())) {
                if (Inventory.isHotbarSlot(i)) {
                    found = i;
                    break;
                } else if (found < 0) {
                    found = i;
                }
            }
        }
        if (found < 0) {
            // Shown above the hotbar, not in chat.
            mc.gui.hud.setOverlayMessage(Component.literal("You don't have any ")
                .append(want.getHoverName()), false);
            return false;
        }
        if (Inventory.isHotbarSlot(found)) {
            inv.setSelectedSlot(found);
            return true;
        }
        // Swap it from the main inventory into a suitable hotbar slot.
        int hotbar = inv.getSuitableHotbarSlot();
        // For main slots the menu slot equals the inventory index, and the button is the hotbar
        // slot to swap with.
        mc.gameMode.handleContainerInput(mc.player.inventoryMenu.containerId, found, hotbar,
            ContainerInput.SWAP, mc.player);
        inv.setSelectedSlot(hotbar);
        return true;
    }
}
