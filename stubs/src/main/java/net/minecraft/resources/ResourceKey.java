// Stand-in for Minecraft's ResourceKey (net.minecraft.resources): an id inside a named registry.
package net.minecraft.resources;

import java.util.Objects;
import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier registry, location;

    private ResourceKey(Identifier registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // Keys are not interned here, so only equals matches them, while Minecraft interns keys,
        // so == works there too.
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }

    public Identifier identifier() { return location; }

    public Identifier registry() { return registry; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override public int hashCode() { return Objects.hash(registry, location); }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
