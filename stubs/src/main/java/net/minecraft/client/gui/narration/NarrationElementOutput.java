// Stand-in for Minecraft's NarrationElementOutput (net.minecraft.client.gui.narration): collects what the narrator says for an element.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(Component text);
}
