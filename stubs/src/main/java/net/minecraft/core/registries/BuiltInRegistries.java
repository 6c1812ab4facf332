// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the game's fixed registries.
package net.minecraft.core.registries;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only block, item, painting variant, world preset and sound event registries exist here, and
 * their values are looked up or made on demand. Painting variants and world presets, which
 * Minecraft loads from data packs, are fixed name lists here, and no registry is built or frozen
 * at bootstrap as in Minecraft.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final DefaultedRegistry<Block> BLOCK = new Defaulted<>(Registries.BLOCK, Blocks::byId, Block::getId);
    public static final DefaultedRegistry<Item> ITEM = new Defaulted<>(Registries.ITEM, Items::byId, BuiltInRegistries::itemKey);
    public static final Registry<Registry<?>> REGISTRY = registries();

    private static Registry<Registry<?>> registries() {
        Map<Identifier, Registry<?>> all = new HashMap<>();
        all.put(Registries.BLOCK.identifier(), BLOCK);
        all.put(Registries.ITEM.identifier(), ITEM);
        all.put(Registries.PAINTING_VARIANT.identifier(), new Plain<>(Registries.PAINTING_VARIANT,
            "net.minecraft.world.entity.decoration.painting.PaintingVariant", Set.of("kebab", "aztec", "alban", "aztec2", "bomb",
            "plant", "wasteland", "pool", "courbet", "sea", "sunset", "creebet", "wanderer", "graham", "match", "bust", "stage",
            "void", "skull_and_roses", "wither", "fighters", "pointer", "pigscene", "burning_skull", "skeleton", "donkey_kong",
            "earth", "wind", "water", "fire", "baroque", "humble", "meditative", "prairie_ride", "unpacked", "backyard",
            "bouquet", "cavebird", "changing", "cotan", "endboss", "fern", "finding", "lowmist", "orb", "owlemons", "passage",
            "pond", "sunflowers", "tides", "dennis")));
        all.put(Registries.WORLD_PRESET.identifier(), new Plain<>(Registries.WORLD_PRESET,
            "net.minecraft.world.level.levelgen.presets.WorldPreset",
            Set.of("normal", "flat", "large_biomes", "amplified", "single_biome_surface", "debug_all_block_states")));
        // With no name set, any id yields a newly made sound event, whereas Minecraft's registry
        // gives nothing for an unregistered id.
        all.put(Registries.SOUND_EVENT.identifier(), new Plain<>(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvent", null));
        ResourceKey<Registry<Registry<?>>> root = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root"));
        return new Plain<>(root, null, null) {
            @Override public Registry<?> getValue(Identifier id) { return id == null ? null : all.get(id); }
        };
    }

    // items: the id an item prints as (checked against Items.byId), else the name of its Items constant
    private static final Map<Item, Identifier> ITEM_IDS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static volatile boolean scanned;

    /**
     * An item's id comes from its string form or the name of its Items field, so an item found
     * neither way gets the air key from Defaulted.getKey, where Minecraft's registry knows the id
     * of every registered item.
     */
    private static Identifier itemKey(Item item) {
        Identifier id = ITEM_IDS.get(item);
        if (id != null) return id;
        try {
            Identifier guess = Identifier.parse(String.valueOf(item));
            if (Items.byId(guess) == item) { ITEM_IDS.put(item, guess); return guess; }
        } catch (RuntimeException ignored) { }
        if (!scanned) {
            scanned = true;
            for (Field f : Items.class.getFields())
                if (Modifier.isStatic(f.getModifiers()) && Item.class.isAssignableFrom(f.getType())) {
                    try {
                        Object v = f.get(null);
                        if (v != null) ITEM_IDS.putIfAbsent((Item) v, Identifier.withDefaultNamespace(f.getName().toLowerCase()));
                    } catch (ReflectiveOperationException ignored) { }
                }
            return itemKey(item);
        }
        return null;
    }

    /** A registry of any id (blocks, items), created on first use; unknown keys answer the default "minecraft:air". */
    private static final class Defaulted<T> implements DefaultedRegistry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final Function<Identifier, T> byId;
        private final Function<T, Identifier> idOf;
        private final Identifier air = Identifier.withDefaultNamespace("air");

        Defaulted(ResourceKey<? extends Registry<T>> key, Function<Identifier, T> byId, Function<T, Identifier> idOf) {
            this.key = key;
            this.byId = byId;
            this.idOf = idOf;
        }

        @Override public Identifier getDefaultKey() { return air; }

        @Override public Identifier getKey(T value) {
            Identifier id = value == null ? null : idOf.apply(value);
            return id == null ? air : id;
        }

        @Override public T getValue(Identifier id) {
            return byId.apply(id == null ? air : id);
        }

        @Override public Optional<T> getOptional(Identifier id) { return id == null ? Optional.empty() : Optional.ofNullable(getValue(id)); }

        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
            return getOptional(k.identifier()).map(v -> new Holder.Reference<>(k, v));
        }

        @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
    }

    /** A registry with a fixed set of names (null: any name) whose values are made from their ids on first use. */
    private static class Plain<T> implements Registry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final String valueClass;
        private final Set<String> names;
        private final Map<Identifier, Optional<T>> made = new HashMap<>();

        Plain(ResourceKey<? extends Registry<T>> key, String valueClass, Set<String> names) {
            this.key = key;
            this.valueClass = valueClass;
            this.names = names;
        }

        /**
         * Only values this registry has already made answer with a key; any other value gives
         * null, unlike a Minecraft registry, which knows every registered value.
         */
        @Override public synchronized Identifier getKey(T value) {
            for (var e : made.entrySet()) if (e.getValue().orElse(null) == value) return e.getKey();
            return null;
        }

        @Override public T getValue(Identifier id) { return getOptional(id).orElse(null); }

        @Override public synchronized Optional<T> getOptional(Identifier id) {
            if (id == null || valueClass == null || names != null && !(id.getNamespace().equals("minecraft") && names.contains(id.getPath())))
                return Optional.empty();
            return made.computeIfAbsent(id, this::make);
        }

        @SuppressWarnings("unchecked")
        private Optional<T> make(Identifier id) {
            try {
                Class<?> c = Class.forName(valueClass);
                for (Method m : c.getMethods())
                    if (Modifier.isStatic(m.getModifiers()) && c.isAssignableFrom(m.getReturnType())
                        && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Identifier.class)
                        return Optional.of((T) m.invoke(null, id));
                for (Class<?> arg : new Class<?>[]{Identifier.class, String.class})
                    for (Constructor<?> k : c.getConstructors())
                        if (k.getParameterCount() == 1 && k.getParameterTypes()[0] == arg)
                            return Optional.of((T) k.newInstance(arg == String.class ? id.toString() : id));
                return Optional.of((T) c.getConstructor().newInstance());
            } catch (ReflectiveOperationException | RuntimeException e) {
                return Optional.empty();
            }
        }

        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
            return getOptional(k.identifier()).map(v -> new Holder.Reference<>(k, v));
        }

        @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
    }
}
