// Plain stand-in for Minecraft's InputConstants (host stand-in, see README).
package com.mojang.blaze3d.platform;

/** Key codes (GLFW's) and input kinds. */
public final class InputConstants {
	public static final int KEY_G = 71;

	public enum Type {
		KEYSYM
	}

	private InputConstants() {
	}
}
