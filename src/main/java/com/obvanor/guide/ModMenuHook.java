package com.obvanor.guide;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Opens the settings screen from Mod Menu. */
public class ModMenuHook implements ModMenuApi {
    /**
     * Mod Menu passes its own screen as the parent.
     */
    @Override public ConfigScreenFactory<?> getModConfigScreenFactory() { return SettingsScreen::new; }
}
