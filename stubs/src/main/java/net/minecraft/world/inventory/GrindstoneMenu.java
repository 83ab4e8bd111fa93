// Plain stand-in for Minecraft's GrindstoneMenu (host stand-in, see README).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The grindstone: 0 and 1 inputs, 2 result, then the player's slots. The host sets the result. */
public class GrindstoneMenu extends AbstractContainerMenu {
	public GrindstoneMenu(int containerId, Inventory inventory) {
		super(containerId, 2);
		addSlot(new Slot(inputs, 0));
		addSlot(new Slot(inputs, 1));
		addResultSlot();
		addInventorySlots(inventory);
	}
}
