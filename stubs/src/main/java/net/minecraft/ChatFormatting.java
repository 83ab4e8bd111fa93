// Plain stand-in for Minecraft's ChatFormatting (host stand-in, see README).
package net.minecraft;

/** The text colours the mod styles its messages with. */
public enum ChatFormatting {
	AQUA, DARK_GRAY, GRAY, GREEN, RED, WHITE, YELLOW
}
