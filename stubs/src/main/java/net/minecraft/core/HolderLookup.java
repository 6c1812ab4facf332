// Stand-in for Minecraft's HolderLookup (net.minecraft.core): looks registry entries up by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {

    interface RegistryLookup<T> extends HolderLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);

        default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
            return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
        }
    }

    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> r = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return (RegistryLookup<T>) r;
        }
    }
}
