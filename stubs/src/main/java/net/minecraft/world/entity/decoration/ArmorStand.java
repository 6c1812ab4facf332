// Stand-in for Minecraft's ArmorStand (net.minecraft.world.entity.decoration): a standing dummy entity.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    @Override
    public float getBbWidth() { return 0.5f; }

    @Override
    public float getBbHeight() { return 1.975f; }

    @Override
    public float getEyeHeight() { return 1.7775f; }

    @Override
    public Entity copyInto(Level other) {
        ArmorStand a = new ArmorStand(other, getX(), getY(), getZ());
        a.copyBase(this);
        return a;
    }
}
