// Plain stand-in for Minecraft's AbstractContainerScreen (host stand-in, see README).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen over a menu: a 176x166 panel centred on the screen. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	private static final int IMAGE_WIDTH = 176;
	private static final int IMAGE_HEIGHT = 166;

	private final T menu;
	private int leftPos;
	private int topPos;

	protected AbstractContainerScreen(T menu, Component title) {
		super(title);
		this.menu = menu;
	}

	public T getMenu() {
		return menu;
	}

	@Override
	protected void init() {
		leftPos = (width - IMAGE_WIDTH) / 2;
		topPos = (height - IMAGE_HEIGHT) / 2;
	}

	/** The panel and the title on it. */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		graphics.fill(leftPos, topPos, leftPos + IMAGE_WIDTH, topPos + IMAGE_HEIGHT, 0xFFC6C6C6);
		graphics.text(font, getTitle(), leftPos + 8, topPos + 6, 0xFF404040);
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/** Closing a menu screen closes the player's container. */
	@Override
	public void onClose() {
		Minecraft.getInstance().player.closeContainer();
	}
}
