// Stand-in for Mod Menu's ModMenuApi (com.terraformersmc.modmenu.api): the "modmenu" entrypoint that gives a mod's config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
