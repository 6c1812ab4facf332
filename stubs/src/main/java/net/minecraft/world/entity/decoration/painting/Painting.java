// Stand-in for Minecraft's Painting (net.minecraft.world.entity.decoration.painting): a painting hung on a wall.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
    private Holder<PaintingVariant> variant;

    public Painting(Level level, BlockPos pos, Direction direction, Holder<PaintingVariant> variant) {
        super(level, pos, direction);
        this.variant = variant;
        recalculatePosition();
    }

    /**
     * A null variant counts as one block by one block here, and toString then shows no asset id;
     * Minecraft's Painting always holds a variant.
     */
    @Override
    protected double width() { return variant == null ? 1 : variant.value().width(); }

    @Override
    protected double height() { return variant == null ? 1 : variant.value().height(); }

    @Override
    public Entity copyInto(Level other) {
        Painting p = new Painting(other, pos, direction, variant);
        p.copyBase(this);
        return p;
    }

    @Override
    public void syncFrom(Entity other) {
        if (other instanceof Painting p) variant = p.variant;
        super.syncFrom(other);
    }

    @Override
    public String toString() {
        return super.toString() + " facing " + direction
                + (variant == null ? "" : " " + variant.value().assetId());
    }
}
