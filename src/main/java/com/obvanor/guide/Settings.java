/*
 * Holds the client's preferences as one lazily loaded instance read from settings.json under
 * Account.dir() and written back as pretty-printed JSON with Gson. get() loads on its first call,
 * falling back to defaults when the file is missing or unreadable and repairing a null mode and an
 * out-of-range opacity; save() writes whatever get() returns. Sound settings combine a master
 * switch and volume with per-event toggles and multipliers, looked up through the Sound enum.
 */
package com.obvanor.guide;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Persisted client preferences (ghost opacity, see-through, arrow, sounds,
 * breathing, mode), saved to settings.json and loaded on first access.
 */
public final class Settings {
	/** Presentation mode. */
	public enum Mode { STEPS, LAYERS }

	public float ghostOpacity = 0.5f; // clamped 0.08..0.9 at load
	public boolean seeThroughWalls = true;
	public boolean arrow = true;
	public boolean buildBox = true;
	public boolean sounds = true;
	public float volume = 0.7f;
	// Per-event volume multipliers.
	public float volBlock = 1f, volStep = 1f, volMilestone = 1f,
			volFinish = 1f, volWrong = 1f, volUi = 1f;
	// Per-event toggles, all default on except Block.
	public boolean soundBlock = false, soundStep = true, soundMilestone = true,
			soundFinish = true, soundWrong = true, soundUi = true;

	public enum Sound { BLOCK, STEP, MILESTONE, FINISH, WRONG, UI }

	/**
	 * Returns only the per-event multiplier; toggles and the master volume are not considered
	 * here.
	 */
	public float volumeOf(Sound s) {
		return switch (s) {
			case BLOCK -> volBlock;
			case STEP -> volStep;
			case MILESTONE -> volMilestone;
			case FINISH -> volFinish;
			case WRONG -> volWrong;
			case UI -> volUi;
		};
	}

	public boolean on(Sound s) {
		// With the master switch off or a volume at or below 0.01, every event is silent
		// regardless of its own toggle.
		if (!sounds || volume <= 0.01f) return false;
		return switch (s) {
			case BLOCK -> soundBlock;
			case STEP -> soundStep;
			case MILESTONE -> soundMilestone;
			case FINISH -> soundFinish;
			case WRONG -> soundWrong;
			case UI -> soundUi;
		};
	}
	public boolean effects = true;
	public boolean breathing = true;
	public Mode mode = Mode.STEPS;
	public boolean easyPlace = false;
	public Theme.Colour colour = Theme.Colour.BLUE;
	public boolean seenHelp = false;
	public boolean layersBelow = false;
	public boolean labs = false;
	public String toldVersion = "";
	public String toldKeys = "";

	private static Settings current;
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static Path file() { return Account.dir().resolve("settings.json"); }

	public static Settings get() {
		if (current == null) {
			try {
				// Gson builds the object with the no-argument constructor, so fields absent from
				// the file keep their declared defaults.
				current = GSON.fromJson(Files.readString(file()), Settings.class);
			} catch (Exception e) {
				current = null; // missing or corrupt config falls back below
			}
			if (current == null) current = new Settings();
			if (current.mode == null) current.mode = Mode.STEPS;
			// A saved 0.02 becomes 0.08 and 1.5 becomes 0.9.
			current.ghostOpacity = Math.max(0.08f, Math.min(0.9f, current.ghostOpacity));
		}
		return current;
	}

	public static void save() {
		try {
			Files.createDirectories(file().getParent());
			// Going through get() means defaults are written if nothing was loaded yet; any write
			// failure is swallowed.
			Files.writeString(file(), GSON.toJson(get()));
		} catch (Exception e) {
			// Best-effort persistence: unwritable config is non-fatal.
		}
	}
}
