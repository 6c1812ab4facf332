package com.obvanor.guide;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;

/**
 * Shown when the exterior of a guide is finished: says the shell is up and
 * offers to go on with the interior.
 */
public class ExteriorDoneScreen extends Screen {

    private final Guide guide;
    /**
     * Panel box (px, py, pw, ph) and the picture's side and top; pic is 0 when there is no
     * picture, and everything below checks that.
     */
    private int px, py, pw, ph, pic, picY;

    public ExteriorDoneScreen(Guide guide) {
        super(Component.literal("Exterior complete"));
        this.guide = guide;
    }

    @Override
    protected void init() {
        // wide enough for the whole sentence on one line, capped to the screen
        pw = Math.min(Math.max(260, font.width("The outside of " + guide.name + " is built.") + 24), width - 20);
        // Buttons sit 28 pixels up from the panel's bottom edge, so they take up the lower part of
        // this height.
        ph = 118;
        px = (width - pw) / 2;
        // fit the picture into what is left above the panel; drop it if too small
        pic = Math.min(130, height - ph - 30);
        if (pic < 48) pic = 0;
        // Picture, a 6-pixel gap and the panel are centred as one block. With height 300: pic =
        // min(130, 152) = 130, top = (300 - 136 - 118) / 2 = 23, and the panel starts at 159.
        int top = (height - (pic > 0 ? pic + 6 : 0) - ph) / 2;
        picY = top;
        py = top + (pic > 0 ? pic + 6 : 0);

        // Two equal buttons with 10-pixel margins at each side and a 10-pixel gap between them, so
        // 30 is taken off the width.
        int bw = (pw - 30) / 2;
        int by = py + ph - 28;
        addRenderableWidget(Button.builder(Component.literal("Later"),
                b -> onClose()).bounds(px + 10, by, bw, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Build the interior"), b -> {
            // A negative index gets no jump, so the button then acts like "Later".
            int m = guide.milestoneIndex();
            // continue with the part after the milestone
            if (m >= 0) guide.go(m + 1, false);
            onClose();
        }).bounds(px + pw - 10 - bw, by, bw, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The dim backdrop is drawn here because extractBackground is left empty.
        g.fill(0, 0, width, height, 0x80000000);
        g.fill(px, py, px + pw, py + ph, 0xF0101318);
        g.outline(px, py, pw, ph, 0xFF000000);
        // green top rule
        g.fill(px, py, px + pw, py + 2, 0xFF7BD88F);
        // Widgets are drawn after the panel so the buttons sit on top of it. The text and images
        // below come after them.
        super.extractRenderState(g, mouseX, mouseY, delta);

        int cx = width / 2;
        // the guide's thumbnail, gently pulsing in size
        Identifier id = pic > 0 ? BrowseScreen.thumb(guide.slug) : null;
        if (id != null) {
            float s = 1f + 0.035f * (float) Math.sin(System.currentTimeMillis() / 900.0);
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(cx, picY + pic / 2f);
            pose.scale(s, s);
            g.blit(RenderPipelines.GUI_TEXTURED, id,
                    -pic / 2, -pic / 2, 0f, 0f, pic, pic, 256, 256, 256, 256);
            pose.popMatrix();
        }

        g.item(new ItemStack(Items.OAK_DOOR), cx - 8, py + 10);
        g.centeredText(font, Component.literal("Outside finished!"), cx, py + 32, Theme.brand());
        // the guide's name can be long - clip so it never runs off the panel edge
        String built = "The outside of " + guide.name + " is built.";
        if (font.width(built) > pw - 12)
            built = font.plainSubstrByWidth(built, pw - 12 - font.width("...")) + "...";
        g.centeredText(font, Component.literal(built), cx, py + 48, 0xFFFFFFFF);
        g.centeredText(font, Component.literal("Ready to do the inside?"), cx, py + 60, 0xFFA9B0BC);
    }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {}
    @Override public boolean isPauseScreen() { return false; }
}
