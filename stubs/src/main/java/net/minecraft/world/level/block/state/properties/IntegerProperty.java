// Stand-in for Minecraft's IntegerProperty (net.minecraft.world.level.block.state.properties): a number property with a range.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private final int min, max;

    private IntegerProperty(String name, int min, int max) {
        super(name, Integer.class, IntStream.rangeClosed(min, max).boxed().collect(Collectors.toList()));
        this.min = min;
        this.max = max;
    }

    /**
     * No range check here; Minecraft throws if min is negative or max is not above min.
     */
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    public int min() { return min; }

    public int max() { return max; }

    @Override public String getName(Integer value) { return value.toString(); }
}
