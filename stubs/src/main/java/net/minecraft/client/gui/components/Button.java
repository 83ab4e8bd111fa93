// Plain stand-in for Minecraft's Button (host stand-in, see README).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A button that runs its action when clicked. */
public class Button extends AbstractWidget {
	public interface OnPress {
		void onPress(Button button);
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private int x;
		private int y;
		private int width;
		private int height;

		private Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder bounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		/**
		 * Bounds not set stay 0 by 0 in this stub, unlike Minecraft's builder, which defaults to
		 * 150 by 20.
		 */
		public Button build() {
			return new Button(x, y, width, height, message, onPress);
		}
	}

	private final OnPress onPress;

	private Button(int x, int y, int width, int height, Component message, OnPress onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	public void onPress() {
		onPress.onPress(this);
	}

	@Override
	public void onClick() {
		onPress();
	}

	/** A grey box with the message centred on it in white. */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics) {
		Font font = Minecraft.getInstance().font;
		graphics.fill(x, y, x + width, y + height, 0xFF606060);
		graphics.text(font, getMessage(), x + (width - font.width(getMessage())) / 2, y + (height - 8) / 2, 0xFFFFFFFF);
	}
}
