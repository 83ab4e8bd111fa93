// Plain stand-in for Minecraft's AbstractContainerMenu (host stand-in, see README).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: its own slots first (inputs, then any result slot, which only gives), then the
 * player's main grid (inventory slots 9-35) and hotbar (0-8). The stack on the cursor is the
 * carried stack. Clicks apply only the plain client-side moves; whatever the server decides
 * (results, costs ...) the host sets.
 */
public abstract class AbstractContainerMenu {
	public final int containerId;
	public final List<Slot> slots = new ArrayList<>();
	/** The menu's input slots' container, given back to the player on close. */
	protected final Container inputs;
	private ItemStack carried = ItemStack.EMPTY;

	protected AbstractContainerMenu(int containerId, int inputCount) {
		this.containerId = containerId;
		this.inputs = new SimpleContainer(inputCount);
	}

	protected void addSlot(Slot slot) {
		slots.add(slot);
	}

	/** A slot that only gives: the host sets its stack. */
	protected void addResultSlot() {
		addSlot(new Slot(new SimpleContainer(1), 0) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}
		});
	}

	protected void addInventorySlots(Inventory inventory) {
		for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i));
		for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i));
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		carried = stack.isEmpty() ? ItemStack.EMPTY : stack;
	}

	/** Applies a click on slot {@code slotId}. */
	public void clicked(int slotId, int button, ContainerInput input, LocalPlayer player) {
		if (slotId < 0 || slotId >= slots.size()) return;
		Slot slot = slots.get(slotId);
		switch (input) {
			case PICKUP -> pickup(slot);
			case QUICK_MOVE -> quickMove(slot);
			case SWAP -> swap(slot, player.getInventory(), button);
		}
	}

	/** On close: the carried stack and the input slots go back to the player. */
	public void removed(LocalPlayer player) {
		giveBack(player, carried);
		carried = ItemStack.EMPTY;
		for (int i = 0; i < inputs.getContainerSize(); i++) {
			giveBack(player, inputs.getItem(i));
			inputs.setItem(i, ItemStack.EMPTY);
		}
	}

	/** Into the inventory; what doesn't fit is dropped. */
	private static void giveBack(LocalPlayer player, ItemStack stack) {
		if (!player.getInventory().add(stack)) player.drop(stack);
	}

	private void pickup(Slot slot) {
		ItemStack there = slot.getItem();
		if (carried.isEmpty()) {
			slot.set(ItemStack.EMPTY);
			setCarried(there);
		} else if (!slot.mayPlace(carried)) {
			// A slot that won't take the carried stack (a result slot): its stack joins a carried
			// stack of the same item if all of it fits.
			if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, carried)
					&& carried.getCount() + there.getCount() <= carried.getMaxStackSize()) {
				carried.grow(there.getCount());
				slot.set(ItemStack.EMPTY);
			}
		} else if (there.isEmpty()) {
			slot.set(carried.split(slot.getMaxStackSize(carried)));
			setCarried(carried);
		} else if (ItemStack.isSameItemSameComponents(there, carried)) {
			int n = Math.min(carried.getCount(), slot.getMaxStackSize(there) - there.getCount());
			there.grow(n);
			carried.shrink(n);
			setCarried(carried);
		} else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
			slot.set(carried);
			setCarried(there);
		}
	}

	/** Moves the stack to the other side: onto like stacks first, then into empty slots. */
	void quickMove(Slot from) {
		ItemStack stack = from.getItem();
		boolean fromPlayer = from.container instanceof Inventory;
		for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
			for (Slot to : slots) {
				if (stack.isEmpty()) break;
				if (to.container instanceof Inventory == fromPlayer || !to.mayPlace(stack)) continue;
				ItemStack there = to.getItem();
				if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
					int n = Math.min(stack.getCount(), to.getMaxStackSize(there) - there.getCount());
					there.grow(n);
					stack.shrink(n);
				} else if (pass == 1 && there.isEmpty()) {
					to.set(stack.split(to.getMaxStackSize(stack)));
				}
			}
		}
		if (stack.isEmpty()) from.set(ItemStack.EMPTY);
	}

	/** Exchanges the slot's stack with hotbar slot {@code hotbar}, if the slot takes the hotbar stack. */
	private void swap(Slot slot, Inventory inventory, int hotbar) {
		ItemStack held = inventory.getItem(hotbar);
		if (!held.isEmpty() && (!slot.mayPlace(held) || held.getCount() > slot.getMaxStackSize(held))) return;
		inventory.setItem(hotbar, slot.getItem());
		slot.set(held);
	}
}
