// Stand-in for Minecraft's AccessibilityOnboardingScreen (net.minecraft.client.gui.screens): the first-start accessibility screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    public AccessibilityOnboardingScreen() { super(Component.literal("Welcome to Minecraft!")); }

    /**
     * Only a Continue button is added here, while Minecraft's onboarding screen also offers
     * narrator, language and accessibility option buttons.
     */
    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.continue"), b -> onClose())
                .bounds(width / 2 - 75, height - 40, 150, 20).build());
    }

    /** Leaving it records that the onboarding was seen, then shows the title screen. */
    @Override public void onClose() {
        minecraft.options.onboardAccessibility = false;
        minecraft.options.save();
        minecraft.gui.setScreen(new TitleScreen());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(font, getTitle(), width / 2, 30, 0xFFFFFFFF);
        g.textWithWordWrap(font, Component.literal("Accessibility options (narrator, text size, contrast) can be set in Options."),
                width / 2 - 150, 60, 300, 0xFFC0C0C0);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean isPauseScreen() { return false; }
}
