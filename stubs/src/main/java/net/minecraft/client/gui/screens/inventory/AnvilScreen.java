// Plain stand-in for Minecraft's AnvilScreen (host stand-in, see README).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;

/** The anvil's screen. */
public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
	public AnvilScreen(AnvilMenu menu) {
		super(menu, Component.literal("Anvil"));
	}
}
