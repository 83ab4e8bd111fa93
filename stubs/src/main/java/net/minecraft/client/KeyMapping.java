// Plain stand-in for Minecraft's KeyMapping (host stand-in, see README).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/** A named key binding; the host queues presses, the mod consumes them. */
public class KeyMapping {
	public enum Category {
		MISC
	}

	private final String name;
	private final int key;
	private int clicks;

	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.name = name;
		this.key = key;
	}

	/** True once for each queued press. */
	public boolean consumeClick() {
		if (clicks == 0) return false;
		clicks--;
		return true;
	}

	/** The bound key's name: its character for printable keys (GLFW codes 32 to 126 are ASCII). */
	public Component getTranslatedKeyMessage() {
		return Component.literal(key >= 32 && key < 127 ? String.valueOf((char) key) : "Key " + key);
	}

	/** Host side: the binding's name, e.g. "key.welneno.plan". */
	public String getName() {
		return name;
	}

	/** Host side: queues one press of the key. */
	public void press() {
		clicks++;
	}
}
