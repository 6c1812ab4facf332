// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): an entity with a head and hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;

    protected LivingEntity(Level level) {
        super(level);
    }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yHeadRotO = yHeadRot;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    /**
     * Always empty here, unlike Minecraft, which returns the item in that hand's equipment slot.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }

    public boolean hasInfiniteMaterials() { return false; }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    @Override
    public void tick() {
        super.tick();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    @Override
    public void syncFrom(Entity other) {
        super.syncFrom(other);
        if (other instanceof LivingEntity l) yHeadRot = l.yHeadRot;
    }
}
