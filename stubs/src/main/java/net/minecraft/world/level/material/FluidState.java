// Stand-in for Minecraft's FluidState (net.minecraft.world.level.material): the water or lava in a block, or none.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty", 0);

    private final String fluid;
    private final int amount;

    /** fluid: "water", "lava" or "empty"; amount 8 is a source. */
    public FluidState(String fluid, int amount) {
        this.fluid = fluid;
        this.amount = fluid.equals("empty") ? 0 : Math.max(1, Math.min(8, amount));
    }

    public boolean isEmpty() { return amount == 0; }

    public boolean isSource() { return amount == 8; }

    public String fluid() { return fluid; }

    @Override public String toString() { return isEmpty() ? "empty" : "minecraft:" + (isSource() ? "" : "flowing_") + fluid + "[amount=" + amount + "]"; }
}
