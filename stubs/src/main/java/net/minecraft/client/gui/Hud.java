// Stand-in for Minecraft's Hud (net.minecraft.client.gui): overlay message, title, subtitle and chat; each message printed when set.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Hud {
    private final ChatComponent chat = new ChatComponent();
    private boolean hidden;
    private Component overlay;
    private int overlayTime;
    private Component title, subtitle;
    private int titleTime, fadeIn = 10, stay = 70, fadeOut = 20;

    /**
     * The animate flag is ignored here; the game uses it to cycle the overlay message's colour,
     * but this stub always draws it in plain white.
     */
    public void setOverlayMessage(Component message, boolean animate) {
        overlay = message;
        overlayTime = 60;
        Minecraft.out("[overlay] " + (message == null ? "" : message.getString()));
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        if (fadeIn >= 0) this.fadeIn = fadeIn;
        if (stay >= 0) this.stay = stay;
        if (fadeOut >= 0) this.fadeOut = fadeOut;
        if (titleTime > 0) titleTime = this.fadeIn + this.stay + this.fadeOut;
    }

    public void setTitle(Component text) {
        title = text;
        titleTime = fadeIn + stay + fadeOut;
        Minecraft.out("[title] " + (text == null ? "" : text.getString()));
    }

    public void setSubtitle(Component text) {
        subtitle = text;
        Minecraft.out("[subtitle] " + (text == null ? "" : text.getString()));
    }

    public boolean isHidden() { return hidden; }

    public void toggle() { hidden = !hidden; }

    public ChatComponent getChat() { return chat; }

    /** One game tick: the overlay message and the title count down, chat lines age. */
    public void tick() {
        if (overlayTime > 0 && --overlayTime == 0) overlay = null;
        if (titleTime > 0 && --titleTime == 0) { title = null; subtitle = null; }
        chat.tick();
    }

    /** Draws the overlay message above the hotbar, the title and subtitle in the middle, and the chat. */
    public void extractRenderState(GuiGraphicsExtractor g) {
        if (hidden) return;
        int w = g.guiWidth(), h = g.guiHeight();
        if (overlay != null) g.centeredText(null, overlay, w / 2, h - 68, 0xFFFFFFFF);
        if (title != null) {
            g.pose().pushMatrix();
            g.pose().translate(w / 2f, h / 2f);
            g.pose().pushMatrix();
            g.pose().scale(4f, 4f);
            // The title and subtitle are drawn fully opaque for their whole time, while the game
            // fades them in and out over the fadeIn and fadeOut ticks.
            g.centeredText(null, title, 0, -10, 0xFFFFFFFF);
            g.pose().popMatrix();
            if (subtitle != null) {
                g.pose().scale(2f, 2f);
                g.centeredText(null, subtitle, 0, 5, 0xFFFFFFFF);
            }
            g.pose().popMatrix();
        }
        chat.extractRenderState(g);
    }
}
