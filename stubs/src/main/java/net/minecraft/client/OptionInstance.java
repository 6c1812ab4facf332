// Stand-in for Minecraft's OptionInstance (net.minecraft.client): one checked option value.
package net.minecraft.client;

import java.util.function.Predicate;

public final class OptionInstance<T> {
    private final String caption;
    private final T initialValue;
    private final Predicate<T> valid;
    private T value;

    OptionInstance(String caption, T initialValue, Predicate<T> valid) {
        this.caption = caption;
        this.initialValue = initialValue;
        this.valid = valid;
        this.value = initialValue;
    }

    public T get() { return value; }

    /** Sets the value; an illegal value puts the option back to its initial value. */
    public void set(T value) {
        if (value != null && valid.test(value)) {
            this.value = value;
        } else {
            Minecraft.out("[error] Illegal option value " + value + " for " + caption);
            this.value = initialValue;
        }
    }

    String caption() { return caption; }

    @Override public String toString() { return caption + "=" + value; }
}
