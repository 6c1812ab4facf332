/*
 * Shows one of two layouts, chosen by whether Coop reports an open session. While a session is
 * open, it shows Copy code and Leave buttons, the code drawn at double size and a member count.
 * Otherwise it shows a Start button that is enabled only when a guide is loaded, plus a code box
 * with a Join button. Widgets are placed in init relative to a centred panel. Start and Leave call
 * rebuildWidgets, so init runs again and switches layout. Rendering draws the panel and its text,
 * then hands off to super so the widgets appear on top.
 */
package com.obvanor.guide;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Co-op hub: start a session (you get a code) or join a friend's (you type
 * their code). Opened from the pause-menu "Co-op" button.
 */
public class CoopScreen extends Screen {
    private static final int GREY = 0xFF9AA6B8, WHITE = 0xFFFFFFFF;
    private final Screen parent;
    private EditBox codeBox;
    private int px, py, pw, ph;
    private Button copyBtn;
    /**
     * Time of the last copy click, or 0 once the button shows its normal label again.
     */
    private long copiedAt;

    public CoopScreen(Screen parent) { super(Component.literal("Co-op")); this.parent = parent; }

    @Override public void tick() {
        super.tick();
        // copyBtn exists only in the active layout; a copy at time t is reset on the first tick
        // after t + 2000 ms.
        if (copiedAt > 0 && System.currentTimeMillis() - copiedAt > 2000 && copyBtn != null) {
            copyBtn.setMessage(Component.literal("Copy code")); copiedAt = 0;
        }
    }

    @Override protected void init() {
        // The panel is capped at 300 wide with a 10 px margin each side; a 250-wide screen gives
        // pw 230 and px 10.
        pw = Math.min(300, this.width - 20);
        // The active layout is 10 px taller; both heights shrink to leave 8 px above and below on
        // short screens.
        ph = Math.min(Coop.active() ? 180 : 170, this.height - 16);
        px = (this.width - pw) / 2;
        py = (this.height - ph) / 2;
        if (Coop.active()) {
            copyBtn = addRenderableWidget(Button.builder(Component.literal("Copy code"), b -> {
                minecraft.keyboardHandler.setClipboard(Coop.code());
                b.setMessage(Component.literal("\u2714 Copied!"));
                copiedAt = System.currentTimeMillis();
                // Clearing focus stops the clicked button from staying highlighted.
                setFocused(null);
            }).bounds(px + 10, py + 116, (pw - 24) / 2, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Leave co-op"), b -> {
                // Rebuilding after leaving swaps in the start and join layout.
                Coop.leave(true); rebuildWidgets();
            }).bounds(px + 14 + (pw - 24) / 2, py + 116, (pw - 24) / 2, 20).build());
        } else {
            Guide g = GorilloGuide.guide;
            Button start = Button.builder(Component.literal("Start session"), b -> {
                // Rebuilding shows the active layout once host has opened a session.
                Coop.host(); rebuildWidgets();
            }).bounds(px + 10, py + 44, pw - 20, 20).build();
            start.active = g != null;
            start.setTooltip(Tooltip.create(Component.literal(g == null
                    ? "Pick a build first (Browser), then start co-op so friends can build it with you."
                    : "You get a code to give your friends.")));
            addRenderableWidget(start);

            codeBox = new EditBox(this.font, px + 10, py + 102, pw - 84, 20, Component.literal("Code"));
            codeBox.setMaxLength(6);
            codeBox.setHint(Component.literal("Friend's code").withColor(0xFF7A8699));
            addRenderableWidget(codeBox);
            addRenderableWidget(Button.builder(Component.literal("Join"), b -> {
                // Only a blank box is ignored here; other bad lengths are reported by Coop.join,
                // and the screen closes either way.
                if (codeBox.getValue().trim().isEmpty()) return;
                Coop.join(codeBox.getValue());
                onClose();
            }).bounds(px + pw - 70, py + 102, 60, 20).build());
        }
        // Done sits 26 px above the panel's bottom edge, so it moves with the clamped height.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(px + 10, py + ph - 26, 70, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // The whole screen is dimmed here because extractBackground draws nothing.
        g.fill(0, 0, this.width, this.height, 0x90000000);
        g.fill(px, py, px + pw, py + ph, 0xF0101318);
        g.outline(px, py, pw, ph, 0xFF000000);
        int lx = GorilloGuide.drawLogo(g, this.font, px + 10, py + 9);
        g.text(this.font, "  Co-op", lx, py + 9, GREY, false);

        if (Coop.active()) {
            Guide gd = GorilloGuide.guide;
            Component title = gd != null
                    ? Component.literal("Building ").append(Component.literal(gd.name).withColor(0xFFFFAA00))
                        .append(Component.literal(" together"))
                    : Component.literal("In a co-op");
            g.centeredText(this.font, title, px + pw / 2, py + 30, WHITE);
            g.centeredText(this.font, "Give this code to your friends:", px + pw / 2, py + 44, GREY);
            g.pose().pushMatrix();
            // Translating to the centre before scaling keeps the code, drawn at the origin,
            // centred at double size.
            g.pose().translate(px + pw / 2f, py + 56);
            g.pose().scale(2f, 2f);
            g.centeredText(this.font, Coop.code(), 0, 0, Theme.brand());
            g.pose().popMatrix();
            g.centeredText(this.font, "They type it in ObvaNor, Co-op on their pause menu",
                    px + pw / 2, py + 80, GREY);
            int n = Coop.people();
            // The count turns green once anyone besides you is present.
            g.centeredText(this.font, n == 1 ? "Just you so far" : n + " building",
                    px + pw / 2, py + 98, n == 1 ? GREY : 0xFF7BD88F);
        } else {
            Guide gd = GorilloGuide.guide;
            g.text(this.font, gd == null
                    ? Component.literal("Pick a build first, then start a session")
                    : Component.literal("Your build: ").append(Component.literal(gd.name).withColor(0xFFFFAA00)),
                    px + 10, py + 32, GREY, false);
            g.text(this.font, "Join a friend's: type the code they give you", px + 10, py + 90, GREY, false);
        }
        // Widgets are drawn after the panel so they sit on top of it.
        super.extractRenderState(g, mx, my, pt);
    }

    @Override public void extractBackground(GuiGraphicsExtractor g, int x, int y, float pt) {}
    @Override public void onClose() { this.minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
