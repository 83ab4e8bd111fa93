// Plain stand-in for Minecraft's MerchantScreen (host stand-in, see README).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MerchantMenu;

/** The villager trading screen. */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
	public MerchantScreen(MerchantMenu menu) {
		super(menu, Component.literal("Villager"));
	}
}
