// Plain stand-in for Minecraft's Font (host stand-in, see README).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is CHAR_WIDTH pixels wide. */
public class Font {
	private static final int CHAR_WIDTH = 6;

	public final int lineHeight = 9;

	public int width(String text) {
		return text.length() * CHAR_WIDTH;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.text());
	}

	/** Wraps the text into lines no wider than maxWidth, breaking at spaces where it can. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		List<FormattedCharSequence> lines = new ArrayList<>();
		String rest = text.getString();
		ChatFormatting style = text instanceof MutableComponent styled ? styled.getStyle() : null;
		while (rest.length() > perLine) {
			int space = rest.lastIndexOf(' ', perLine);
			if (space > 0) {
				lines.add(new FormattedCharSequence(rest.substring(0, space), style));
				rest = rest.substring(space + 1);
			} else {
				lines.add(new FormattedCharSequence(rest.substring(0, perLine), style));
				rest = rest.substring(perLine);
			}
		}
		lines.add(new FormattedCharSequence(rest, style));
		return lines;
	}

	/** The longest start of the text that fits maxWidth. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		return text.substring(0, Math.clamp(maxWidth / CHAR_WIDTH, 0, text.length()));
	}
}
