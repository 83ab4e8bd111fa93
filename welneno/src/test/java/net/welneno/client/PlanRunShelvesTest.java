/*
 * Runs two plans that change the shelf count. The first goes down from 12, mining shelves and
 * collecting their drops into the backpack stack. The second goes back up, placing shelves taken
 * from that stack while the hotbar is full. Each run picks the first chooser row whose target
 * shelf count passes a predicate, then waits for the executor to stop.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 2: plans at other shelf counts, with a full hotbar and spare bookshelves in the backpack. */
class PlanRunShelvesTest {
	/**
	 * Matches rows that end in a shelf change, with group 1 holding the target count.
	 */
	private static final Pattern SET = Pattern.compile(".* · set (\\d+) shelves");
	private final TestServer server = PlanRunUser.world(12);

	@Test
	void minesAndCollectsTheDroppedShelvesThenPlacesShelvesBorrowedFromTheBackpack() {
		Inventory inventory = server.player.getInventory();
		Item[] hotbar = {Items.IRON_AXE, Items.BREAD, Items.CARROT, Items.ARROW, Items.EMERALD};
		// With slots 0 to 3 filled by the world, slots 4 to 8 fill the rest of the hotbar, so the
		// bookshelves in backpack slot 20 have no free hotbar slot to go to.
		for (int i = 0; i < hotbar.length; i++) server.give(4 + i, new ItemStack(hotbar[i]));
		server.give(20, new ItemStack(Items.BOOKSHELF, 6));
		PlanRunUser.calibrate(server);

		ThrowPlanner.Plan fewer = run(n -> n >= 9 && n < 12);
		// For example, a plan for 10 shelves mines 2, and slot 20 then holds 6 + 2 = 8.
		int mined = 12 - fewer.power();
		assertEquals(fewer.power(), server.power());
		assertTrue(server.chatHas("shelves 12 → " + fewer.power()));
		assertTrue(server.chatHas("Picked up " + mined + " drop"), server.chat()::toString);
		assertEquals(6 + mined, inventory.getItem(20).getCount());
		// The player must end within one block of where it started.
		assertTrue(Math.hypot(server.player.position().x - 0.5, server.player.position().z - 3.5) <= 1);

		inventory.setSelectedSlot(4); // the axe next
		ThrowPlanner.Plan more = run(n -> n > fewer.power() && n <= fewer.power() + 3);
		assertEquals(more.power(), server.power());
		// The shelves placed come out of slot 20: going from 10 back to 12 leaves 8 - 2 = 6.
		assertEquals(6 + mined - (more.power() - fewer.power()), inventory.getItem(20).getCount());
		assertTrue(inventory.getItem(0).is(Items.DIAMOND_SWORD), "the stack the loan displaced is back");
		assertTrue(server.chatHas("Done — your item now has: " + OracleSession.describe(more.outcome()).getString()));
	}

	private ThrowPlanner.Plan run(IntPredicate shelves) {
		ThrowPlanner.Plan plan = PlanRunUser.choose(server, d -> {
			Matcher m = SET.matcher(d);
			return m.matches() && shelves.test(Integer.parseInt(m.group(1)));
		});
		server.tickUntil(() -> !PlanExecutor.INSTANCE.isRunning(), 3000);
		return plan;
	}
}
