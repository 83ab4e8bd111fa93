// Plain stand-in for Minecraft's FormattedCharSequence (host stand-in, see README).
package net.minecraft.util;

/** One laid-out line of text; it keeps its plain text so drawing it records a string. */
public record FormattedCharSequence(String text) {
	public static final FormattedCharSequence EMPTY = new FormattedCharSequence("");
}
