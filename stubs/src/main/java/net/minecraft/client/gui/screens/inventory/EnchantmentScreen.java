// Plain stand-in for Minecraft's EnchantmentScreen (host stand-in, see README).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.EnchantmentMenu;

/** The enchanting table's screen. */
public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
	public EnchantmentScreen(EnchantmentMenu menu) {
		super(menu, Component.literal("Enchanting Table"));
	}
}
