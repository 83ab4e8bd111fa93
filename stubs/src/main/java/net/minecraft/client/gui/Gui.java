// Plain stand-in for Minecraft's Gui (host stand-in, see README).
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Holds the open screen. */
public class Gui {
	private Screen screen;

	public Screen screen() {
		return screen;
	}

	/** Opens the screen at the window size (null closes the open one). */
	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen == null) return;
		Minecraft client = Minecraft.getInstance();
		int width = client.getWindow().getGuiScaledWidth();
		int height = client.getWindow().getGuiScaledHeight();
		ScreenEvents.clear(screen);
		screen.init(width, height);
		ScreenEvents.AFTER_INIT.invoker().afterInit(client, screen, width, height);
	}
}
