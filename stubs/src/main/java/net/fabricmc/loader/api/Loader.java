// Stand-in for Fabric Loader's loader implementation (net.fabricmc.loader.api): reads every fabric.mod.json on the classpath.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.launch.ModJson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

final class Loader implements FabricLoader {
    static final Loader INSTANCE = new Loader();

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final Map<String, Object> entrypoints = new HashMap<>();

    private Loader() {
        try {
            for (ModJson json : ModJson.readAll(Loader.class.getClassLoader())) mods.putIfAbsent(json.id(), new Mod(json));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read fabric.mod.json", e);
        }
    }

    @Override
    public Path getConfigDir() {
        // The game folder comes from the obvanor.gamedir property, or else run under the working
        // directory; Fabric takes it from the game's launch arguments.
        Path dir = Path.of(System.getProperty("obvanor.gamedir", "run")).resolve("config").toAbsolutePath().normalize();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create " + dir, e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods.values())
            for (String name : mod.json.entrypoints().getOrDefault(key, List.of())) {
                Object instance = entrypoints.get(name);
                if (instance == null) {
                    try {
                        // Only a plain class name with an accessible no-argument constructor works
                        // here; Fabric's default adapter also accepts Class::field and
                        // Class::method entries.
                        instance = Class.forName(name, true, Loader.class.getClassLoader()).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException | LinkageError e) {
                        throw new IllegalStateException("Could not create entrypoint " + name + " of mod " + mod.json.id(), e);
                    }
                    entrypoints.put(name, instance);
                }
                if (!type.isInstance(instance))
                    throw new IllegalStateException("Entrypoint " + name + " (" + key + ") is not a " + type.getName());
                out.add(type.cast(instance));
            }
        return out;
    }

    private record Mod(ModJson json) implements ModContainer, ModMetadata, Version {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public Version getVersion() { return this; }
        @Override public String getFriendlyString() { return json.version(); }
    }
}
