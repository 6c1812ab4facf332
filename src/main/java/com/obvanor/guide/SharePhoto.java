/*
 * Runs a photo flow for the build being followed. The first pressed() enters a zoomable mode with
 * the HUD hidden, and a second press arms a short countdown. tick() then captures the frame, turns
 * it into an RGB JPEG and a 320-wide thumbnail, and opens the preview screen. The static fields
 * carry state between these calls, so cancel(), tick() and the capture callback can restore the
 * saved field of view and HUD setting. The preview posts only from its button, making three HTTP
 * calls on a background thread and handing the result back through execute.
 */
package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/**
 * Photo mode, available while following a build with a linked account.
 *
 * The mode:
 *  - hides the HUD
 *  - scroll zooms the field of view, between 30 and 110
 *  - the share key takes the photo, the cancel key leaves
 *
 * The photo is then shown in a preview where it can be captioned, retaken or
 * posted to the community showcase. Posting only happens from that button.
 */
public final class SharePhoto {
  private SharePhoto() {}

  /**
   * One client is reused for all three upload requests; it sets only the connect timeout, and each
   * request sets its own overall timeout.
   */
  private static final HttpClient HTTP = HttpClient.newBuilder()
      .connectTimeout(Duration.ofSeconds(15)).build();

  /**
   * -1 means idle. pressed() sets it to 2 and tick() counts it down, and any value of 0 or more
   * makes pressed() ignore further presses until the capture starts.
   */
  private static int countdown = -1;
  private static boolean hudWasHidden;
  /**
   * Copied from the guide at the moment of capture, so the preview title and the upload use the
   * build followed then, even if the guide changes later.
   */
  private static String slug;
  private static String name;

  static boolean photoMode = false;
  private static int fov;
  private static int ownFov = -1;     // your fov, restored on exit
  private static boolean photoHudWasHidden;

  private static final int FOV_MIN = 30;
  private static final int FOV_MAX = 110;

  /** Enters photo mode, or takes the photo if already in it. */
  static void pressed() {
    Minecraft mc = Minecraft.getInstance();
    Guide g = GorilloGuide.guide;
    // A pending countdown blocks presses, so only one capture can be queued at a time.
    if (mc.player == null || countdown >= 0) return;
    if (g == null) { GorilloGuide.overlay("Follow a build first, then share a photo of it"); return; }
    // A linked account is needed to post the photo at the end of this flow.
    if (Account.token() == null) {
      GorilloGuide.overlay("Link your account to share photos: Settings, Account tab (get a code on buildsite.example, Account)");
      return;
    }
    if (!photoMode) {
      photoMode = true;
      // Saved before any zoom so restoreFov() can put the player's setting back; the value is also
      // drawn as the tick on the HUD slider.
      ownFov = mc.options.fov().get();
      fov = ownFov;                 // zoom from where you are
      // Records the player's own HUD choice before photo mode forces it hidden, so leaving puts
      // that choice back instead of always showing the HUD.
      photoHudWasHidden = GorilloGuide.hudHidden();
      GorilloGuide.setHudHidden(true);
      Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f);
      return;
    }
    // Take it. The screenshot is taken from tick() after a short countdown,
    // so a few frames are drawn without the HUD first.
    photoMode = false;
    slug = g.slug;
    name = g.name;
    // A separate copy for the capture callback, because Retake calls pressed() again and
    // overwrites photoHudWasHidden.
    hudWasHidden = photoHudWasHidden;
    // Hide the HUD BEFORE the two frames pass, not when the screenshot lands.
    GorilloGuide.setHudHidden(true);
    // restoreFov() is not called here, so the zoomed field of view stays in effect for the
    // capture. With 2, tick() returns on the calls that see 2 and 1, and captures on the third
    // call, which sees 0 and leaves the counter at -1.
    countdown = 2;
  }

  /** Leaves photo mode without taking a photo. */
  static void cancel() {
    photoMode = false;
    GorilloGuide.setHudHidden(photoHudWasHidden);
    restoreFov();
  }

  /** Puts the player's own field of view back. */
  private static void restoreFov() {
    // Clearing ownFov after a restore turns later calls into no-ops, so cancel(), tick() and the
    // capture callback can each call this without clobbering a field of view the player has set
    // since.
    if (ownFov < 0) return;
    Minecraft.getInstance().options.fov().set(ownFov);
    ownFov = -1;
  }

  /** Scroll zooms by changing the field of view. */
  public static boolean scrolled(double amount) {
    Minecraft mc = Minecraft.getInstance();
    // Returns false, leaving the scroll unused by zoom, outside photo mode, while any screen is
    // open, or for a zero amount.
    if (!photoMode || mc.gui.screen() != null || amount == 0) return false;
    // Scrolling up narrows the view by 5 and scrolling down widens it, then the result is clamped;
    // for example 32 scrolled up gives 27, which clamps to 30.
    fov = Math.max(FOV_MIN, Math.min(FOV_MAX, fov + (amount > 0 ? -5 : 5)));
    mc.options.fov().set(fov);
    return true;
  }

  /** The photo mode HUD. */
  public static void drawHud(GuiGraphicsExtractor g, DeltaTracker delta) {
    Minecraft mc = Minecraft.getInstance();
    if (!photoMode || mc.gui.screen() != null) return;
    Font font = mc.font;
    String keys = "Scroll: zoom   " + GorilloGuide.shareKey() + ": take photo   "
        + GorilloGuide.cancelKey() + ": cancel";
    String tip = "Tip: a lower field of view makes nicer screenshots";
    // At least 220 wide; otherwise the longer of the two lines plus 10 pixels of margin on each
    // side.
    int w = Math.max(220, Math.max(font.width(keys), font.width(tip)) + 20);
    int h = 58;
    int x = (g.guiWidth() - w) / 2;
    int y = g.guiHeight() - h - 12;

    g.fill(x, y, x + w, y + h, 0xC0101418);
    g.outline(x, y, w, h, 0xFF2A2F38);
    g.text(font, "Photo mode", x + 10, y + 7, Theme.brand(), true);
    String f = "Field of view " + fov;
    g.text(font, f, x + w - 10 - font.width(f), y + 7, 0xFFFFFFFF, false);

    // The zoom slider, with a tick at the player's own field of view.
    int tx = x + 10;
    int tw = w - 20;
    int ty = y + 21;
    g.fill(tx, ty + 2, tx + tw, ty + 4, 0xFF3A414D);
    if (ownFov >= 0) {
      // Maps 30..110 linearly onto the track with integer maths; with tw 200, a field of view of
      // 70 gives 40 * 200 / 80 = 100, the middle.
      int ox = tx + (ownFov - FOV_MIN) * tw / (FOV_MAX - FOV_MIN);
      g.fill(ox, ty, ox + 1, ty + 6, 0xFF6C7686);
    }
    int kx = tx + (fov - FOV_MIN) * tw / (FOV_MAX - FOV_MIN);
    g.fill(kx - 2, ty - 2, kx + 3, ty + 8, Theme.brand());

    g.text(font, keys, x + 10, y + 33, 0xFFB4BECC, false);
    g.text(font, tip, x + 10, y + 45, 0xFF7A8699, false);
  }

  /**
   * Client tick: if you disconnected mid-shoot, undo the camera's changes.
   * Also runs the countdown and takes the screenshot when it ends.
   */
  static void tick(Minecraft mc) {
    // ownFov >= 0 also covers the gap after the photo press, when photo mode is already off but
    // the zoom is still set. The HUD is restored only if photo mode was still on.
    if (mc.player == null && (photoMode || ownFov >= 0)) {
      if (photoMode) GorilloGuide.setHudHidden(photoHudWasHidden);
      photoMode = false;
      restoreFov();
    }
    if (countdown < 0) return;
    // Post-decrement: the test uses the old value, so the capture below runs on the call that sees
    // 0.
    if (countdown-- > 0) return;
    // The HUD, field of view and screen changes inside the callback go through mc.execute so they
    // run on the client thread.
    Screenshot.takeScreenshot(mc.gameRenderer.mainRenderTarget(), img -> {
      try {
        // Drop alpha: the photo is stored as an opaque RGB image.
        int w = img.getWidth();
        int h = img.getHeight();
        BufferedImage full = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The mask keeps the low 24 bits of each pixel and drops the top byte.
        for (int y = 0; y < h; y++)
          for (int px = 0; px < w; px++)
            full.setRGB(px, y, img.getPixel(px, y) & 0xFFFFFF);
        // Closed only after every pixel has been copied, since the loop reads from it.
        img.close();
        // Wide frames are capped at 1600 pixels, and narrower ones keep their width; a 2560x1440
        // frame becomes 1600x900.
        BufferedImage photo = scale(full, Math.min(1600, w));
        byte[] jpeg = jpeg(photo, 0.88f);
        // The thumbnail is scaled from the full frame, not from the 1600-wide copy, and is always
        // 320 wide.
        BufferedImage thumb = scale(full, 320);
        mc.execute(() -> {
          GorilloGuide.setHudHidden(hudWasHidden);
          restoreFov();
          mc.gui.setScreen(new ShareScreen(jpeg, thumb));
        });
      } catch (Exception e) {
        mc.execute(() -> {
          GorilloGuide.setHudHidden(hudWasHidden);
          restoreFov();
          GorilloGuide.overlay("The photo could not be taken");
        });
      }
    });
  }

  private static BufferedImage scale(BufferedImage src, int w) {
    // Keeps the aspect ratio with a floor of 1; for example 1920x1080 scaled to width 320 gives
    // 1080 * 320 / 1920 = 180.
    int h = Math.max(1, Math.round(src.getHeight() * ((float) w / src.getWidth())));
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = out.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(src, 0, 0, w, h, null);
    g.dispose();
    return out;
  }

  private static byte[] jpeg(BufferedImage img, float quality) throws Exception {
    // Takes the first registered JPEG writer; if there is none, next() throws, and tick()'s catch
    // reports the failure.
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
      writer.setOutput(out);
      ImageWriteParam param = writer.getDefaultWriteParam();
      // Explicit mode is required before setCompressionQuality can be called on an
      // ImageWriteParam.
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(quality);
      writer.write(null, new IIOImage(img, null, null), param);
    } finally {
      // The writer is disposed even if write fails. The bytes are read after the try closes the
      // stream, which flushes it.
      writer.dispose();
    }
    return bytes.toByteArray();
  }

  // ── The preview: caption, retake or post ───────────────────────────────

  static final class ShareScreen extends Screen {
    private final byte[] jpeg;
    private final BufferedImage thumb;
    /**
     * Registered once per screen; the null check lets init() run again on resize without
     * registering the texture again.
     */
    private Identifier tex;
    private EditBox caption;
    private String status = null;
    private int statusColour = 0xFF9AA6B8;
    private boolean busy = false;
    /**
     * busy blocks a second post while one is in flight, and done blocks any post after a success.
     */
    private boolean done = false;

    /**
     * Panel bounds and thumbnail draw size, recomputed in each init() from the current screen
     * size.
     */
    private int px, py, pw, ph;
    private int tw, th;

    ShareScreen(byte[] jpeg, BufferedImage thumb) {
      super(Component.literal("Share your build"));
      this.jpeg = jpeg;
      this.thumb = thumb;
    }

    @Override
    protected void init() {
      if (tex == null) {
        // The thumbnail has no alpha, so each pixel is given full opacity as it is copied into the
        // texture.
        NativeImage ni = new NativeImage(thumb.getWidth(), thumb.getHeight(), false);
        for (int y = 0; y < thumb.getHeight(); y++)
          for (int x = 0; x < thumb.getWidth(); x++)
            ni.setPixel(x, y, 0xFF000000 | thumb.getRGB(x, y));
        tex = Identifier.fromNamespaceAndPath("obvanor-guide", "share_preview");
        minecraft.getTextureManager().register(tex, new DynamicTexture(() -> "obvanor share preview", ni));
      }

      // For example, with a 320x180 thumbnail on a wide screen: pw 360, tw 240, th 135, and ph 239
      // unless the screen height minus 16 is smaller.
      pw = Math.min(360, width - 20);
      tw = Math.min(pw - 20, 240);
      th = Math.round(thumb.getHeight() * ((float) tw / thumb.getWidth()));
      ph = Math.min(height - 16, th + 104);
      px = (width - pw) / 2;
      py = (height - ph) / 2;

      // The thumbnail is drawn from py + 24, so this puts the caption box just below it.
      caption = new EditBox(font, px + 10, py + 26 + th + 8, pw - 20, 18,
          Component.literal("Caption"));
      caption.setMaxLength(140);
      caption.setHint(Component.literal("Add a caption (optional)").withColor(0xFF7A8699));
      addRenderableWidget(caption);

      // The 28 pixels are the 10-pixel side margins plus two 4-pixel gaps; with pw 360 each button
      // is 110 wide.
      int bw = (pw - 28) / 3;
      int by = py + ph - 26;
      addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
          .bounds(px + 10, by, bw, 20).build());
      addRenderableWidget(Button.builder(Component.literal("Retake"), b -> {
        // Close the preview and go back into photo mode.
        onClose();
        // onClose() runs first, so photo mode starts with no screen open, which scrolled() and
        // drawHud() require.
        SharePhoto.pressed();
      }).bounds(px + 14 + bw, by, bw, 20).build());
      addRenderableWidget(Button.builder(Component.literal("Post to Community"), b -> post())
          .bounds(px + 18 + 2 * bw, by, bw, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
      g.fill(0, 0, width, height, 0x90000000);
      g.fill(px, py, px + pw, py + ph, 0xF0101318);
      g.outline(px, py, pw, ph, 0xFF000000);
      int lx = GorilloGuide.drawLogo(g, font, px + 10, py + 9);
      g.text(font, "  Share " + name, lx, py + 9, 0xFF9AA6B8, false);

      // The thumbnail of the photo.
      g.blit(RenderPipelines.GUI_TEXTURED, tex, px + (pw - tw) / 2, py + 24, 0, 0,
          tw, th, thumb.getWidth(), thumb.getHeight(), thumb.getWidth(), thumb.getHeight());

      // Widgets are drawn over the panel, and the status text is drawn after them.
      super.extractRenderState(g, mx, my, delta);
      if (status != null) {
        g.centeredText(font, status, width / 2, py + 26 + th + 30, statusColour);
      }
    }

    /**
     * Left empty so the dimming fill in extractRenderState is the only backdrop.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {}

    @Override
    public void onClose() {
      // The texture is released under its fixed id, so a later preview registers it again.
      minecraft.getTextureManager().release(tex);
      minecraft.gui.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
      return false;
    }

    private void say(String s, int colour) {
      status = s;
      statusColour = colour;
    }

    /** Uploads the photo in three steps: get an upload URL, PUT the bytes, confirm. */
    private void post() {
      // The token, API base and caption are read here on the client thread, before the worker
      // starts.
      if (busy || done) return;
      busy = true;
      say("Posting...", 0xFF9AA6B8);
      String token = Account.token();
      String api = GorilloGuide.api();
      String captionText = caption.getValue().trim();

      // The network calls run on their own thread so the game does not wait on them; the outcome
      // returns to the client thread through execute.
      new Thread(() -> {
        String result;
        // Defaults to the error colour and changes only when all three steps succeed.
        int colour = 0xFFFF7A6E;
        try {
          // 1. Ask for a signed upload URL and the storage path.
          JsonObject body = new JsonObject();
          body.addProperty("slug", slug);
          body.addProperty("ext", "jpg");
          HttpResponse<String> r1 = HTTP.send(HttpRequest.newBuilder(URI.create(api + "/api/showcase?action=upload-url"))
              .timeout(Duration.ofSeconds(20)).header("X-GB-Mod-Token", token)
              .header("Content-Type", "application/json")
              .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
              HttpResponse.BodyHandlers.ofString());
          // The body is parsed before the status check so a server error message can be shown. A
          // body that is not JSON throws here and falls to the generic message.
          JsonObject o1 = JsonParser.parseString(r1.body()).getAsJsonObject();
          if (r1.statusCode() != 200)
            throw new IllegalStateException(o1.has("error") ? o1.get("error").getAsString()
                : "Could not start the upload (" + r1.statusCode() + ")");
          String url = o1.get("signedUrl").getAsString();
          // A relative signed URL is made absolute by prefixing the storage host.
          if (url.startsWith("/")) url = "https://api.buildsite.example/storage/v1" + url;

          // 2. PUT the bytes. Any 2xx counts as success.
          HttpResponse<String> r2 = HTTP.send(HttpRequest.newBuilder(URI.create(url))
              .timeout(Duration.ofSeconds(60)).header("Content-Type", "image/jpeg")
              .PUT(HttpRequest.BodyPublishers.ofByteArray(jpeg)).build(),
              HttpResponse.BodyHandlers.ofString());
          // Integer division by 100 accepts any 2xx status.
          if (r2.statusCode() / 100 != 2)
            throw new IllegalStateException("The upload didn't go through (" + r2.statusCode() + ")");

          // 3. Confirm the upload, with the caption if one was given.
          JsonObject b2 = new JsonObject();
          b2.addProperty("slug", slug);
          JsonArray paths = new JsonArray();
          // The storage path from step one tells the server which upload to confirm.
          paths.add(o1.get("path").getAsString());
          b2.add("paths", paths);
          if (!captionText.isEmpty()) b2.addProperty("caption", captionText);
          HttpResponse<String> r3 = HTTP.send(HttpRequest.newBuilder(URI.create(api + "/api/showcase?action=confirm"))
              .timeout(Duration.ofSeconds(20)).header("X-GB-Mod-Token", token)
              .header("Content-Type", "application/json")
              .POST(HttpRequest.BodyPublishers.ofString(b2.toString())).build(),
              HttpResponse.BodyHandlers.ofString());
          if (r3.statusCode() != 200) {
            JsonObject o3 = JsonParser.parseString(r3.body()).getAsJsonObject();
            throw new IllegalStateException(o3.has("error") ? o3.get("error").getAsString()
                : "Not posted (" + r3.statusCode() + ")");
          }
          result = "Posted! It goes live once Gorillo has had a look.";
          colour = 0xFF7BD88F;
          done = true;
        } catch (Exception e) {
          // Messages built above are shown as they are. Network, parsing and other exceptions get
          // the generic message.
          result = e instanceof IllegalStateException ? e.getMessage()
              : "Could not reach buildsite.example. Try again.";
        }
        // Copied into effectively final locals so the lambda can capture them.
        String r = result;
        int col = colour;
        Minecraft.getInstance().execute(() -> {
          // busy is cleared on the client thread, so after a failure Post can be pressed again;
          // after a success, done keeps it off.
          busy = false;
          say(r, col);
          if (done) Effects.sound(Settings.Sound.UI, SoundEvents.PLAYER_LEVELUP, 1.4f, 0.4f);
        });
      }, "ObvaNor share").start();
    }
  }
}
