// Stand-in for Minecraft's Property (net.minecraft.world.level.block.state.properties): a named block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/**
 * Equality is identity here; Minecraft's Property compares name and values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    /** values: every allowed value, the default first. */
    Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return valueClass; }

    public List<T> getPossibleValues() { return values; }

    /** The value's name in a state string. */
    public abstract String getName(T value);

    /** The value this name stands for, if any. */
    public Optional<T> getValue(String text) {
        for (T v : values) if (getName(v).equals(text)) return Optional.of(v);
        return Optional.empty();
    }

    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}"; }
}
