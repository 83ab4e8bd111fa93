// Plain stand-in for Fabric Loader's start-up of client mods (host stand-in, see README).
package net.fabricmc.loader.impl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;

/** Starts the mods on the class path, as the loader does when the client starts. */
public final class StandInLoader {
	private static boolean started;

	/**
	 * Host side: reads every fabric.mod.json on the class path and calls onInitializeClient on
	 * each class its "entrypoints.client" names. Only the first call does anything.
	 */
	public static synchronized void startClient() {
		if (started) return;
		started = true;
		try {
			for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
				JsonObject mod;
				try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					mod = JsonParser.parseReader(in).getAsJsonObject();
				}
				JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
				if (entrypoints == null || !entrypoints.has("client")) continue;
				for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
					Class<?> type = Class.forName(entry.getAsString());
					((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Starting the mods failed", e);
		}
	}

	private StandInLoader() {
	}
}
