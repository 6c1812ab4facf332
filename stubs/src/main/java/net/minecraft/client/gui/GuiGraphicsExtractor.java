// Stand-in for Minecraft's GuiGraphicsExtractor (net.minecraft.client.gui): draws the GUI into a Java2D image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final BufferedImage img;
    private final Font font;
    private final Graphics2D g2;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private boolean glyphs = true;   // false once Java2D fonts prove unusable: text then draws as blocks

    public GuiGraphicsExtractor(BufferedImage img, Font font) {
        this.img = img;
        this.font = font != null ? font : new Font();
        this.g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    /** Each text drawn so far, as "x,y text" (x,y: where it starts on the GUI, after the pose). */
    public List<String> texts() { return texts; }

    public Matrix3x2fStack pose() { return pose; }

    public int guiWidth() { return img.getWidth(); }

    public int guiHeight() { return img.getHeight(); }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if (x0 > x1) { int t = x0; x0 = x1; x1 = t; }
        if (y0 > y1) { int t = y0; y0 = y1; y1 = t; }
        if (x0 == x1 || y0 == y1 || (argb >>> 24) == 0) return;
        prepare(argb).fill(new Rectangle2D.Float(x0, y0, x1 - x0, y1 - y0));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null || text.isEmpty() || (color >>> 24) == 0) return;
        Font f = font != null ? font : this.font;
        // The texts list filled here has no counterpart in the game's class; it exists so that
        // callers can check which strings were drawn and where.
        record(text, x, y, f.width(text));
        if (dropShadow) glyphs(text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        glyphs(text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // Only the component's plain string is drawn, so the colours, bold and other styles that
        // the game renders for each part of a component are lost here.
        text(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        if (text == null) return;
        Font f = font != null ? font : this.font;
        text(f, text, x - f.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text == null ? null : text.getString(), x, y, color);
    }

    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        if (text == null) return;
        Font f = font != null ? font : this.font;
        for (String line : f.split(text.getString(), width)) {
            text(f, line, x, y, color, false);
            y += f.lineHeight;
        }
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int srcWidth, int srcHeight, int textureWidth, int textureHeight) {
        // The texture is never sampled. u, v and all the size arguments except width and height
        // are ignored, and a flat placeholder rectangle is drawn where the game would copy that
        // region of the texture.
        placeholder(texture, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        placeholder(sprite, x, y, width, height, color);
    }

    /** An item: a small square in a colour of its own (from its id), 12x12 inside the 16x16 slot. */
    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        int rgb = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode() & 0xFFFFFF;
        fill(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | rgb | 0x303030);
        outline(x + 2, y + 2, 12, 12, 0xFF000000 | ((rgb & 0xFEFEFE) >> 1));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int minX = (int) Math.floor(Math.min(a.x, b.x)), minY = (int) Math.floor(Math.min(a.y, b.y));
        Rectangle r = new Rectangle(minX, minY, (int) Math.ceil(Math.max(a.x, b.x)) - minX,
                (int) Math.ceil(Math.max(a.y, b.y)) - minY);
        Rectangle top = scissors.peek();
        if (top != null) r = r.intersection(top);
        if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** Sets the clip (scissor, device space), the pose (as the transform) and the colour for one draw. */
    private Graphics2D prepare(int argb) {
        g2.setTransform(new AffineTransform());
        Rectangle s = scissors.peek();
        g2.setClip(s != null ? s : new Rectangle(0, 0, img.getWidth(), img.getHeight()));
        g2.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        g2.setColor(new Color(argb, true));
        return g2;
    }

    private void glyphs(String text, int x, int y, int color) {
        int i = 0;
        for (int k = 0; k < text.length(); ) {
            int cp = text.codePointAt(k);
            k += Character.charCount(cp);
            int gx = x + i++ * Font.ADVANCE;
            if (Character.isWhitespace(cp)) continue;
            Graphics2D g = prepare(color);
            if (glyphs) {
                try {
                    // Each code point gets the same fixed Font.ADVANCE cell and is drawn in a
                    // 9-point monospaced Java2D font, not with the game's own glyphs and
                    // per-character widths. If drawString ever throws, glyphs stays false from
                    // then on, and every later character becomes a filled block.
                    g.drawString(new String(Character.toChars(cp)), gx, y + 7);
                    continue;
                } catch (Throwable t) {
                    glyphs = false;
                }
            }
            g.fill(new Rectangle2D.Float(gx, y + 1, 5, 7));
        }
    }

    /** Records a text drawn at x,y unless it falls wholly outside the image or the scissor. */
    private void record(String text, int x, int y, int width) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y + 8, new Vector2f());
        Rectangle2D box = new Rectangle2D.Float(Math.min(a.x, b.x), Math.min(a.y, b.y),
                Math.max(Math.abs(b.x - a.x), 1), Math.max(Math.abs(b.y - a.y), 1));
        Rectangle clip = scissors.peek() != null ? scissors.peek() : new Rectangle(0, 0, img.getWidth(), img.getHeight());
        if (!box.intersects(clip)) return;
        texts.add(Math.round(a.x) + "," + Math.round(a.y) + " " + text);
    }

    /** A texture or sprite stands as a rectangle in a colour from its id, tinted, with a darker frame. */
    private void placeholder(Identifier id, int x, int y, int width, int height, int tint) {
        int rgb = (String.valueOf(id).hashCode() & 0x7F7F7F) | 0x404040;
        int c = 0xFF000000 | rgb;
        int argb = mul(c, tint);
        fill(x, y, x + width, y + height, argb);
        if (width > 2 && height > 2) outline(x, y, width, height, mul(0xFF000000 | ((rgb & 0xFEFEFE) >> 1), tint));
    }

    private static int mul(int a, int b) {
        int r = 0;
        for (int sh = 0; sh < 32; sh += 8) r |= ((((a >>> sh) & 0xFF) * ((b >>> sh) & 0xFF)) / 255) << sh;
        return r;
    }
}
