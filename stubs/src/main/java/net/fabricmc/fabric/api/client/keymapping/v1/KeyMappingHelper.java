// Plain stand-in for Fabric API's KeyMappingHelper (host stand-in, see README).
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Keeps the key mappings mods register. */
public final class KeyMappingHelper {
	private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

	public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
		KEY_MAPPINGS.add(keyMapping);
		return keyMapping;
	}

	/** Host side: the registered key mappings, in order. */
	public static List<KeyMapping> keyMappings() {
		return Collections.unmodifiableList(KEY_MAPPINGS);
	}

	private KeyMappingHelper() {
	}
}
