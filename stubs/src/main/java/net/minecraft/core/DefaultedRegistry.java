// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.core): a registry answering a default value for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> extends Registry<T> {
    Identifier getDefaultKey();
}
