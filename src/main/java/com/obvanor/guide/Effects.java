package com.obvanor.guide;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.phys.AABB;

/**
 * The feedback of building: a note when a block lands, a chime when a step
 * is done, a title on every milestone, and fireworks when the build is
 * finished. The fireworks scale with the size of the build and go off above it.
 * The pitch of the block note climbs the C major pentatonic with the build's
 * progress.
 */
public final class Effects {

    private Effects() {
    }

    /**
     * Shared by note, particles and fireworks; none of it needs to be repeatable.
     */
    private static final Random RANDOM = new Random();

    /** C major pentatonic over two octaves, in semitones. */
    private static final int[] SCALE = {0, 2, 4, 7, 9, 12, 14, 16, 19, 21, 24};

    /** [fireAtTick, x, y, z] of the rockets still to go off. */
    private static final List<long[]> fireworks = new ArrayList<>();
    /**
     * Client ticks counted by tick(); the fireworks' due times are on this clock.
     */
    private static long ticks;

    static void sound(Settings.Sound kind, SoundEvent s, float pitch, float volume) {
        Settings set = Settings.get();
        if (!set.on(kind)) return;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(s, pitch, volume * set.volume * set.volumeOf(kind)));
    }

    /**
     * The pitch walks up the scale with the build's progress.
     */
    public static void placed(Guide g, int[] cell, float progress) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos p = g.worldPos(cell);
        // progress 0..1 picks index 0..10; min keeps 1 or above on the top note. Example: 0.5
        // gives index 5, 12 semitones.
        int note = SCALE[Math.min(SCALE.length - 1, (int) (progress * (SCALE.length - 1)))];
        sound(Settings.Sound.BLOCK, SoundEvents.NOTE_BLOCK_PLING.value(),
                (float) Math.pow(2, (note - 12) / 12.0), 0.35f);
        // The note is played before this check, so it sounds even with effects off.
        if (!Settings.get().effects || mc.level == null) return;
        for (int i = 0; i < 6; i++) {
            mc.level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                    p.getX() + 0.15 + RANDOM.nextDouble() * 0.7,
                    p.getY() + 0.3 + RANDOM.nextDouble() * 0.8,
                    p.getZ() + 0.15 + RANDOM.nextDouble() * 0.7,
                    0, 0.02, 0);
        }
    }

    /**
     * A step is finished: a chime and light rising from up to 40 of its blocks.
     */
    public static void stepDone(Guide g, Guide.Step s) {
        Minecraft mc = Minecraft.getInstance();
        sound(Settings.Sound.STEP, SoundEvents.NOTE_BLOCK_CHIME.value(), 1.25f, 0.6f);
        if (!Settings.get().effects || mc.level == null || s == null) return;
        int n = Math.min(40, s.cells.length);
        for (int i = 0; i < n; i++) {
            // Up to 40 cells each appear once; larger steps take 40 random cells, which may
            // repeat.
            int[] c = s.cells[s.cells.length <= 40 ? i : RANDOM.nextInt(s.cells.length)];
            BlockPos p = g.worldPos(c);
            for (int k = 0; k < 2; k++) {
                mc.level.addParticle(ParticleTypes.END_ROD,
                        p.getX() + RANDOM.nextDouble(),
                        p.getY() + 0.6 + RANDOM.nextDouble() * 0.6,
                        p.getZ() + RANDOM.nextDouble(),
                        (RANDOM.nextDouble() - 0.5) * 0.04,
                        0.04 + RANDOM.nextDouble() * 0.03,
                        (RANDOM.nextDouble() - 0.5) * 0.04);
            }
        }
    }

    /**
     * A sound and a title for a milestone.
     */
    public static void milestone(String title, String subtitle) {
        Minecraft mc = Minecraft.getInstance();
        sound(Settings.Sound.MILESTONE, SoundEvents.PLAYER_LEVELUP, 1.0f, 0.6f);
        if (mc.gui == null || title == null) return;
        // Fade in, stay and fade out, in ticks.
        mc.gui.hud.setTimes(8, 50, 16);
        mc.gui.hud.setSubtitle(Component.literal(subtitle));
        mc.gui.hud.setTitle(Component.literal(title).withStyle(Theme.brandChat()));
    }

    /**
     * The build is finished: a sound, a title and fireworks scheduled above it.
     */
    public static void buildDone(Guide g) {
        Minecraft mc = Minecraft.getInstance();
        sound(Settings.Sound.FINISH, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.8f);
        if (mc.gui != null) {
            mc.gui.hud.setTimes(10, 70, 20);
            mc.gui.hud.setSubtitle(Component.literal(g.name));
            mc.gui.hud.setTitle(Component.literal("Build complete!").withStyle(ChatFormatting.GREEN));
        }
        if (!Settings.get().effects) return;
        AABB b = g.bounds();
        int blocks = g.finishedCells().size();
        // Bigger builds get more rockets.
        int count = blocks < 250 ? 4 : blocks < 800 ? 7
                : blocks < 2000 ? 12 : blocks < 5000 ? 18 : 26;
        // Ticks between rockets, a little shorter for bigger builds.
        int gap = blocks < 800 ? 9 : 7;
        for (int i = 0; i < count; i++) {
            // Runs from 0 for the first rocket to 1 for the last; count 1 is kept from dividing by
            // zero.
            double t = count == 1 ? 0 : i / (double) (count - 1);
            // Spacing tightens to 65% by the last rocket, plus 0–4 ticks of jitter: 4 rockets 9
            // apart put the last at 3×9×0.65 ≈ 17 ticks.
            long due = ticks + (long) (i * gap * (1 - 0.35 * t)) + RANDOM.nextInt(5);
            // Above the build; later rockets go higher on tall builds.
            int lift = 3 + RANDOM.nextInt(5) + (int) (t * Math.min(12, b.getYsize() * 0.4));
            fireworks.add(new long[]{due,
                    (long) (b.minX + RANDOM.nextDouble() * b.getXsize()),
                    (long) (b.maxY + lift),
                    (long) (b.minZ + RANDOM.nextDouble() * b.getZsize())});
        }
        // Big builds end with a second, higher volley.
        if (count >= 12) {
            // Roughly when the main volley ends, since its spacing shrinks over time.
            long end = ticks + (long) (count * gap * 0.8) + 10;
            for (int k = 0; k < count / 4; k++) {
                fireworks.add(new long[]{end + RANDOM.nextInt(4),
                        (long) (b.minX + RANDOM.nextDouble() * b.getXsize()),
                        (long) (b.maxY + 8 + RANDOM.nextInt(6)),
                        (long) (b.minZ + RANDOM.nextDouble() * b.getZsize())});
            }
        }
    }

    /**
     * Call once per client tick; the clock runs on even without a level, and due rockets wait
     * until there is one.
     */
    public static void tick(Minecraft mc) {
        ticks++;
        if (fireworks.isEmpty() || mc.level == null) return;
        Iterator<long[]> iter = fireworks.iterator();
        while (iter.hasNext()) {
            long[] f = iter.next();
            if (f[0] > ticks) continue;
            iter.remove();
            // The shape comes from the due tick, so rockets mix shapes.
            int n = (int) (f[0] % SHAPES.length);
            // The real explosion is only used with the finish sound on.
            if (Settings.get().on(Settings.Sound.FINISH)) {
                // A real firework explosion in the brand colours.
                FireworkExplosion boom = new FireworkExplosion(SHAPES[n],
                        IntList.of(Theme.brandRgb(), Theme.light(), WHITE),
                        IntList.of(Theme.light(), WHITE), true, n % 2 == 0);
                // Stored coordinates are whole blocks; +0.5 centres the burst.
                mc.level.createFireworks(f[1] + 0.5, f[2], f[3] + 0.5, 0, 0, 0, List.of(boom), true);
            } else {
                // Finish sound off: a silent burst of dust particles instead.
                for (int i = 0; i < 70; i++) {
                    // u is uniform in [-1, 1] and r the matching horizontal radius, so directions
                    // spread evenly over a sphere.
                    double a = RANDOM.nextDouble() * Math.PI * 2;
                    double u = RANDOM.nextDouble() * 2 - 1;
                    double r = Math.sqrt(1 - u * u);
                    double sp = 0.25 + RANDOM.nextDouble() * 0.1;
                    int col = i % 3 == 0 ? WHITE : i % 3 == 1 ? Theme.brandRgb() : Theme.light();
                    mc.level.addParticle(new DustParticleOptions(col, 1.6f),
                            f[1] + 0.5, f[2], f[3] + 0.5, Math.cos(a) * r * sp, u * sp,
                            Math.sin(a) * r * sp);
                }
            }
        }
    }

    private static final int WHITE = 0xFFFFFF;
    private static final FireworkExplosion.Shape[] SHAPES = {
            FireworkExplosion.Shape.LARGE_BALL, FireworkExplosion.Shape.STAR,
            FireworkExplosion.Shape.SMALL_BALL, FireworkExplosion.Shape.BURST};
}
