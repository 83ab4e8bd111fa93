/*
 * Covers the ways a combine is refused or halted. Each case is checked through the chat text, the
 * player's levels, the inventory and the client's recorded game-mode calls, where an empty list
 * means nothing was sent to the game. Most cases use a sword with two Sharpness IV books, whose
 * plan costs 4 and then 6.
 */
package net.welneno.client;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static net.welneno.client.AnvilCombineTest.inventory;
import static net.welneno.client.AnvilPlanScreenTest.withSword;
import static net.welneno.client.AnvilPlanScreenTest.openTable;
import static net.welneno.client.AnvilPlanScreenTest.subtitle;
import static net.welneno.client.AnvilPlanScreenTest.tickRow;
import static net.welneno.client.AnvilServer.book;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 3: a combine that can't go on says why, and stops before paying. */
class AnvilFailuresTest {

	private static TestServer swordAndTwoSharpnessFours() {
		return withSword(book(SHARPNESS, 4), book(SHARPNESS, 4));
	}

	private static void combine(TestServer server, int books) {
		// Reopens the table on each call, so a test can combine twice on one server. The first
		// books rows are ticked, and the job gets up to 300 ticks.
		Screen table = openTable(server);
		for (int row = 0; row < books; row++) tickRow(table, row);
		assertTrue(table.clickButton("Combine selected"));
		server.tickUntil(() -> !AnvilCombiner.INSTANCE.isRunning(), 300);
	}

	@Test
	void nothingTickedOrNoAnvilNearSaysSo() {
		TestServer server = swordAndTwoSharpnessFours();
		Screen table = openTable(server);
		assertTrue(table.clickButton("Combine selected"));
		assertEquals(List.of("Tick at least one book first."), server.chat());
		assertInstanceOf(AnvilPlanScreen.class, server.client.gui.screen());

		// No AnvilServer was created here, so once a book is ticked the job finds no anvil, and no
		// game-mode call is made.
		tickRow(table, 0);
		assertTrue(table.clickButton("Combine selected"));
		assertEquals("Stand next to an anvil to combine.", server.chat().get(1));
		assertEquals(List.of(), server.client.gameMode.calls);
	}

	@Test
	void aPressDearerThanTheLevelsLeftStopsBeforeItIsPaid() {
		// The plan: Sharpness IV onto the sword for 4, then the second IV (making V) for 6.
		TestServer server = swordAndTwoSharpnessFours();
		new AnvilServer(server);
		server.player.experienceLevel = 5;
		combine(server, 2);
		// The dearest press, 6, is checked against the 5 levels up front, so nothing is sent to
		// the game.
		assertEquals(List.of("The dearest single press costs 6 levels and you have 5 — get more levels first."), server.chat());
		assertEquals(List.of(), server.client.gameMode.calls);

		server.player.experienceLevel = 6;
		combine(server, 2);
		// At 6 levels, press 1 costs 4 and leaves 2 for a press of 6. The job stops there, with
		// the sword at Sharpness IV and one book unused.
		assertTrue(server.chatHas("Not enough levels for press 2 (needs 6, you have 2). Stopped with 4 spent."), server.chat().toString());
		assertEquals(2, server.player.experienceLevel);
		assertEquals(List.of("Diamond Sword: Sharpness IV", "Enchanted Book: Sharpness IV"), inventory(server).stream().sorted().toList());
	}

	@Test
	void theAnvilProducingNothingStopsWithNothingSpent() {
		TestServer server = swordAndTwoSharpnessFours();
		new AnvilServer(server).works = false;
		combine(server, 1);
		assertEquals("Combine stopped: the anvil produced nothing for press 1 — the plan and the game disagree,"
				+ " so nothing was spent (after 0 presses)", server.chat().get(1));
		// Levels stay at 30 and the sword gains no enchantment, which is why it lists as "Diamond
		// Sword: ".
		assertEquals(30, server.player.experienceLevel);
		assertEquals(List.of("Diamond Sword: ", "Enchanted Book: Sharpness IV", "Enchanted Book: Sharpness IV"),
				inventory(server).stream().sorted().toList());
	}

	@Test
	void everyOrderTooExpensiveGivesThePlannersProblem() {
		TestServer server = swordAndTwoSharpnessFours();
		new AnvilServer(server);
		// Slot 0 holds the sword. A prior-work cost of 63 alone is past the 39 that AnvilCostTest
		// shows as the dearest press allowed, so even one ticked book cannot be placed.
		server.player.getInventory().getItem(0).set(DataComponents.REPAIR_COST, 63);
		Screen table = openTable(server);
		tickRow(table, 0);
		String problem = "No anvil route fits all of those — every order hits \"Too Expensive!\". Try fewer books.";
		assertEquals(problem, subtitle(server));
		assertTrue(table.clickButton("Combine selected"));
		assertEquals(List.of(problem), server.chat());
		assertEquals(List.of(), server.client.gameMode.calls);
	}
}
