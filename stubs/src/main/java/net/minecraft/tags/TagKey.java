// Stand-in for Minecraft's TagKey (net.minecraft.tags): a named group of registry entries, decided here by id rules.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(Identifier id) {
        return id != null && id.getNamespace().equals("minecraft") && TagRules.test(location.getPath(), id.getPath());
    }

    @Override public String toString() { return "TagKey[" + registry.identifier() + " / " + location + "]"; }
}
