// Stand-in for Minecraft's main class (net.minecraft.client.main): the game's main class (placeholder: the console comes later).
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public class Main {
    public static void main(String[] args) {
        Minecraft.getInstance();
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class))
            mod.onInitializeClient();
    }
}
