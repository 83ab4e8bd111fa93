// Plain stand-in for Minecraft's Component (host stand-in, see README).
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** A piece of chat or screen text. */
public interface Component {
	static MutableComponent literal(String text) {
		return new MutableComponent(text);
	}

	/** The plain text, with every appended part. */
	String getString();

	MutableComponent copy();

	FormattedCharSequence getVisualOrderText();
}
