// Stand-in for Minecraft's RegistryAccess (net.minecraft.core): the registries a level can see.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    @SuppressWarnings("unchecked")
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) HolderLookup.Provider.super.<E>lookupOrThrow(key);
    }
}
