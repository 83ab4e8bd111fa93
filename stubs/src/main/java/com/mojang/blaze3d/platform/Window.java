// Plain stand-in for Minecraft's Window (host stand-in, see README).
package com.mojang.blaze3d.platform;

/** The game window, known only by its gui-scaled size. */
public class Window {
	private int guiScaledWidth = 480;
	private int guiScaledHeight = 320;

	public int getGuiScaledWidth() {
		return guiScaledWidth;
	}

	public int getGuiScaledHeight() {
		return guiScaledHeight;
	}

	/** Host side: a new size, used by the next screen opened. */
	public void setGuiScaledSize(int width, int height) {
		guiScaledWidth = width;
		guiScaledHeight = height;
	}
}
