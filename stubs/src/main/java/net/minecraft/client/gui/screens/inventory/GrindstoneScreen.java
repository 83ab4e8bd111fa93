// Plain stand-in for Minecraft's GrindstoneScreen (host stand-in, see README).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.GrindstoneMenu;

/** The grindstone's screen. */
public class GrindstoneScreen extends AbstractContainerScreen<GrindstoneMenu> {
	public GrindstoneScreen(GrindstoneMenu menu) {
		super(menu, Component.literal("Grindstone"));
	}
}
