// Plain stand-in for Minecraft's MutableComponent (host stand-in, see README).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

/** A literal text with a colour and appended parts. */
public class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	private ChatFormatting style;

	MutableComponent(String text) {
		this.text = text;
	}

	public MutableComponent withStyle(ChatFormatting style) {
		this.style = style;
		return this;
	}

	public MutableComponent append(Component part) {
		siblings.add(part);
		return this;
	}

	public MutableComponent append(String part) {
		return append(Component.literal(part));
	}

	/** Host side: the colour set by withStyle, or null. */
	public ChatFormatting getStyle() {
		return style;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(text);
		for (Component part : siblings) out.append(part.getString());
		return out.toString();
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text);
		copy.style = style;
		copy.siblings.addAll(siblings);
		return copy;
	}

	@Override
	public FormattedCharSequence getVisualOrderText() {
		return new FormattedCharSequence(getString(), style);
	}

	@Override
	public String toString() {
		return getString();
	}
}
