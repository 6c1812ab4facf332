// Stand-in for Minecraft's Registry (net.minecraft.core): ids to values and back.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    Identifier getKey(T value);

    T getValue(Identifier id);

    Optional<T> getOptional(Identifier id);
}
