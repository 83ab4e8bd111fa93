// Plain stand-in for Minecraft's InventoryMenu (host stand-in, see README).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own menu (id 0): main grid, hotbar, then armour (36-39) and offhand (40). */
public class InventoryMenu extends AbstractContainerMenu {
	public InventoryMenu(Inventory inventory) {
		super(0, 0);
		addInventorySlots(inventory);
		for (int i = 36; i < 41; i++) addSlot(new Slot(inventory, i));
	}
}
