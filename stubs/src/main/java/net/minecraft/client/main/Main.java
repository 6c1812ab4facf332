// Stand-in for Minecraft's main class (net.minecraft.client.main): starts the headless game, the mods' client entrypoints, then the console.
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Console;
import net.minecraft.client.Minecraft;

public class Main {
    public static void main(String[] args) {
        Minecraft mc = Minecraft.getInstance();
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class))
            mod.onInitializeClient();
        Console.run(mc, System.in);
        System.exit(0);
    }
}
