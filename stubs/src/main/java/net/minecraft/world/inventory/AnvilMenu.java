// Plain stand-in for Minecraft's AnvilMenu (host stand-in, see README).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The anvil: 0 input, 1 addition, 2 result, then the player's slots. The host sets the cost and result. */
public class AnvilMenu extends AbstractContainerMenu {
	private int cost;

	public AnvilMenu(int containerId, Inventory inventory) {
		super(containerId, 2);
		addSlot(new Slot(inputs, 0));
		addSlot(new Slot(inputs, 1));
		addResultSlot();
		addInventorySlots(inventory);
	}

	/** A result's repair cost: twice the larger operand's, plus one. */
	public static int calculateIncreasedRepairCost(int cost) {
		return (int) Math.min(cost * 2L + 1, Integer.MAX_VALUE);
	}

	public int getCost() {
		return cost;
	}

	/** Host side. */
	public void setCost(int cost) {
		this.cost = cost;
	}
}
