package net.welneno.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The one place the client's open screen is read and set. */
final class Compat {

	private Compat() {
	}

	/** The open screen, or null. */
	static Screen screen(Minecraft client) {
		return client.gui.screen();
	}

	/** Opens {@code screen}; null closes the open one. */
	static void setScreen(Minecraft client, Screen screen) {
		client.gui.setScreen(screen);
	}
}
