/*
 * Checks the table helpers on a server with no shelves. It shift-clicks items into an open table
 * and checks the menu slot numbers they report. It puts items back by two pickups. It swaps a
 * stack of the throw item into the throw slot and back again.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TableAutomationTest {

	@Test
	void movesItemsIntoTheTableAndBackAndRefillsTheThrowSlot() {
		TestServer server = new TestServer(0, 1);
		Inventory inventory = server.player.getInventory();
		server.give(0, new ItemStack(Items.DIAMOND_SWORD));
		server.give(3, new ItemStack(Items.BREAD, 2));
		server.give(4, new ItemStack(Items.LAPIS_LAZULI, 9));
		server.give(30, new ItemStack(Items.COBBLESTONE, 64));
		server.give(31, new ItemStack(Items.DIAMOND_SWORD));

		// A shift-click reports the menu slot it came from, backpack before hotbar, or -1; it goes back by two pickups.
		TableAutomation.openTable(server.client, server.table);
		EnchantmentMenu menu = (EnchantmentMenu) server.player.containerMenu;
		// Backpack inventory slot 31 is menu slot 2 + 31 - 9 = 24: the menu lists the table's two
		// slots first, then the backpack starting at inventory slot 9.
		int sword = 2 + 31 - 9;
		// The lapis in hotbar slot 4 is menu slot 33, because the hotbar comes after the 27
		// backpack slots: 2 + 27 + 4.
		assertEquals(2 + 9 + 4 + 18, TableAutomation.quickMoveInto(server.client, menu, TableAutomation.isLapis()));
		assertEquals(-1, TableAutomation.quickMoveInto(server.client, menu, TableAutomation.isItem(Items.BOOK)));
		// Of the two swords, the one in slot 31 is the one moved and reported.
		assertEquals(sword, TableAutomation.quickMoveInto(server.client, menu, TableAutomation.isItem(Items.DIAMOND_SWORD)));
		// Menu slot 1 is the table's lapis slot.
		TableAutomation.returnItemToSlot(server.client, menu, 1);
		assertTrue(menu.getSlot(0).getItem().is(Items.DIAMOND_SWORD), "never into the table's own slots");
		TableAutomation.returnItemToSlot(server.client, menu, sword);
		assertTrue(inventory.getItem(31).is(Items.DIAMOND_SWORD));
		server.player.closeContainer();

		// A swap brings another stack of the throw item into the throw slot, and undoes the same way.
		assertEquals(30, TableAutomation.replenishThrowSlot(server.client, Items.COBBLESTONE, 3));
		assertTrue(inventory.getItem(3).is(Items.COBBLESTONE));
		// A second call has nothing to bring and reports -1.
		assertEquals(-1, TableAutomation.replenishThrowSlot(server.client, Items.COBBLESTONE, 3));
		TableAutomation.swapSlots(server.client, 30, 3);
		assertTrue(inventory.getItem(3).is(Items.BREAD) && inventory.getItem(30).is(Items.COBBLESTONE));
	}
}
