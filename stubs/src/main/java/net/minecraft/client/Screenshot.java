// Stand-in for Minecraft's Screenshot (net.minecraft.client): copies the frame image and writes PNG screenshots.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public class Screenshot {
    private Screenshot() {}

    /** Hands the current frame to the callback as an opaque NativeImage (the callback closes it). */
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        BufferedImage frame = target.image;
        NativeImage img = new NativeImage(frame.getWidth(), frame.getHeight(), false);
        for (int y = 0; y < frame.getHeight(); y++)
            for (int x = 0; x < frame.getWidth(); x++)
                img.setPixel(x, y, 0xFF000000 | frame.getRGB(x, y));
        callback.accept(img);
    }

    /** Writes the current frame to <workDir>/screenshots/<name> (a dated name when null). */
    public static void grab(File workDir, String name, RenderTarget target, int downscaleFactor, Consumer<Component> callback) {
        File dir = new File(workDir, "screenshots");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
            File file = name == null ? datedFile(dir) : new File(dir, name);
            BufferedImage frame = target.image;
            int f = Math.max(1, downscaleFactor);
            int w = Math.max(1, frame.getWidth() / f), h = Math.max(1, frame.getHeight() / f);
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);   // opaque, like the game's
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(frame, 0, 0, w, h, null);
            g.dispose();
            if (!ImageIO.write(out, "png", file)) throw new java.io.IOException("no PNG writer");
            // The result is plain literal text; the game sends translatable screenshot messages,
            // with the saved file's name as a clickable link.
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }

    private static File datedFile(File dir) {
        String base = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File f = new File(dir, base + ".png");
        for (int i = 1; f.exists(); i++) f = new File(dir, base + "_" + i + ".png");
        return f;
    }
}
