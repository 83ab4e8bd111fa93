package net.welneno.client;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Moves a backpack stack into a hotbar slot and selects that slot, so work that uses the held item can run on a
 * stack that normally lives outside the hotbar. {@link #giveBack} swaps a displaced hotbar stack back into place.
 */
public final class HotbarLoan {

	/** Where the borrowed stack now sits; {@code displacedSlot} is {@code -1} when the swap displaced no hotbar stack. */
	private final int hotbarSlot;
	private final int displacedSlot;

	private HotbarLoan(int hotbarSlot, int displacedSlot) {
		this.hotbarSlot = hotbarSlot;
		this.displacedSlot = displacedSlot;
	}

	/**
	 * Put the first {@code want}-matching <i>backpack</i> (non-hotbar) stack into a hotbar slot — the first empty
	 * one if any, otherwise the first non-selected one — and select it. {@code null} when there is no player, no
	 * backpack stack matches, or no hotbar slot is usable.
	 */
	public static HotbarLoan borrow(Minecraft client, Predicate<ItemStack> want) {
		if (client.player == null) return null;
		Inventory inv = client.player.getInventory();
		int source = -1;
		// Only slots from the hotbar size up to 36 are searched, so a stack already in the hotbar
		// is never borrowed.
		for (int i = Inventory.getSelectionSize(); i < 36; i++) {
			if (want.test(inv.getItem(i))) { source = i; break; }
		}
		if (source < 0) return null;

		int hotbar = -1; // first empty hotbar slot, else the first non-selected one
		for (int i = 0; i < Inventory.getSelectionSize(); i++) {
			if (inv.getItem(i).isEmpty()) { hotbar = i; break; }
		}
		if (hotbar < 0) {
			for (int i = 0; i < Inventory.getSelectionSize(); i++) {
				// With a full hotbar, the selected slot is passed over so the held stack is not
				// the one swapped out.
				if (i != inv.getSelectedSlot()) { hotbar = i; break; }
			}
		}
		if (hotbar < 0) return null;

		boolean displaced = !inv.getItem(hotbar).isEmpty();
		TableAutomation.swapSlots(client, source, hotbar);
		inv.setSelectedSlot(hotbar);
		// After the swap, the displaced stack sits in the source slot, so giveBack swaps from
		// there. If the hotbar slot was empty, nothing is returned and the borrowed stack stays in
		// the hotbar.
		return new HotbarLoan(hotbar, displaced ? source : -1);
	}

	/** Swap the borrowed stack back with the stack it displaced, if any. Does nothing without a player. */
	public void giveBack(Minecraft client) {
		if (displacedSlot < 0 || client.player == null) return; // only displaced stacks need the swap back
		TableAutomation.swapSlots(client, displacedSlot, hotbarSlot);
	}

	/** Give back if held; returns {@code null} either way so the caller's field clears in the assignment. */
	public static HotbarLoan giveBack(Minecraft client, HotbarLoan loan) {
		// Accepts a null loan.
		if (loan != null) loan.giveBack(client);
		return null;
	}

	/** The hotbar slot the stack was moved into. */
	public int slot() {
		return hotbarSlot;
	}
}
