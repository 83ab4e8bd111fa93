package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class HotbarLoanTest {

	@Test
	void borrowsABackpackStackIntoTheHotbarAndGivesADisplacedStackItsSlotBack() {
		TestServer server = new TestServer(0, 1);
		Inventory inventory = server.player.getInventory();
		server.give(2, new ItemStack(Items.BOOKSHELF, 3));
		server.give(20, new ItemStack(Items.BOOKSHELF, 5));
		inventory.setSelectedSlot(4);

		// The first free hotbar slot takes it and is selected; nothing was displaced, so it stays.
		HotbarLoan loan = HotbarLoan.borrow(server.client, s -> s.is(Items.BOOKSHELF));
		assertEquals(0, inventory.getSelectedSlot());
		assertNull(HotbarLoan.giveBack(server.client, loan));
		assertEquals(5, inventory.getItem(0).getCount());
		assertNull(HotbarLoan.borrow(server.client, s -> s.is(Items.BOOKSHELF)), "hotbar stacks are not borrowed");

		// A full hotbar: the first slot but the selected one lends its stack to the backpack until given back.
		for (int i = 0; i < 9; i++) server.give(i, new ItemStack(Items.BREAD, i + 1));
		server.give(27, new ItemStack(Items.BOOKSHELF, 7));
		inventory.setSelectedSlot(0);
		loan = HotbarLoan.borrow(server.client, s -> s.is(Items.BOOKSHELF));
		assertEquals(1, loan.slot());
		assertEquals(7, inventory.getItem(1).getCount());
		assertEquals(2, inventory.getItem(27).getCount());
		loan.giveBack(server.client);
		assertEquals(2, inventory.getItem(1).getCount());
		assertEquals(7, inventory.getItem(27).getCount());
	}
}
