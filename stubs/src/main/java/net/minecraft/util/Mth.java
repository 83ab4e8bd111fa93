// Plain stand-in for Minecraft's Mth (host stand-in, see README).
package net.minecraft.util;

public final class Mth {
	private Mth() {
	}

	public static int floor(double value) {
		return (int) Math.floor(value);
	}
}
