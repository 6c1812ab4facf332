// Stand-in for Minecraft's ChatComponent (net.minecraft.client.gui.components): the chat lines on the HUD, printed as "[chat] ...".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private static final int SHOW_TICKS = 200, MAX = 100;
    private final List<Component> messages = new ArrayList<>();   // newest last
    private final List<Integer> ages = new ArrayList<>();

    /** Adds a line to the chat and prints it. */
    public void addMessage(Component message) {
        Minecraft.out("[chat] " + message.getString());
        messages.add(message);
        ages.add(0);
        if (messages.size() > MAX) { messages.remove(0); ages.remove(0); }
    }

    public void clearMessages(boolean history) {
        messages.clear();
        ages.clear();
    }

    /** Ages the lines by one tick; lines older than 10 seconds stop showing. */
    public void tick() { for (int i = 0; i < ages.size(); i++) ages.set(i, ages.get(i) + 1); }

    /** Draws the recent lines above the hotbar, bottom left, newest at the bottom. */
    public void extractRenderState(GuiGraphicsExtractor g) {
        int y = g.guiHeight() - 48;
        for (int i = messages.size() - 1; i >= 0 && y > 0; i--) {
            if (ages.get(i) > SHOW_TICKS) break;
            g.fill(0, y - 1, 320, y + 8, 0x80000000);
            g.text(null, messages.get(i).getString(), 2, y, 0xFFFFFFFF, true);
            y -= 9;
        }
    }
}
