package com.obvanor.guide;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client entry point for the build guide: registers keys, HUD layers, world rendering, the
 * pause-menu button and the /gorillo commands, and runs the per-tick guide logic. All guide state
 * is static and is only changed on the client thread; HTTP replies are handed back to it with
 * mc.execute.
 */
public class GorilloGuide implements ClientModInitializer {

    public static final String MOD_ID = "obvanor-guide";
    // Website base; the obvanor.api system property overrides it, and a
    // value ending in .json is read as a local build file instead.
    private static final String API = System.getProperty("obvanor.api", "https://www.voxelplans.example");
    /**
     * One shared client for every request. Each request sets its own timeout on top of the
     * 10-second connect limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();

    public static Guide guide;
    /**
     * Set by the orbit's end callback and read in tick(), so the exterior card opens on a later
     * tick, not inside the orbit.
     */
    private static boolean exteriorPopupDue = false;
    /** Finished builds this session. */
    static int celebrations = 0;

    private static KeyMapping nextKey, prevKey, rotateKey, moveKey, hideKey, peekKey, settingsKey, easyKey, cancelKey;
    private static KeyMapping materialsKey, browseKey, pasteKey, undoKey, shareKey;
    /**
     * Always the step-order guide. When layers mode is on, guide is a layered copy and this one
     * must be moved in step with it, or a mode switch would restore the old spot.
     */
    static Guide stepsGuide;           // the step-order base; layers derive from it
    public static boolean peeking;
    static boolean forcePeek;            // self-test hook: keep "holding" the peek key

    @Override
    public void onInitializeClient() {
        KeyMapping.Category modCat = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MOD_ID, "main"));
        // The numbers are default keyboard codes for each binding; players can rebind them, so
        // hint text reads the live binding through the helpers below.
        nextKey = key("next", 262, modCat);
        prevKey = key("previous", 263, modCat);
        rotateKey = key("rotate", 265, modCat);
        moveKey = key("move", 257, modCat);       // picks up and places the build
        hideKey = key("hide", 264, modCat);
        peekKey = key("peek", 89, modCat);
        settingsKey = key("settings", 298, modCat);
        easyKey = key("easy_place", 78, modCat);
        cancelKey = key("cancel_move", 259, modCat);  // undo a move; double-tap to stop following
        materialsKey = key("materials", 73, modCat);
        browseKey = key("browse", 71, modCat);        // the build browser
        pasteKey = key("paste", 74, modCat);
        undoKey = key("undo_paste", 85, modCat);      // undo the last paste
        shareKey = key("share_photo", 297, modCat);
        ClientTickEvents.END_CLIENT_TICK.register(GorilloGuide::tick);
        // The self-test ticker is registered after the main one, so on each tick it runs after the
        // guide has handled its keys.
        if (System.getProperty("obvanor.selftest") != null)
            ClientTickEvents.END_CLIENT_TICK.register(SelfTest::tick);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "step_card"), StepCard::draw);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "village_card"), VillageView::hud);
        GhostRenderer.init();
        // Order matters: ghost and village geometry is gathered into one Recorder and flushed
        // before the ghost entities are submitted.
        LevelRenderEvents.COLLECT_SUBMITS.register(c -> {
            Recorder rec = new Recorder();   // collects the ghost geometry, then submits it
            GhostRenderer.render(c.poseStack(), rec::buffer);
            VillageView.render(c.poseStack(), rec::buffer);
            rec.flush(c.submitNodeCollector());
            GhostEntities.render(c.poseStack(), c.submitNodeCollector(), c.levelState().cameraRenderState);
        });
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "step_arrow"), StepArrow::draw);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "ghost_label"), GhostLabel::draw);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "photo_mode"), SharePhoto::drawHud);

        // Pause menu: a ObvaNor button beside Advancements.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // The button goes only on the pause menu; other screens are left alone.
            if (!(screen instanceof PauseScreen)) return;
            List<AbstractWidget> buttons = Screens.getWidgets(screen);
            String adv = Component.translatable("gui.advancements").getString();
            // Fallback spot, used when no Advancements button is found: bottom left.
            int x = 8, y = h - 28;
            // The button is found by its translated label, so this match follows the game
            // language. The new button is placed 24 px to its left: 20 px wide plus a 4 px gap.
            for (AbstractWidget b : buttons) if (b.getMessage().getString().equals(adv)) {
                x = b.getX() - 24; y = b.getY(); break;
            }
            SpriteIconButton btn = SpriteIconButton
                    .builder(Component.literal("ObvaNor"),
                            (Button b) -> client.gui.setScreen(new HubScreen(screen)), true)
                    .sprite(Identifier.fromNamespaceAndPath(MOD_ID, "browse"), 16, 16)
                    .size(20, 20).withTootip().build();
            btn.setPosition(x, y);
            buttons.add(btn);
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("gorillo")
                        .then(ClientCommands.literal("build")
                                .then(ClientCommands.argument("build", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String slug = StringArgumentType.getString(ctx, "build");
                                            load(slug);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("step")
                                .then(ClientCommands.argument("number", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            if (guide != null) {
                                                // The command takes a 1-based number; go() receives
                                                // it 0-based. The reply reads stepIndex after the
                                                // move, so it shows the step that was actually
                                                // reached.
                                                guide.go(IntegerArgumentType.getInteger(ctx, "number") - 1, true);
                                                say("Step " + (guide.stepIndex + 1) + " of " + guide.steps.size());
                                            }
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("stop").executes(ctx -> { stopFollowing(); return 1; }))
                        .then(ClientCommands.literal("link")
                                .then(ClientCommands.argument("code", StringArgumentType.word())
                                        .executes(ctx -> {
                                            link(StringArgumentType.getString(ctx, "code"), null);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("unlink")
                                .executes(ctx -> { unlink(null); return 1; }))
                        .then(ClientCommands.literal("account")
                                .executes(ctx -> { say(Account.token() != null
                                        ? "Linked to " + Account.name() + ". Unlink in Settings, Account tab."
                                        : "Not linked. Get a code on voxelplans.example (Account), then "
                                                + "type it in Settings, Account tab."); return 1; }))
                        .then(ClientCommands.literal("materials")
                                .executes(ctx -> { materials(); return 1; }))
                        .then(ClientCommands.literal("share")
                                .executes(ctx -> { Minecraft.getInstance().execute(SharePhoto::pressed); return 1; }))
                        .then(ClientCommands.literal("browse")
                                .executes(ctx -> { Minecraft mc = Minecraft.getInstance();
                                    mc.execute(() -> mc.gui.setScreen(new BrowseScreen(null))); return 1; }))
                        .then(ClientCommands.literal("settings")
                                .executes(ctx -> { Minecraft mc = Minecraft.getInstance();
                                    mc.execute(() -> mc.gui.setScreen(new SettingsScreen(null))); return 1; }))
                        // Guide mode switches.
                        .then(ClientCommands.literal("layers").executes(ctx -> {
                                    setMode(Settings.Mode.LAYERS); return 1; }))
                        .then(ClientCommands.literal("steps").executes(ctx -> {
                                    setMode(Settings.Mode.STEPS); return 1; }))
                        // Co-op: host, join by code, leave.
                        .then(ClientCommands.literal("coop").executes(ctx -> {
                                    Coop.host(); return 1; }))
                        .then(ClientCommands.literal("join")
                                .then(ClientCommands.argument("code", StringArgumentType.word())
                                        .executes(ctx -> {
                                            Coop.join(StringArgumentType.getString(ctx, "code")); return 1; })))
                        .then(ClientCommands.literal("leave").executes(ctx -> {
                                    Coop.leave(true); return 1; }))
                        // Labs: toggles the experimental features.
                        .then(ClientCommands.literal("labs").executes(ctx -> {
                                    Settings s = Settings.get(); s.labs = !s.labs; Settings.save();
                                    if (!s.labs) Village.stop();
                                    say("Labs " + (s.labs ? "on: Villages is in the ObvaNor menu."
                                            : "off.")); return 1; }))
        ));
    }

    /**
     * Every binding made here is also kept in OUR_KEYS, so checkKeyClashes can skip our own keys.
     */
    private static KeyMapping key(String name, int code, KeyMapping.Category cat) {
        KeyMapping km = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key." + MOD_ID + "." + name, InputConstants.Type.KEYBOARD, code, cat));
        OUR_KEYS.add(km);
        return km;
    }

    private static final List<KeyMapping> OUR_KEYS = new ArrayList<>();
    /** Other keys that may share a binding with ours without being reported. */
    private static final Set<String> HARMLESS =
            Set.of("key.quickActions");

    private static boolean clashesChecked;

    /** Once per session, tells the player which of our keys share a binding with
     *  other keys; the same set of clashes is only reported once. */
    static void checkKeyClashes(Minecraft mc) {
        // The flag is never cleared in this class, so the scan runs at most once per game session,
        // on the first world join.
        if (clashesChecked) return;
        clashesChecked = true;
        StringBuilder sig = new StringBuilder();
        List<String> lines = new ArrayList<>();
        for (KeyMapping ours : OUR_KEYS) {
            // A binding's save string ends in ".unknown" when it is unbound.
            String k = ours.saveString();
            // An unbound key fires for nobody, so it cannot clash.
            if (k.endsWith(".unknown")) continue;
            List<String> others = new ArrayList<>();
            for (KeyMapping other : mc.options.keyMappings) {
                // Our own keys, debug keys and the names in HARMLESS never count as clashes.
                if (OUR_KEYS.contains(other) || other.getName().startsWith("key.debug.")
                        || HARMLESS.contains(other.getName())) continue;
                if (k.equals(other.saveString()))
                    others.add(Component.translatable(other.getName()).getString());
            }
            if (others.isEmpty()) continue;
            String key = ours.getTranslatedKeyMessage().getString();
            lines.add(key + " (" + Component.translatable(ours.getName()).getString()
                    + ") is also used for " + String.join(", ", others));
            // The signature lists every clash, e.g. "key.obvanor-guide.peek=<save string>:[Other
            // key];". Comparing it with the saved toldKeys stops the same set being reported again
            // in a later session.
            sig.append(ours.getName()).append('=').append(k).append(':').append(others).append(';');
        }
        Settings s = Settings.get();
        // With no clashes this returns without touching toldKeys, so a set reported earlier stays
        // marked as told.
        if (lines.isEmpty() || sig.toString().equals(s.toldKeys)) return;
        s.toldKeys = sig.toString();
        Settings.save();
        say("Some keys are shared with other mods: " + String.join("; ", lines)
                + ". Change them in Options, Controls, ObvaNor.");
    }

    private static final Identifier LOGO =
            Identifier.fromNamespaceAndPath(MOD_ID, "icon.png");
    private static long cancelArmedAt;
    /** Set when a preview is picked up to move, so one more cancel puts it away. */
    private static long previewPickedAt;
    private static String worldKey;

    /** Draws the mod logo and the two-tone title; returns the x where it ends. */
    static int drawLogo(GuiGraphicsExtractor g, Font font, int x, int y) {
        // The 128x128 icon texture, drawn at 16x16.
        g.blit(RenderPipelines.GUI_TEXTURED, LOGO, x, y - 4, 0f, 0f, 16, 16, 128, 128, 128, 128);
        // 16 px icon plus a 4 px gap before the title.
        x += 20;
        g.text(font, "Gorillo", x, y, 0xFFFFFFFF, true);
        x += font.width("Gorillo");
        g.text(font, "Build", x, y, 0xFF4F7DFC, true);
        return x + font.width("Build");
    }

    /** True while one of the mod's own screens is open. */
    static boolean ownScreenOpen() {
        Screen s = Minecraft.getInstance().gui.screen();
        return s instanceof HubScreen || s instanceof CoopScreen || s instanceof VillageScreen
                || s instanceof MaterialsScreen || s instanceof BrowseScreen
                || s instanceof SettingsScreen || s instanceof ExteriorDoneScreen
                || s instanceof SharePhoto.ShareScreen;
    }

    static String api() { return API; }

    // Key display names for hint text: the player's actual binding, or a
    // default name before the keys are registered.
    static String moveKey() { return moveKey == null ? "Enter" : moveKey.getTranslatedKeyMessage().getString(); }
    /**
     * A right-arrow binding is shown as the arrow symbol, not its key name.
     */
    static String nextKey() {
        // Unregistered or bound to the right arrow: show the arrow symbol.
        if (nextKey == null || nextKey.saveString().equals("key.keyboard.right")) return "→";
        return nextKey.getTranslatedKeyMessage().getString();
    }
    static String peekKey() { return peekKey == null ? "Y" : peekKey.getTranslatedKeyMessage().getString(); }
    static String pasteKey() { return pasteKey == null ? "J" : pasteKey.getTranslatedKeyMessage().getString(); }
    static String undoKey() { return undoKey == null ? "U" : undoKey.getTranslatedKeyMessage().getString(); }
    static String shareKey() { return shareKey == null ? "F8" : shareKey.getTranslatedKeyMessage().getString(); }
    static String materialsKey() {
        return materialsKey == null ? "I" : materialsKey.getTranslatedKeyMessage().getString(); }
    static String browseKey() {
        return browseKey == null ? "G" : browseKey.getTranslatedKeyMessage().getString(); }
    static String cancelKey() {
        return cancelKey == null ? "Backspace" : cancelKey.getTranslatedKeyMessage().getString(); }

    /** Styled "[ObvaNor] ..." to the player's own chat. */
    static void say(String msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no player (menus, loading) the message is dropped.
        if (mc.player == null) return;
        chat(Component.literal("[ObvaNor] ")
                .withStyle(Theme.brandChat())
                .append(styled(msg)));
    }

    static boolean hudHidden() {
        return Minecraft.getInstance().gui.hud.isHidden();
    }

    /** toggle() flips the HUD state, so it is only called when the state differs. */
    static void setHudHidden(boolean hide) {
        Minecraft mc = Minecraft.getInstance();
        // Checked first because toggle() flips the state; calling it twice would undo the change.
        if (mc.gui.hud.isHidden() != hide) mc.gui.hud.toggle();
    }

    static void chat(Component c) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        mc.player.sendSystemMessage(c);
    }

    /**
     * Marks a key name inside a message so styled() shows it bold in the
     * key colour.
     */
    static String k(String key) { return "{{" + key + "}}"; }

    /**
     * Turns {{...}} markers into bold key-coloured text and everything else into white. "Press
     * {{J}} now" gives "Press " white, "J" bold, " now" white. A "{{" with no closing "}}" is
     * shown as-is, braces included. An empty message gives an empty component.
     */
    static Component styled(String msg) {
        MutableComponent out = Component.empty();
        int at = 0;
        while (at < msg.length()) {
            int open = msg.indexOf("{{", at);
            if (open < 0) { out.append(Component.literal(msg.substring(at)).withStyle(ChatFormatting.WHITE)); break; }
            int close = msg.indexOf("}}", open + 2);
            if (close < 0) { out.append(Component.literal(msg.substring(at)).withStyle(ChatFormatting.WHITE)); break; }
            if (open > at) out.append(Component.literal(msg.substring(at, open)).withStyle(ChatFormatting.WHITE));
            out.append(Component.literal(msg.substring(open + 2, close))
                    .withStyle(Theme.keyChat(), ChatFormatting.BOLD));
            // Resume after the closing "}}".
            at = close + 2;
        }
        return out;
    }

    static void load(String slug) { load(slug, null); }

    /** Continue a specific placed run, preserving where it was left. */
    static void loadPlaced(String slug, JsonObject place) { load(slug, place); }

    /**
     * A fresh load (place == null) shows "Loading..."; a continuation loads quietly. Only a
     * continuation reuses a cached body, so a fresh load always fetches again.
     */
    private static void load(String slug, JsonObject place) {
        if (place == null) overlay("Loading " + slug + "...");
        Minecraft mc = Minecraft.getInstance();
        // In local-file mode the file named by API is read whatever the slug, and the caller's
        // thread blocks on the read.
        if (API.endsWith(".json")) {
            try {
                String body = Files.readString(Path.of(API));
                mc.execute(() -> start(body, place));
            } catch (Exception e) {
                say("Could not read " + API + ": " + e.getMessage());
            }
            return;
        }
        // A continuation reuses a body already fetched this session.
        if (place != null && fetched.containsKey(slug)) {
            start(fetched.get(slug), place);
            return;
        }
        String url = API + "/api/build-voxel?part=mod&slug="
                + URLEncoder.encode(slug, StandardCharsets.UTF_8);
        HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("User-Agent", "ObvaNor-Guide-Mod/" + version())
                .header("Accept", "application/json");
        // The account token is sent only when linked; unlinked requests go without it.
        if (Account.token() != null) rb.header("X-GB-Mod-Token", Account.token());
        HttpRequest req = rb.GET().build();
        // The callback runs on an HTTP thread, so all handling is moved to the client thread with
        // mc.execute.
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> mc.execute(() -> {
            if (err != null) {
                say("Could not reach voxelplans.example. Check your connection and try again.");
                return;
            }
            // On a non-200 reply, the body's "error" text is used when it is JSON with that field;
            // otherwise the status code is shown.
            if (res.statusCode() != 200) {
                String msg = "That build could not be loaded (" + res.statusCode() + ").";
                try {
                    JsonObject o = JsonParser.parseString(res.body()).getAsJsonObject();
                    if (o.has("error")) msg = o.get("error").getAsString();
                } catch (Exception ignored) { }
                say(msg);
                return;
            }
            // Cached before start(), so a later continuation of this slug skips the network even
            // if this start fails.
            fetched.put(slug, res.body());
            start(res.body(), place);
        }));
    }

    /**
     * Shows "dev" when the mod container is not found, e.g. when run from the IDE.
     */
    private static String version() {
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("dev");
    }

    static void start(String body) { start(body, null); }

    /**
     * Must run on the client thread. With no player the body is discarded. A parse failure or a
     * build with no steps leaves the current guide untouched.
     */
    static void start(String body, JsonObject place) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Guide g;
        try {
            g = Guide.fromJson(JsonParser.parseString(body).getAsJsonObject());
        } catch (Exception e) {
            say("That build's steps did not load: " + e.getMessage());
            return;
        }
        if (g.steps.isEmpty()) {
            say("That build has no steps.");
            return;
        }
        // The current dimension is the default; a saved "dim" below overrides it.
        g.dimension = mc.level.dimension().identifier().toString();
        // A saved place holds either a plot origin (ox/oz) or a centre (cx/cz), each with gy and
        // rot. remember() always writes the cx/cz form.
        if (place != null) {
            // Continuation: restore the saved placement.
            if (place.has("ox"))   // saved as a plot origin
                g.setOrigin(place.get("ox").getAsInt(), place.get("oz").getAsInt(),
                        place.get("gy").getAsInt(), place.get("rot").getAsInt());
            else
                g.restore(place.get("cx").getAsInt(), place.get("cz").getAsInt(),
                        place.get("gy").getAsInt(), place.get("rot").getAsInt());
            // -1 means the build is not part of a village.
            g.villageIndex = place.has("village") ? place.get("village").getAsInt() : -1;
            if (place.has("dim")) g.dimension = place.get("dim").getAsString();
            // stepsGuide is always the step-order base, even when the live guide is layered.
            stepsGuide = g;
            // The saved mode decides which guide the step index refers to; Settings is used only
            // when none was saved.
            boolean layers = place.has("mode") ? place.get("mode").getAsString().equals("layers")   // the mode it was saved in
                    : Settings.get().mode == Settings.Mode.LAYERS;
            guide = layers ? Guide.layered(g) : g;
            // The layered copy is a separate guide, so the village index is copied to it.
            guide.villageIndex = g.villageIndex;
            guide.go(place.has("step") ? place.get("step").getAsInt() : 0, false);
            if (place.has("secs")) guide.buildSecs = place.get("secs").getAsInt();
            if (place.has("done") && place.get("done").getAsBoolean()) {
                // Reopened after completing: on the last step it starts as
                // finished; otherwise it stays armed to catch changes.
                guide.everFinished = true;
                // Only a guide restored on its last step opens as finished. An earlier step stays
                // live so changes can still complete it again.
                if (guide.stepIndex >= guide.steps.size() - 1) {
                    guide.finished = true;
                    guide.held = true;
                    guide.finishedAt = System.currentTimeMillis();
                }
            }
            boolean preview = place.has("preview") && place.get("preview").getAsBoolean();
            if (preview) {
                guide.previewing = true;
                guide.announced = false;
                // The co-op, new-plot and resumed cases each get their own wording.
                say(Coop.active()
                        ? "Co-op: " + g.name + " is up as a preview. Walk around it, "
                                + k(moveKey()) + " starts building for everyone."
                        : place.has("ox") && !place.has("step")
                        ? g.name + " is on its plot. Walk around it, " + k(moveKey()) + " to start building."
                        : g.name + " is where you left it, in preview. "
                                + k(moveKey()) + " to start building.");
                // A fresh preview on its plot is saved right away.
                if (place.has("ox") && !place.has("step")) remember(guide);
            } else {
                guide.started = true;
                guide.announced = true;
                say("Carrying on with " + g.name + ": " + (guide.layered ? "layer" : "step")
                        + " " + (guide.stepIndex + 1) + " of " + guide.steps.size() + ".");
            }
            // If Settings names the other mode, applyMode switches to it and goes to the first
            // step, so the restored step index is not kept.
            applyMode();   // then the mode in Settings
            return;
        }
        // A fresh load starts in placing mode and follows the crosshair each tick until
        // dropHere().
        placeWhereLooking(g);
        stepsGuide = g;
        guide = Settings.get().mode == Settings.Mode.LAYERS ? Guide.layered(g) : g;
        guide.placing = true;
    }

    /** Snap a placing build to where the player is looking: hillside, tree, ground or water. */
    private static void placeWhereLooking(Guide g) {
        // Tries hillside, tree, then ground in that order. A hill or tree build that finds no
        // valid spot leaves onHill/onTree false, and dropHere refuses it.
        Minecraft mc = Minecraft.getInstance();
        // Reach is 96 blocks. Fluids count as hits only for water builds, so other builds aim
        // through water.
        HitResult hit = mc.player.pick(96.0, 1.0f, g.onWater());
        // Hillside: aim at a horizontal face of a solid block (the cliff) and
        // the plot backs into it. Anything else leaves it unsnapped.
        if (g.hillFront != null) {
            g.onHill = false;
            if (hit instanceof BlockHitResult bh
                    && hit.getType() == HitResult.Type.BLOCK
                    && bh.getDirection().getAxis().isHorizontal()) {
                BlockPos cliff = bh.getBlockPos();
                BlockState cs = mc.level.getBlockState(cliff);
                // Only solid, non-replaceable blocks count as a cliff face.
                if (!cs.isAir() && !cs.canBeReplaced() && cs.isSolidRender()) {
                    BlockPos f = cliff.relative(bh.getDirection());
                    int n = 0;
                    // From the block in front of the face, sink through air and replaceable
                    // blocks, at most 32 steps, to find the ground height there.
                    while (n++ < 32 && (mc.level.getBlockState(f).isAir()
                            || mc.level.getBlockState(f).canBeReplaced())) f = f.below();
                    g.placeOnHill(cliff, bh.getDirection(), f.getY());
                    g.onHill = true;
                    return;
                }
            }
        }
        // Tree house: aim at a log. Walk down to the trunk's lowest block and,
        // for a big trunk, snap onto a complete 2x2 patch of logs.
        if (g.treeLog != null) {
            g.onTree = false;
            if (hit instanceof BlockHitResult th
                    && hit.getType() == HitResult.Type.BLOCK
                    && mc.level.getBlockState(th.getBlockPos()).is(g.treeLog)) {
                int[] trunk = findTrunk(mc, th.getBlockPos(), g);
                if (trunk != null) {
                    // Face the player, then apply the player's turns.
                    Direction toward = mc.player.getDirection().getOpposite();
                    // floorMod keeps negative turn counts in 0..3, e.g. 5 turns = 1 quarter turn
                    // clockwise.
                    for (int i = 0; i < Math.floorMod(g.placeTurns, 4); i++)
                        toward = toward.getClockWise();
                    g.placeOnTree(trunk[0], trunk[1], trunk[2], toward);
                    g.onTree = true;
                    return;
                }
            }
        }
        BlockPos target;
        if (hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK) {
            target = bh.getBlockPos();
        } else {
            // On a miss, aim 4 blocks ahead on the horizontal, then use the block below that
            // point.
            Vec3 ahead = mc.player.position().add(
                    mc.player.getLookAngle().multiply(1, 0, 1).normalize().scale(4));
            target = BlockPos.containing(ahead).below();
        }
        // On water keep the block under the crosshair; elsewhere sink through
        // replaceable plants, flowers and saplings, stopping at air, fluids and leaves.
        if (!g.onWater()) {
            // At most 3 blocks of sinking, so tall plant stacks cannot pull the build far down.
            for (int i = 0; i < 3; i++) {
                BlockState s = mc.level.getBlockState(target);
                if (s.isAir() || !s.getFluidState().isEmpty() || s.is(BlockTags.LEAVES)) break;
                if (s.canBeReplaced() || s.is(BlockTags.FLOWERS)
                        || s.getBlock() instanceof SaplingBlock) target = target.below();
                else break;
            }
        }
        // Apply the mouse-wheel lift and the build's own aim drop.
        target = target.above(g.placeLift).below(g.aimDrop());
        // The entrance faces the player, then the player's turns apply.
        Direction toward = mc.player.getDirection().getOpposite();
        // The same turn rule as the tree case: face the player, then add quarter turns.
        for (int i = 0; i < Math.floorMod(g.placeTurns, 4); i++) toward = toward.getClockWise();
        g.placeFacing(target, toward);
    }

    /** Descend a clicked log to the trunk's lowest block and, for a 2x2 trunk,
     *  find a full 2x2 patch of logs there. Returns {x, z, groundY}, or null. */
    private static int[] findTrunk(Minecraft mc, BlockPos hit, Guide g) {
        // Walks down at most 64 blocks below the clicked log, so a very tall column of logs cannot
        // loop for long.
        BlockPos p = hit;
        while (mc.level.getBlockState(p.below()).is(g.treeLog)
                && hit.getY() - p.getY() < 64) p = p.below();
        int base = p.getY();
        // A trunk pattern with 4 or more columns is treated as 2x2.
        boolean big = g.treeTrunk.length >= 4;
        if (!big) return new int[]{p.getX(), p.getZ(), base};
        // Big trunk: a 2x2 patch that includes the clicked column and is all logs at the base.
        for (int dx = -1; dx <= 0; dx++) for (int dz = -1; dz <= 0; dz++) {
            // The four 2x2 patches that contain column (x, z) are tried in order. For x = 10, z =
            // 20 their corners are (9,19), (9,20), (10,19), (10,20); the first that is all logs at
            // the base wins.
            int x0 = p.getX() + dx, z0 = p.getZ() + dz;
            boolean all = true;
            for (int i = 0; i < 2 && all; i++)
                for (int j = 0; j < 2 && all; j++)
                    all = mc.level.getBlockState(new BlockPos(x0 + i, base, z0 + j)).is(g.treeLog);
            if (all) return new int[]{x0, z0, base};
        }
        // The trunk is wide but has no full 2x2 patch of logs at its base, so the tree is refused.
        return null; // no full patch under the log
    }

    /** Confirm placing. False if it can't be placed here. */
    public static boolean dropHere() {
        // Hill and tree builds need a valid snap first. Otherwise placing ends and the step-order
        // base is moved to the same spot as the live guide.
        Guide g = guide;
        if (g == null || !g.placing) return false;
        if (g.hillFront != null && !g.onHill) {
            overlay("Aim at the side of a flat hillside to place it");
            return false;
        }
        if (g.treeLog != null && !g.onTree) {
            overlay("Find " + g.treeWanted() + " and aim at its trunk to place it");
            return false;
        }
        g.placing = false;
        // Placement includes rotation, so turning a build in place also counts as a move and
        // restarts it.
        boolean moved = g.moveFrom != null && !Arrays.equals(g.moveFrom, g.placement());
        g.moveFrom = null;
        g.strays.clear();
        if (stepsGuide != null && stepsGuide != g) {
            int[] p = g.placement();
            stepsGuide.restore(p[0], p[1], p[2], p[3]);
        }
        // A build that actually moved starts over; one put down in the same
        // spot keeps its progress.
        if (moved) for (Guide r : new Guide[]{g, stepsGuide}) if (r != null) r.restart();
        // Both guides restart after a real move, so their progress does not disagree.
        Effects.sound(Settings.Sound.UI, SoundEvents.AMETHYST_BLOCK_PLACE, 1.0f, 0.9f);
        // A started build dropped back in its own spot keeps building and skips preview.
        if (g.started && !moved) return true; // repositioned a live guide
        // Preview stage: the ghost stays at the placed spot while the player
        // walks around it. The move key starts building; the cancel key moves it.
        g.previewing = true;
        g.started = false;
        // Zeroing lastOverlay and hintTicks lets previewHintTick show the hint again on the next
        // tick.
        holdMsg = null;  // a held message must not cover the preview hint
        lastOverlay = 0; hintTicks = 0;
        show(previewHint());
        Coop.manual();
        remember(g);
        return true;
    }

    /** Leave preview and start building. */
    static void startBuilding(Guide g) {
        // The steps summary is shown once per guide; the key help once ever, because seenHelp is
        // saved.
        g.previewing = false;
        g.started = true;
        if (!g.announced) {
            g.announced = true;
            say(g.name + ": " + g.steps.size() + " steps. Material list: "
                    + k(materialsKey()) + ".");
            if (!Settings.get().seenHelp) {
                say(k("Left/Right arrows") + " change step, " + k(moveKey())
                        + " picks the build up to move it, " + k("Down")
                        + " hides it, " + k(peekKey())
                        + " peeks at the next step, " + k(browseKey())
                        + " opens the build browser."
                        + " (Change keys in Controls.)");
                Settings.get().seenHelp = true;
                Settings.save();
            }
        }
        // If the site has blocks in the way, clear them before step 1.
        Minecraft mc = Minecraft.getInstance();
        // With no level the survey reads as empty, so no clearing starts.
        int[] site = mc.level == null ? new int[]{0, 0} : g.survey(mc.level);
        // Clearing applies only when starting at step 1 and the survey finds something in the way.
        g.clearing = g.stepIndex == 0 && site[0] + site[1] > 0;
        // The number of red blocks at the start, kept as the total for clearing progress.
        g.clearTotal = g.strays.size();
        if (!g.clearing) overlay("Started! Build the ghost blocks.");
        else overlay("Started! First clear the site (shown red)");
        Effects.sound(Settings.Sound.UI, SoundEvents.PLAYER_LEVELUP, 1.3f, 0.35f);
        Coop.manual();
        remember(g);
    }

    /** Put the current guide down for good: blocks stay, nothing more is drawn. */
    static void stopFollowing() {
        if (guide != null) {
            say("Stopped following " + guide.name + ". Your blocks stay; "
                    + k(browseKey()) + " for another build.");
        }
        guide = null;
        stepsGuide = null;
        Coop.leave(false);
        // The saved placement is deleted, so the build will not come back on rejoin.
        Places.delete(worldKey);   // stopped = put away, not paused
    }

    /** A finished build put away. No chat line while a village is active. */
    static void finishUp(Guide g) {
        // Village builds report through Village.finished, so no chat line here.
        if (Village.active == null)
            say("Finished " + g.name + ". For your next build, press "
                    + k(browseKey()) + " (or the ObvaNor button on the pause menu).");
        guide = null;
        stepsGuide = null;
        Places.delete(worldKey);
    }

    /** Put the guide away without touching any blocks. */
    static void putAway(Guide g, boolean wasPlaced) {
        overlay("Put away " + g.name + ". "
                + k(browseKey()) + " for another build");
        // Only a placed guide has a saved placement and a co-op session to drop.
        if (wasPlaced) {
            // A build put away while first being placed has no saved placement or co-op session to
            // drop.
            Places.delete(worldKey);
            Coop.leave(false);
        }
        Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(), 0.6f, 0.8f);
        guide = null;
        stepsGuide = null;
    }

    /** Pick the build up to move it; one key places it, another puts it back. */
    static void pickUp(Guide g) {
        // moveFrom is the spot to return to on cancel, and the reference dropHere uses to decide
        // whether the build moved.
        g.moveFrom = g.placement();
        g.placing = true;
        // Turns and lift restart from zero for the new spot.
        g.placeTurns = 0;
        g.placeLift = 0;   // re-find it at ground level
        // The preview pick-up in tick() sets this again after calling here.
        previewPickedAt = 0;   // a pick-up from preview sets it anew
        overlay("Moving the build: " + k(moveKey()) + " places it, "
                + k(cancelKey()) + " puts it back");
    }

    /**
     * Mouse wheel raises or lowers the build while placing it, up to 64 blocks
     * either way. Only while placing and with no screen open.
     */
    public static boolean scrolled(double amount) {
        // Each wheel event moves the lift one block, however large the amount, clamped to -64..64.
        // Returning true consumes the scroll only while placing.
        Guide g = guide;
        Minecraft mc = Minecraft.getInstance();
        if (g == null || !g.placing || mc.gui.screen() != null || amount == 0) return false;
        g.placeLift = Math.max(-64, Math.min(64, g.placeLift + (amount > 0 ? 1 : -1)));
        overlay(g.placeLift == 0 ? "Back at ground level"
                : g.placeLift > 0 ? (g.placeLift + (g.placeLift == 1 ? " block up" : " blocks up"))
                : (-g.placeLift + (g.placeLift == -1 ? " block down" : " blocks down")));
        return true;
    }

    /** Undo a move: the build goes back where it was. */
    static void cancelMove(Guide g) {
        // Nothing happens unless a move is in progress.
        int[] p = g.moveFrom;
        if (p == null) return;
        g.restore(p[0], p[1], p[2], p[3]);
        if (stepsGuide != null && stepsGuide != g)
            stepsGuide.restore(p[0], p[1], p[2], p[3]);
        g.placing = false;
        g.moveFrom = null;
        // A build that had not started goes back to preview; a started one resumes building.
        if (!g.started) g.previewing = true;   // moved from preview: put it back there
        Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(), 0.8f, 0.5f);
        overlay("Put back where it was");
    }

    /**
     * Called when a block changes in the world: steps back if a block from an
     * earlier step is gone, and flags wrong changes in red.
     */
    public static void blockChanged(BlockPos pos, BlockState oldState, BlockState newState) {
        // Changes are ignored while placing, in preview, without a player, or when the guide is
        // not here.
        Guide g = guide;
        Minecraft mc = Minecraft.getInstance();
        if (g == null || g.placing || g.previewing || mc.player == null || !g.here()) return;
        // Breaking a block from an earlier step goes back to that step.
        int back = g.brokenEarlier(mc.level, pos);
        // brokenEarlier returns -1 when no earlier step lost a block.
        if (back >= 0) {
            g.go(back, false);
            Guide.Step s = g.step();
            // Layered steps are named by layer number; others by 1-based step number.
            String which = s.layerNo > 0 ? "layer " + s.layerNo : "step " + (back + 1);
            overlay("A block from " + which + " came out: back to " + which);
            Effects.sound(Settings.Sound.WRONG, SoundEvents.NOTE_BLOCK_BASS.value(), 0.9f, 0.6f);
            return;
        }
        // After completion, changes are not flagged.
        if (g.finished) return;
        // After completion changes are not flagged, but the step-back check above still runs.
        if (g.checkChanged(pos, oldState, newState)) {
            Effects.sound(Settings.Sound.WRONG, SoundEvents.NOTE_BLOCK_BASS.value(), 0.7f, 0.8f);
            // If the new block is solid and not replaceable, a wrong block was placed; otherwise a
            // needed block was removed.
            if (mc.gui != null) mc.gui.hud.setOverlayMessage(
                    !newState.isAir() && !newState.canBeReplaced()
                            ? Component.literal("That ").append(newState.getBlock().getName())
                                    .append(Component.literal(" doesn't go there (shown in red)"))
                                    .withStyle(ChatFormatting.RED)
                            : Component.literal("That ").append(oldState.getBlock().getName())
                                    .append(Component.literal(" shouldn't be dug up: put it back (shown in red)"))
                                    .withStyle(ChatFormatting.RED), false);
        }
    }

    /** Open someone's shared build here at its saved placement. */
    static void loadShared(String slug, JsonObject place) { load(slug, place); }

    /**
     * Runs every client tick. Key clicks are drained first, so clicks made while no guide is
     * active or a screen is open are dropped rather than replayed later.
     */
    private static void tick(Minecraft mc) {
        Effects.tick(mc);
        Coop.tick(mc);
        holdTick();
        // Each key is read only once per tick here; a second pressed() on the same key this tick
        // would return false.
        boolean next = pressed(nextKey);
        boolean prev = pressed(prevKey);
        boolean rotate = pressed(rotateKey);
        boolean move = pressed(moveKey);
        boolean hide = pressed(hideKey);
        boolean cancel = pressed(cancelKey);
        if (pressed(settingsKey) && mc.gui.screen() == null)
            mc.gui.setScreen(new SettingsScreen(null));
        if (pressed(materialsKey) && mc.gui.screen() == null) openMaterials(null);
        if (pressed(browseKey) && mc.gui.screen() == null && mc.player != null)
            mc.gui.setScreen(new BrowseScreen(null));
        if (pressed(pasteKey) && mc.gui.screen() == null) Paste.pressed();
        if (pressed(undoKey) && mc.gui.screen() == null) Paste.undo();
        if (pressed(shareKey) && mc.gui.screen() == null) SharePhoto.pressed();
        // In photo mode the cancel key closes it and does nothing else.
        if (SharePhoto.photoMode && cancel) { SharePhoto.cancel(); cancel = false;
            overlay("Photo mode closed"); }
        SharePhoto.tick(mc);
        Paste.tick(mc);
        if (pressed(easyKey) && mc.player != null) {
            Settings s = Settings.get();
            s.easyPlace = !s.easyPlace;
            Settings.save();
            overlay(s.easyPlace
                    ? "Easy Place on: hold right-click on a ghost block"
                    : "Easy Place off");
            Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(),
                    s.easyPlace ? 1.4f : 0.9f, 0.5f);
        }
        // Peek while the key is held (or the self-test forces it) and no screen is open.
        peeking = (peekKey.isDown() || forcePeek) && mc.gui.screen() == null;
        Orbit.tick(mc);
        // A new world must never inherit the last one's build: once a second,
        // check the world key and restore what was saved for it.
        if (mc.level != null && mc.player != null) {
            // Once every 20 ticks (one second at normal speed). keyTicks starts at 19, so the
            // first in-world tick already checks.
            if (++keyTicks >= 20) {
                keyTicks = 0;
                String key = Places.worldKey();
                // A null key keeps the current world.
                if (key != null && !key.equals(worldKey)) {
                    worldKey = key;
                    // The guide is cleared before the async load, so it stays null until the saved
                    // build arrives.
                    guide = null;
                    lastSaved = null;
                    JsonObject place = Places.load(key);
                    if (place != null && place.has("slug"))
                        load(place.get("slug").getAsString(), place);
                    // Villages are restored only while Labs is on.
                    if (Settings.get().labs) Village.loadFor(key);
                    UpdateCheck.onJoin(version());
                    checkKeyClashes(mc);
                }
            }
            Guide g = guide;
            Village vil = Village.active;
            // The village takes the keys while it's being placed or no guide is live.
            if (vil != null && (g == null || vil.placing)
                    && mc.gui.screen() == null) {
                if (vil.placing) {
                    // & 3 cycles vrot through 0..3.
                    if (rotate) { vil.vrot = (vil.vrot + 1) & 3; overlay("Turned the village"); }
                    vil.followCrosshair(mc);
                    if (move) { vil.placing = false; Village.save();
                        overlay("Village put down. Look at a plot and press "
                                + k(moveKey()) + " to build it");
                        Effects.sound(Settings.Sound.UI, SoundEvents.AMETHYST_BLOCK_PLACE, 1f, 0.9f); }
                    else if (cancel) { Village.stop(); overlay("Village put away"); }
                    // While the village is placed, nothing below runs: no guide handling, saving
                    // or target update.
                    return; // while the village is being placed, nothing below runs
                }
                // Move on an aimed plot starts building it; with no plot aimed it only shows a
                // hint.
                if (move) {
                    int plot = vil.aimed(mc);
                    if (plot >= 0) { vil.build(plot); return; }
                    overlay("Look at a plot first");
                }
            }
            if (g == null) return;
            // An empty dimension matches any dimension; otherwise the guide pauses in other
            // dimensions.
            if (!g.dimension.isEmpty()
                    && !g.dimension.equals(mc.level.dimension().identifier().toString()))
                return;
            // Build time counts once a second while the player is within 24
            // blocks of a started, unfinished build.
            if (g.started && !g.finished && !g.placing && !g.previewing
                    && g.bounds().inflate(24).contains(mc.player.position())
                    && ++g.buildTicks >= 20) {
                // Counts one second of build time per 20 ticks, only within 24 blocks of the
                // build's bounds.
                g.buildTicks = 0;
                g.buildSecs++;
                // Save every 15 seconds of build time.
                if (g.buildSecs % 15 == 0) remember(g);
            }
            // After completion the guide stays until the player hides it,
            // which puts it away.
            if (g.finished && !g.placing) {
                // When finished, hide puts the build away for good rather than hiding it.
                if (hide) { finishUp(g); return; }
            } else if (hide) {
                g.visible = !g.visible;
                overlay(g.visible ? "Guide shown"
                        : "Guide hidden (" + k("Down arrow") + " to show)");
            }
            // Preview: the move key starts building, cancel picks it up.
            if (g.previewing && !g.placing) {
                // Starting returns at once, so this tick's other keys do nothing to the build.
                if (move) { startBuilding(g); return; }
                if (cancel) {
                    pickUp(g);
                    g.previewing = false;
                    // Opens the 3-second window in which one more cancel puts the build away.
                    previewPickedAt = System.currentTimeMillis();
                    overlay("Moving it: " + k(moveKey())
                            + " places it, " + k(cancelKey()) + " again puts it away");
                    return;
                }
                // While the hint is up, the build is saved every preview tick; unchanged states
                // are skipped in remember().
                previewHintTick();
                // In preview, rotate turns the build and the arrow keys mirror it.
                if (rotate || next || prev) {
                    // Rotate wins when it is pressed together with an arrow key.
                    if (rotate) g.rotate(); else g.mirror();
                    // Keeps the step-order base on the same placement as the layered guide.
                    if (stepsGuide != null && stepsGuide != g) {
                        int[] p = g.placement();
                        stepsGuide.restore(p[0], p[1], p[2], p[3]);
                    }
                    overlay(rotate ? "Turned it" : (g.mirrored() ? "Mirrored" : "Not mirrored"));
                }
                remember(g);
                return;
            }
            if (g.placing) {
                if (cancel && g.moveFrom != null) {
                    // Just picked up from preview: one more cancel puts it
                    // away. Otherwise it goes back where it was.
                    if (System.currentTimeMillis() - previewPickedAt < 3000) {
                        // Within 3 seconds of picking it up from preview, a second cancel puts the
                        // build away and deletes its saved spot.
                        previewPickedAt = 0;
                        putAway(g, true);
                        return;
                    }
                    cancelMove(g);
                    return;
                }
                // A fresh placement (no moveFrom) is dropped without touching any saved placement.
                if (cancel) { putAway(g, false); return; }
                if (rotate) g.placeTurns++;   // spin the entrance around the build
                // While placing, the arrow keys mirror instead of changing steps.
                if (next || prev) {
                    g.mirror();
                    overlay(g.mirrored() ? "Mirrored" : "Not mirrored");
                }
                placeWhereLooking(g);
                if (move) dropHere();
                // Until dropped, nothing below runs: no step changes, saving or targeting.
                if (g.placing) return; // still placing
            } else {
                if (rotate) { g.rotate(); overlay("Turned the build"); }
                if (move) {   // pick the whole build up to move it
                    pickUp(g);
                    return;
                }
                // Stop following without touching the blocks; needs a second
                // press within 3 seconds.
                if (cancel) {
                    // Two cancels within 3000 ms stop following; the first only arms the check.
                    long now = System.currentTimeMillis();
                    if (now - cancelArmedAt < 3000) {
                        cancelArmedAt = 0;
                        stopFollowing();
                        return;
                    }
                    cancelArmedAt = now;
                    overlay("Press " + k(cancelKey()) + " again to stop following "
                            + g.name + " (your blocks stay)");
                }
            }
            if (g.clearing && next) {
                // Skip the clearing and move on.
                g.clearing = false;
                // Consumed so the same press does not also advance past step 1.
                next = false;  // don't also change step on this same press
                overlay("Skipped clearing the site: step 1");
            }
            // Step changes clamp at both ends; presses past them are ignored.
            if (next && g.stepIndex < g.steps.size() - 1) {
                g.go(g.stepIndex + 1, true);
                Coop.manual();
            }
            if (prev && g.stepIndex > 0) {
                g.go(g.stepIndex - 1, true);
                Coop.manual();
            }
            // Co-op is told about any manual change from this tick.
            if (rotate || move) Coop.manual();
            g.playerFeetY = mc.player.getY();
            g.updateRails(mc.level);
            // During clearing the site is re-checked each tick, and step checks below stay off
            // until it is clear.
            if (g.clearing) {
                g.refresh(mc.level);
                if (g.strays.isEmpty()) {
                    g.clearing = false;
                    overlay("Site clear! Step 1");
                    Effects.sound(Settings.Sound.UI, SoundEvents.PLAYER_LEVELUP, 1.3f, 0.35f);
                }
            }
            // Re-check the current step whenever its chunks are loaded, and
            // advance through up to 8 already-done steps a tick.
            for (int i = 0; i < 8 && !g.clearing && g.stepLoaded(mc.level); i++) {
                // Advances through up to 8 already-built steps per tick, and only while the
                // current step's chunks are loaded. Each done step falls through to the next.
                boolean done = g.refresh(mc.level);
                Guide.Step cur = g.step();
                // Per-block effects play only for 1 to 4 new blocks, so a large batch, e.g. on
                // reload, stays quiet. Progress is done/total, e.g. 3/12 = 0.25; a zero total
                // gives 1.
                if (cur != null && !g.newlyDone.isEmpty() && g.newlyDone.size() <= 4)
                    for (int[] c : g.newlyDone) Effects.placed(g, c,
                            g.status.total > 0 ? (float) g.status.done / g.status.total : 1f);
                if (!done) break;
                if (g.stepIndex < g.steps.size() - 1) {
                    // Only the first step done this tick plays its sound.
                    boolean live = i == 0;
                    // Only the first step done this tick sounds; steps skipped in the same tick
                    // are silent.
                    if (live && cur != null && cur.kind != Guide.Kind.GOTO)
                        Effects.stepDone(g, cur);
                    // A milestone already reached before is stepped over.
                    boolean seen = g.stepIndex + 1 <= g.reached;
                    // seen is true when this next step was already reached before.
                    g.go(g.stepIndex + 1, false);
                    Guide.Step nx = g.step();
                    // A milestone reached before is skipped, unless it is the last step. A new one
                    // starts the orbit and stops the loop for this tick.
                    if (nx.kind == Guide.Kind.MILESTONE && seen
                            && g.stepIndex < g.steps.size() - 1)
                        g.go(g.stepIndex + 1, false); // step over a re-found milestone
                    else if (nx.kind == Guide.Kind.MILESTONE) {
                        // New milestone: fanfare and orbit; the exterior
                        // card opens once the orbit ends (checked below).
                        Effects.milestone(null, null);
                        Orbit.start(g, mc, () -> exteriorPopupDue = true);
                        break;
                    }
                    else if (live && nx.kind == Guide.Kind.GOTO)
                        Effects.milestone(nx.text != null ? nx.text : "Next floor", g.name);
                    continue;
                } else if (!g.held) {
                    g.held = true;
                    g.finished = true;
                    g.finishedAt = System.currentTimeMillis();
                    // Only the first completion celebrates, counts and reports; later ones, after
                    // repairs, only show an overlay.
                    if (!g.everFinished) {
                        celebrations++;
                        Effects.buildDone(g);
                        say("Build complete! Nice work.");
                        reportDone(g);
                        Village.finished(g.villageIndex);   // a village plot reports back to the village
                    } else overlay("All fixed: the build is complete again");
                    // Set either way, so later completions take the quiet branch.
                    g.everFinished = true;
                }
                // The last step is done, so the loop stops.
                break;
            }
            // After a milestone's orbit ends, open the exterior card once.
            if (exteriorPopupDue && mc.gui.screen() == null
                    && g.step().kind == Guide.Kind.MILESTONE) {
                // Opens only when the current step is the milestone and no screen is open, and
                // then only once.
                exteriorPopupDue = false;
                mc.gui.setScreen(new ExteriorDoneScreen(g));
            }
            // A wrong block takes priority as the target over the nearest unbuilt block.
            g.target = g.nearestTodo(mc.level, mc.player.getEyePosition());
            g.targetIsWrong = false;
            // The nearest wrong block takes the target before unbuilt ones.
            if (!g.strays.isEmpty()) {
                Vec3 eye = mc.player.getEyePosition(), best = null;
                // Strays are packed BlockPos longs; they are compared by squared distance to the
                // eye.
                for (long pos : g.strays) {
                    Vec3 v = Vec3.atCenterOf(BlockPos.of(pos));
                    if (best == null || v.distanceToSqr(eye) < best.distanceToSqr(eye)) best = v;
                }
                g.target = best;
                g.targetIsWrong = true;
            }
            // With infinite materials nothing is needed.
            g.needs = mc.player.hasInfiniteMaterials() ? List.of()
                    : Materials.forStep(g, mc.level, g.step(), mc.player.getInventory());
            // Called every tick; unchanged saves are skipped inside.
            remember(g);
            return;
        }
        // Out of a world: forget the guide so it can't carry into the next one.
        guide = null;
        worldKey = null;
        // 19 makes the next in-world tick check the world key at once.
        keyTicks = 19;   // check the world key again promptly on rejoin
    }

    /** Response bodies fetched this session, by slug. */
    private static final Map<String, String> fetched =
            new HashMap<>();

    /**
     * Clearing lastSaved makes the next remember() write even if the JSON matches the last one.
     */
    static void forgetWorld() { guide = null; worldKey = null; lastSaved = null; }
    private static int keyTicks = 19;
    private static long lastOverlay;
    /** Tick counter for re-showing the preview hint. */
    private static int hintTicks;
    /**
     * The message held by overlay(msg, seconds); null when nothing is held.
     */
    private static String holdMsg;
    private static long holdUntil;
    private static int holdTicks;

    private static String lastSaved;   // skip redundant writes

    /** Saves the build's placement and progress for this world and shares it with co-op. */
    private static void remember(Guide g) {
        // Preview and done are written only when true, and secs only when above 0, so a missing
        // field loads as not set. An unchanged JSON string returns early, skipping both the save
        // and the co-op share.
        int[] p = g.placement();
        JsonObject o = new JsonObject();
        o.addProperty("slug", g.slug);
        o.addProperty("cx", p[0]);
        o.addProperty("cz", p[1]);
        o.addProperty("gy", p[2]);
        o.addProperty("rot", p[3]);
        o.addProperty("step", g.stepIndex);
        o.addProperty("dim", g.dimension);
        o.addProperty("mode", g.layered ? "layers" : "steps");
        if (g.previewing) o.addProperty("preview", true);   // loads waiting, not started
        if (g.villageIndex >= 0) o.addProperty("village", g.villageIndex);
        // Build time survives a relog.
        if (g.buildSecs > 0) o.addProperty("secs", g.buildSecs);
        if (g.everFinished) o.addProperty("done", true);
        String s = o.toString();
        if (s.equals(lastSaved)) return;   // unchanged: nothing to write
        lastSaved = s;
        Places.save(worldKey, o);
        // Co-op: progress is shared whenever it is saved.
        Coop.shareState(g);
    }

    /** Switch the live guide between step order and layers, keeping its
     *  placement and starting from the first step. */
    static void applyMode() {
        // No-op without a loaded guide or when it is already in the wanted mode.
        Guide cur = guide, base = stepsGuide;
        if (cur == null || base == null) return;
        boolean wantLayers = Settings.get().mode == Settings.Mode.LAYERS;
        if (wantLayers == cur.layered) return;
        int[] p = cur.placement();
        // The base takes the live guide's placement first, so the new guide appears where the old
        // one was.
        base.restore(p[0], p[1], p[2], p[3]);
        Guide next = wantLayers ? Guide.layered(base) : base;
        // The new guide always starts at its first step; step progress does not carry across.
        next.go(0, false);
        guide = next;
        say(wantLayers
                ? "Now guiding layer by layer."
                : "Now guiding in ObvaNor's step order.");
    }

    /** Set the mode and apply it now if a build is loaded; otherwise it is
     *  saved for the next build. */
    private static void setMode(Settings.Mode m) {
        Settings.get().mode = m;
        Settings.save();
        applyMode();
    }

    /** Link the account with a code from the website's Account page. */
    static void link(String code, Runnable done) {
        // done runs on the client thread once, whatever the outcome.
        say("Linking...");
        Minecraft mc = Minecraft.getInstance();
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        HttpRequest req = HttpRequest.newBuilder(URI.create(API + "/api/mod-link?action=redeem"))
                .timeout(Duration.ofSeconds(20))
                .header("User-Agent", "ObvaNor-Guide-Mod/" + version())
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> mc.execute(() -> {
            if (err != null) {
                say("Could not reach voxelplans.example. Check your connection and try again.");
                if (done != null) done.run();
                return;
            }
            try {
                JsonObject o = JsonParser.parseString(res.body()).getAsJsonObject();
                // Only a 200 reply with a token links. A body that is not JSON falls to the catch
                // below.
                if (res.statusCode() == 200 && o.has("token")) {
                    Account.save(o.get("token").getAsString(),
                            o.has("name") ? o.get("name").getAsString() : "your account");
                    // The plan tier is stored only if the server sends one.
                    if (o.has("tier")) Account.setTier(o.get("tier").getAsString());
                    say("Linked to " + Account.name() + ". Every build your plan "
                            + "includes will now load.");
                } else {
                    say(o.has("error") ? o.get("error").getAsString() : "That code did not work.");
                }
            } catch (Exception e) {
                say("That code did not work.");
            }
            if (done != null) done.run();
        }));
    }

    /**
     * Reports a completed build to the website when the account is linked;
     * the answer only adds a chat line.
     */
    private static void reportDone(Guide g) {
        // Does nothing when not linked.
        String t = Account.token();
        if (t == null) return;   // not linked
        JsonObject body = new JsonObject();
        body.addProperty("slug", g.slug);
        // "layers" is the build's height in blocks, rounded: a Y size of 12.0 sends 12.
        body.addProperty("layers", (int) Math.round(g.bounds().getYsize()));
        HttpRequest req = HttpRequest.newBuilder(URI.create(API + "/api/mod-link?action=done"))
                .timeout(Duration.ofSeconds(20))
                .header("User-Agent", "ObvaNor-Guide-Mod/" + version())
                .header("X-GB-Mod-Token", t)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        Minecraft mc = Minecraft.getInstance();
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> mc.execute(() -> {
            // The body is not parsed; only the exact compact text "first":true triggers the chat
            // line.
            if (err == null && res.statusCode() == 200
                    && res.body().contains("\"first\":true"))
                say("Counted on voxelplans.example: see your achievements on your Account page.");
        }));
    }

    /** Remove the link locally and server-side. Nothing is sent if already unlinked. */
    static void unlink(Runnable done) {
        // The local link is cleared and done runs before the server call, so the player is
        // unlinked here whatever the server replies.
        String t = Account.token();
        Account.clear();
        say("Unlinked. Only the free test builds will load until you link again.");
        if (done != null) done.run();
        if (t == null) return;
        HttpRequest req = HttpRequest.newBuilder(URI.create(API + "/api/mod-link?action=unlink"))
                .timeout(Duration.ofSeconds(20))
                .header("User-Agent", "ObvaNor-Guide-Mod/" + version())
                .header("X-GB-Mod-Token", t)
                .POST(HttpRequest.BodyPublishers.noBody())
                .build();
        // The reply is discarded; the result is never checked.
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.discarding());
    }

    /** Open the materials screen for the guided build. */
    static void openMaterials(Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        // A guide and a player are both needed; otherwise the player gets a hint instead of a
        // screen.
        if (guide != null && mc.player != null) {
            mc.gui.setScreen(new MaterialsScreen(parent, guide));
            return;
        }
        overlay("Start a build first: the ObvaNor button on the pause menu, then Browser");
    }

    /** /gorillo materials: list what the guided build still needs, relative to the current step and inventory. */
    private static void materials() {
        Minecraft mc = Minecraft.getInstance();
        Guide g = guide;
        // Prefer the materials screen; the chat list below is a fallback.
        if (g != null && mc.player != null) {
            mc.execute(() -> openMaterials(null));
            return;
        }
        if (g == null || mc.player == null || mc.level == null) {
            say("Pick a build first: " + k(browseKey()) + " or the ObvaNor button on the pause menu.");
            return;
        }
        List<Materials.Need> list = Materials.forRest(g, mc.level, mc.player.getInventory());
        if (list.isEmpty()) { say("Nothing left to gather."); return; }
        say("Still needed for " + g.name + " (from step " + (g.stepIndex + 1) + "):");
        int shown = 0;
        for (Materials.Need n : list) {
            boolean ok = !n.short_();
            chat(Component.literal(ok ? "  \u2714 " : "  \u2022 ")
                    .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.GRAY)
                    .append(Component.literal(n.need() + " ").withStyle(ChatFormatting.WHITE))
                    .append(new ItemStack(n.item()).getHoverName().copy().withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(mc.player.hasInfiniteMaterials() ? ""
                            : "  (have " + n.have() + ")")
                            .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED)));
            if (++shown >= 40) { say("...and " + (list.size() - shown) + " more."); break; }
        }
    }

    /**
     * Drains every queued click of the key; true if there was at least one.
     */
    private static boolean pressed(KeyMapping k) {
        // Drains every queued click, so clicks made during slow ticks count as one press.
        boolean p = false;
        while (k.consumeClick()) p = true;
        return p;
    }

    static void overlay(String msg) {
        // A new message replaces any held one.
        holdMsg = null;
        // Marks the time, so the preview hint waits 3 seconds before covering this message.
        lastOverlay = System.currentTimeMillis();
        show(msg);
    }

    private static String previewHint() {
        return "Preview: walk around it. " + k(moveKey())
                + " start building, " + k(cancelKey()) + " move it";
    }

    /** Re-shows the preview hint every 30 ticks, but not within 3 seconds of
     *  another message. */
    private static void previewHintTick() {
        // 30 ticks is about 1.5 s at normal tick speed. The counter starts at 0, so a reset shows
        // the hint at once.
        if (System.currentTimeMillis() - lastOverlay < 3000) return;
        if (hintTicks++ % 30 == 0) show(previewHint());
    }

    /** Like {@link #overlay}, but re-shown every 30 ticks for {@code seconds}
     *  so later messages don't erase it. */
    static void overlay(String msg, int seconds) {
        show(msg);
        holdMsg = msg;
        // 1000L keeps the product in long. Held for 5 seconds, the message shows for 5000 ms.
        holdUntil = System.currentTimeMillis() + seconds * 1000L;
        holdTicks = 0;
    }

    private static void show(String msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui != null) mc.gui.hud.setOverlayMessage(styled(msg), false);
    }

    private static void holdTick() {
        if (holdMsg == null) return;
        if (System.currentTimeMillis() > holdUntil) { holdMsg = null; return; }
        // Re-shown every 30 ticks until holdUntil passes, then dropped.
        if (++holdTicks % 30 == 0) show(holdMsg);
    }

}
