// Stand-in for Fabric Loader's Knot launcher (net.fabricmc.loader.impl.launch): applies the mods' mixins, then starts the game's main class.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class Knot {
    /**
     * Only this client main class is ever started; Fabric's Knot finds the game and its side
     * through a game provider.
     */
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";

    private Knot() {}

    public static void main(String[] args) throws Throwable {
        ClassLoader parent = Knot.class.getClassLoader();
        KnotClassLoader loader = new KnotClassLoader(parent);
        MixinServiceKnot.loader = loader;

        MixinBootstrap.init();
        Map<String, String> owners = new HashMap<>();
        for (ModJson mod : ModJson.readAll(parent))
            for (String config : mod.mixins()) {
                owners.put(config, mod.id());
                Mixins.addConfiguration(config);
            }
        for (Config config : Mixins.getConfigs()) {
            config.getConfig().decorate(FabricUtil.KEY_MOD_ID, owners.getOrDefault(config.getName(), "(unknown)"));
            // Every config gets the latest compatibility level; Fabric picks it from the loader
            // version the mod depends on.
            config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
        }
        // Mixin selects and prepares the configs only when the environment reaches these phases.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (MixinServiceKnot.transformerFactory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        loader.transformer = MixinServiceKnot.transformerFactory.createTransformer();

        Thread.currentThread().setContextClassLoader(loader);
        Method main = Class.forName(GAME_MAIN, false, loader).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
