package net.welneno.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Picks the spare items a job can use from the player's inventory. */
final class InventoryScan {

	/** A throwaway: its item, how many the whole inventory holds, and its first hotbar slot. */
	record ThrowChoice(Item item, int totalCount, int hotbarSlot) {
	}

	private InventoryScan() {
	}

	/**
	 * The distinct items the table would take (enchantable, not yet enchanted), books first,
	 * leaving out {@code exclude}'s item. The list is new and may be added to.
	 */
	static List<Item> dummyCandidates(Inventory inventory, ItemStack exclude) {
		List<Item> out = new ArrayList<>();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.isEmpty() || !stack.isEnchantable() || stack.isEnchanted()) continue;
			if (!exclude.isEmpty() && stack.is(exclude.getItem())) continue;
			if (out.contains(stack.getItem())) continue;
			if (stack.is(Items.BOOK)) {
				out.addFirst(stack.getItem());
			} else {
				out.add(stack.getItem());
			}
		}
		return out;
	}

	/** One choice per distinct hotbar item that takes no enchantment, cobblestone first. */
	static List<ThrowChoice> throwCandidates(Inventory inventory) {
		List<ThrowChoice> out = new ArrayList<>();
		List<Item> seen = new ArrayList<>();
		for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.isEmpty() || stack.get(DataComponents.ENCHANTABLE) != null || seen.contains(stack.getItem())) continue;
			seen.add(stack.getItem());
			ThrowChoice choice = new ThrowChoice(stack.getItem(),
					TableAutomation.totalCount(inventory, stack.getItem()), slot);
			// The guide: it defaults to cobblestone.
			if (stack.is(Items.COBBLESTONE)) {
				out.addFirst(choice);
			} else {
				out.add(choice);
			}
		}
		return out;
	}
}
