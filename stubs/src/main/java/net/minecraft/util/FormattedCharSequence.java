// Plain stand-in for Minecraft's FormattedCharSequence (host stand-in, see README).
package net.minecraft.util;

import net.minecraft.ChatFormatting;

/** One laid-out line of text; it keeps its plain text and colour (null: none) so drawing it records them. */
public record FormattedCharSequence(String text, ChatFormatting style) {
	public static final FormattedCharSequence EMPTY = new FormattedCharSequence("");

	public FormattedCharSequence(String text) {
		this(text, null);
	}
}
