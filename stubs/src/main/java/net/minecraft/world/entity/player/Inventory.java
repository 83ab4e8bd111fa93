// Plain stand-in for Minecraft's Inventory (host stand-in, see README).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The player's inventory: 0-8 the hotbar, 9-35 the main grid, 36-39 armour, 40 the offhand,
 * and the selected hotbar slot.
 */
public class Inventory extends SimpleContainer {
	private int selected;

	public Inventory() {
		super(41);
	}

	public static int getSelectionSize() {
		return 9;
	}

	public static boolean isHotbarSlot(int slot) {
		return slot >= 0 && slot < 9;
	}

	public int getSelectedSlot() {
		return selected;
	}

	public void setSelectedSlot(int slot) {
		if (!isHotbarSlot(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
		selected = slot;
	}

	public ItemStack getSelectedItem() {
		return getItem(selected);
	}

	/**
	 * Host side (and closing menus): puts the stack into the hotbar and main grid, first onto
	 * stacks of the same item, then into the first empty slot. What fits is taken from
	 * {@code stack}; returns whether all of it fit.
	 */
	public boolean add(ItemStack stack) {
		for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
			ItemStack there = getItem(i);
			if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
				int n = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
				there.grow(n);
				stack.shrink(n);
			}
		}
		for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
			if (getItem(i).isEmpty()) setItem(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
		}
		return stack.isEmpty();
	}
}
