/*
 * Keeps three boolean toggles in static fields, read lazily from a properties file in the Fabric
 * config directory on the first getter or setter call, with all three written back after every
 * setter. Each setter calls load first, so its save cannot replace stored values that were never
 * read with the defaults. A missing or unreadable file, or an absent key, leaves a toggle at true.
 */
package net.welneno.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persisted oracle preferences, stored in {@code welneno.properties} in the config directory.
 *
 * <p>All toggles default to <b>on</b>.</p>
 */
public final class OracleConfig {
	private static final String FILE = "welneno.properties";

	private static final String KEY_COLLECT = "collectDrops";

	private static final String KEY_AUTO_BUY = "autoBuy";

	private static final String KEY_DISENCHANT = "disenchantDummies";

	private static boolean collectDrops = true;

	private static boolean autoBuy = true;

	private static boolean disenchantDummies = true;

	private static boolean loaded;

	private OracleConfig() {}

	public static boolean collectDrops() {
		load();
		return collectDrops;
	}

	public static void setCollectDrops(boolean value) {
		load();
		collectDrops = value;
		save();
	}

	public static boolean autoBuy() {
		load();
		return autoBuy;
	}

	public static void setAutoBuy(boolean value) {
		load();
		autoBuy = value;
		save();
	}

	public static boolean disenchantDummies() {
		load();
		return disenchantDummies;
	}

	public static void setDisenchantDummies(boolean value) {
		load();
		disenchantDummies = value;
		save();
	}

	private static Path path() {
		return FabricLoader.getInstance().getConfigDir().resolve(FILE);
	}

	private static synchronized void load() {
		if (loaded) return;
		// Set before reading, so a failed read is never retried; later calls keep the in-memory
		// values.
		loaded = true;
		Path path = path();
		if (!Files.exists(path)) return; // first run keeps the defaults
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(path)) {
			props.load(in);
		} catch (IOException | IllegalArgumentException e) {
			WelneNoClient.LOG.warn("Couldn't read {} — using defaults", FILE, e);
			return;
		}
		// parseBoolean gives false for anything but "true" in any case, so a misspelled value
		// turns the toggle off.
		collectDrops = Boolean.parseBoolean(props.getProperty(KEY_COLLECT, "true"));
		autoBuy = Boolean.parseBoolean(props.getProperty(KEY_AUTO_BUY, "true"));
		disenchantDummies = Boolean.parseBoolean(props.getProperty(KEY_DISENCHANT, "true"));
	}

	/**
	 * Rewrites the whole file from the current fields; unlike load, it is not synchronized.
	 */
	private static void save() {
		Properties props = new Properties();
		props.setProperty(KEY_COLLECT, Boolean.toString(collectDrops));
		props.setProperty(KEY_AUTO_BUY, Boolean.toString(autoBuy));
		props.setProperty(KEY_DISENCHANT, Boolean.toString(disenchantDummies));
		try {
			Files.createDirectories(path().getParent());
			try (OutputStream out = Files.newOutputStream(path())) {
				props.store(out, "WelneNo settings");
			}
		} catch (IOException e) {
			WelneNoClient.LOG.warn("Couldn't save {}", FILE, e);
		}
	}
}
