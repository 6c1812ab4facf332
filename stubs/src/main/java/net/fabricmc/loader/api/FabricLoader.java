// Stand-in for Fabric Loader's FabricLoader (net.fabricmc.loader.api): the mods found on the classpath, their entrypoints and the config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() { return Loader.INSTANCE; }

    /** The game directory's config folder: {@code <obvanor.gamedir, default run>/config}. */
    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);

    /** Stand-in internal: one instance of each class the mods name under that entrypoint key, in order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
