/*
 * Fills an inventory, then checks InventoryScan's two lists: items that can serve as dummies, with
 * books first, and stacks to throw, given as total counts per item.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

class InventoryScanTest {

	@Test
	void dummiesAreUnenchantedEnchantablesBooksFirstAndThrowawaysCobblestoneFirst() {
		TestServer server = new TestServer(0, 1);
		ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
		ItemStack enchantedPick = new ItemStack(Items.IRON_PICKAXE);
		enchantedPick.enchant(TestServer.enchantment(Enchantments.EFFICIENCY), 1);
		server.give(0, sword);
		server.give(1, new ItemStack(Items.STICK, 5));
		server.give(2, enchantedPick);
		server.give(3, new ItemStack(Items.IRON_AXE));
		server.give(4, new ItemStack(Items.COBBLESTONE, 10));
		server.give(5, new ItemStack(Items.STICK, 3));
		server.give(20, new ItemStack(Items.BOOK, 16));
		server.give(21, new ItemStack(Items.COBBLESTONE, 64));

		// The sword passed in is excluded. The enchanted pickaxe, sticks and cobblestone are not
		// in the list either.
		List<net.minecraft.world.item.Item> dummies = InventoryScan.dummyCandidates(server.player.getInventory(), sword);
		assertEquals(List.of(Items.BOOK, Items.IRON_AXE), dummies);
		// Adding to the returned list must not throw.
		dummies.add(Items.DIAMOND_SWORD);
		// With EMPTY nothing is excluded, so the sword from slot 0 appears, ahead of the axe from
		// slot 3.
		assertEquals(List.of(Items.BOOK, Items.DIAMOND_SWORD, Items.IRON_AXE),
				InventoryScan.dummyCandidates(server.player.getInventory(), ItemStack.EMPTY));

		// Cobblestone totals 10 + 64 = 74 with first slot 4, and sticks total 5 + 3 = 8 with first
		// slot 1. Cobblestone comes first even though the sticks sit in an earlier slot.
		assertEquals(List.of(new InventoryScan.ThrowChoice(Items.COBBLESTONE, 74, 4),
						new InventoryScan.ThrowChoice(Items.STICK, 8, 1)),
				InventoryScan.throwCandidates(server.player.getInventory()));
	}
}
