// Stand-in for Minecraft's EnumProperty (net.minecraft.world.level.block.state.properties): a property over enum values.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    /**
     * Same-named values pass here; Minecraft's EnumProperty throws.
     */
    private EnumProperty(String name, Class<T> type, List<T> values) { super(name, type, values); }

    /** All constants of the enum, the first constant as default. */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    /** Only these constants, the first as default. */
    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, Arrays.asList(values));
    }

    @Override public String getName(T value) { return value.getSerializedName(); }
}
