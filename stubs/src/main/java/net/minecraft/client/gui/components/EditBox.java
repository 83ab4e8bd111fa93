// Plain stand-in for Minecraft's EditBox (host stand-in, see README).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A one-line text field; each change of its value goes to the responder. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private Component hint;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) setValue(value);
	}

	/** Sets the value, cut to the maximum length. */
	public void setValue(String text) {
		String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (next.equals(value)) return;
		value = next;
		if (responder != null) responder.accept(value);
	}

	public String getValue() {
		return value;
	}

	/** Host side: typing, which adds the text at the end of the value. */
	public void insertText(String text) {
		setValue(value + text);
	}

	/** Clicking only focuses the box, which its screen keeps track of. */
	@Override
	public void onClick() {
	}

	/** A dark box with the value, or the hint in grey while the value is empty. */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics) {
		graphics.fill(x, y, x + width, y + height, 0xFF000000);
		int textY = y + (height - 8) / 2;
		if (!value.isEmpty()) graphics.text(font, value, x + 4, textY, 0xFFE0E0E0);
		else if (hint != null) graphics.text(font, hint, x + 4, textY, 0xFF808080);
	}
}
