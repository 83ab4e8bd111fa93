// Plain stand-in for Minecraft's GuiGraphicsExtractor (host stand-in, see README).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/** Records what one frame draws, so the host can read the screen. Nothing is rasterised. */
public class GuiGraphicsExtractor {
	/** Host side: a text drawn at (x, y); style is the colour its component sets (null: none). */
	public record Text(String text, int x, int y, int colour, ChatFormatting style) {
	}

	/** Host side: a filled box from (x1, y1) to (x2, y2). */
	public record Fill(int x1, int y1, int x2, int y2, int colour) {
	}

	private final List<Text> texts = new ArrayList<>();
	private final List<Fill> fills = new ArrayList<>();

	public void text(Font font, String text, int x, int y, int colour) {
		texts.add(new Text(text, x, y, colour, null));
	}

	public void text(Font font, Component text, int x, int y, int colour) {
		texts.add(new Text(text.getString(), x, y, colour, text instanceof MutableComponent styled ? styled.getStyle() : null));
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int colour) {
		texts.add(new Text(text.text(), x, y, colour, text.style()));
	}

	public void fill(int x1, int y1, int x2, int y2, int colour) {
		fills.add(new Fill(x1, y1, x2, y2, colour));
	}

	/** Host side: the texts drawn, in order. */
	public List<Text> texts() {
		return texts;
	}

	/** Host side: the boxes filled, in order. */
	public List<Fill> fills() {
		return fills;
	}
}
