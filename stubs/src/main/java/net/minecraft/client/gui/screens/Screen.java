// Plain stand-in for Minecraft's Screen (host stand-in, see README).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A screen: a title, a size set when it opens, and its widgets. */
public abstract class Screen {
	public int width;
	public int height;
	protected Font font = Minecraft.getInstance().font;
	private final Component title;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private AbstractWidget focused;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Opening at a size: the widgets are dropped and init() adds them again. */
	public final void init(int width, int height) {
		this.width = width;
		this.height = height;
		widgets.clear();
		focused = null;
		init();
	}

	protected void init() {
	}

	/** Draws the widgets. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		for (AbstractWidget widget : widgets) widget.extractRenderState(graphics);
	}

	/** The first widget whose bounds hold the click takes focus and handles it. */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget widget : widgets) {
			if (widget.isMouseOver(event.x(), event.y())) {
				focused = widget;
				widget.onClick();
				return true;
			}
		}
		return false;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
		return false;
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void onClose() {
		Minecraft.getInstance().gui.setScreen(null);
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	protected void setInitialFocus(AbstractWidget widget) {
		focused = widget;
	}

	/** Host side: the widgets, in the order init() added them. */
	public List<AbstractWidget> widgets() {
		return widgets;
	}

	/** Host side: types the text into the focused EditBox, if one has focus. */
	public void type(String text) {
		if (focused instanceof EditBox box) box.insertText(text);
	}

	/**
	 * Host side: a left click at the centre of the first button whose message reads label.
	 * Returns false when there is no such button, else what mouseClicked returned.
	 */
	public boolean clickButton(String label) {
		for (AbstractWidget widget : widgets) {
			if (widget instanceof Button button && button.getMessage().getString().equals(label)) {
				return mouseClicked(new MouseButtonEvent(
						button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2, 0), false);
			}
		}
		return false;
	}
}
