// Plain stand-in for Minecraft's MerchantMenu (host stand-in, see README).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

/** A villager's trades: 0 and 1 payment, 2 result, then the player's slots. The host sets the result. */
public class MerchantMenu extends AbstractContainerMenu {
	private MerchantOffers offers = new MerchantOffers();
	private int selectionHint;

	public MerchantMenu(int containerId, Inventory inventory) {
		super(containerId, 2);
		addSlot(new Slot(inputs, 0));
		addSlot(new Slot(inputs, 1));
		addResultSlot();
		addInventorySlots(inventory);
	}

	public MerchantOffers getOffers() {
		return offers;
	}

	/** Host side: the offers as the server sent them. */
	public void setOffers(MerchantOffers offers) {
		this.offers = offers;
	}

	public int getSelectionHint() {
		return selectionHint;
	}

	public void setSelectionHint(int index) {
		selectionHint = index;
	}

	/**
	 * Selecting an offer: the payment slots go back to the inventory, then each fills with up
	 * to a stack of the offer's cost item from the player's slots.
	 */
	public void tryMoveItems(int index) {
		if (index < 0 || index >= offers.size()) return;
		quickMove(slots.get(0));
		quickMove(slots.get(1));
		fill(slots.get(0), offers.get(index).getCostA());
		fill(slots.get(1), offers.get(index).getCostB());
	}

	private void fill(Slot payment, ItemStack cost) {
		if (cost.isEmpty() || !payment.getItem().isEmpty()) return;
		for (int i = 3; i < slots.size(); i++) {
			Slot from = slots.get(i);
			ItemStack stack = from.getItem();
			if (!stack.is(cost.getItem())) continue;
			ItemStack there = payment.getItem();
			int n = Math.min(stack.getCount(), stack.getMaxStackSize() - there.getCount());
			if (there.isEmpty()) payment.set(stack.split(n));
			else {
				there.grow(n);
				stack.shrink(n);
			}
			if (stack.isEmpty()) from.set(ItemStack.EMPTY);
		}
	}
}
