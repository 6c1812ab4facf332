// Stand-in for Minecraft's main class (net.minecraft.client.main): starts the headless game, the mods' client entrypoints, then the console.
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Console;
import net.minecraft.client.Minecraft;

public class Main {
    public static void main(String[] args) {
        Minecraft mc = Minecraft.getInstance();
        int u = java.util.Arrays.asList(args).indexOf("--username");
        if (u >= 0 && u + 1 < args.length) mc.username = args[u + 1];
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class))
            mod.onInitializeClient();
        Console.run(mc, System.in);
        System.exit(0);
    }
}
