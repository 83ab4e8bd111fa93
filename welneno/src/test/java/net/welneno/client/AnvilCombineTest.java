/*
 * Drives the anvil combining job end to end on a TestServer with an AnvilServer attached. One run
 * starts from rows ticked on the anvil table, and the other starts straight from
 * AnvilCombiner.begin with nothing ticked. Each result is checked through the chat lines, the
 * player's remaining levels and a text dump of the inventory.
 */
package net.welneno.client;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static net.welneno.client.AnvilPlanScreenTest.withSword;
import static net.welneno.client.AnvilPlanScreenTest.openTable;
import static net.welneno.client.AnvilPlanScreenTest.tickRow;
import static net.welneno.client.AnvilServer.book;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;

/** Job 2: "Combine selected" carries out the plan press by press at the anvil. */
class AnvilCombineTest {

	/** The player's items, as "name: enchantments". */
	static List<String> inventory(TestServer server) {
		// Walks every inventory slot and skips empty ones. An item with no enchantments is still
		// listed, as its name followed by ": " and nothing, which the failure tests rely on.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < server.player.getInventory().getContainerSize(); i++) {
			ItemStack stack = server.player.getInventory().getItem(i);
			if (!stack.isEmpty()) out.add(stack.getHoverName().getString() + ": " + EnchantmentHelper.getEnchantmentsForCrafting(stack)
					.entrySet().stream().map(e -> Enchantment.getFullname(e.getKey(), e.getIntValue()).getString())
					.collect(Collectors.joining(", ")));
		}
		return out;
	}

	@Test
	void combineSelectedPressesThePlanAndTheSwordCarriesTheMergedEnchantments() {
		TestServer server = withSword(book(SHARPNESS, 4), book(SHARPNESS, 4), book(UNBREAKING, 3), book(LOOTING, 3));
		new AnvilServer(server);

		Screen table = openTable(server);
		for (int row = 0; row < 4; row++) tickRow(table, row);
		assertTrue(table.clickButton("Combine selected"));
		// Pressing Combine closes the screen before any press is made, and the job then runs over
		// later ticks, bounded here at 300.
		assertNull(server.client.gui.screen());
		server.tickUntil(() -> !AnvilCombiner.INSTANCE.isRunning(), 300);

		assertEquals(List.of("Combining onto your Diamond Sword — 4 presses, 24 levels.",
				"Combine done — 4 presses, 24 levels spent."), server.chat());
		// withSword starts the player at 30 levels, so 24 spent leaves 6. The two Sharpness IV
		// books merged into Sharpness V, and every book was used up.
		assertEquals(6, server.player.experienceLevel);
		assertEquals(List.of("Diamond Sword: Unbreaking III, Sharpness V, Looting III"), inventory(server));
		assertNull(server.client.gui.screen());
	}

	@Test
	void withNoSelectionAHeldBookTakesEveryOtherBook() {
		TestServer server = new TestServer(0, 1);
		server.give(0, book(UNBREAKING, 2));
		server.give(1, book(EFFICIENCY, 5));
		server.player.experienceLevel = 30;
		new AnvilServer(server);
		// With no screen and nothing ticked, begin alone is enough, and the Efficiency book ends
		// up on the held Unbreaking book.
		AnvilCombiner.INSTANCE.begin(server.client);
		server.tickUntil(() -> !AnvilCombiner.INSTANCE.isRunning(), 300);
		assertEquals(List.of("Enchanted Book: Unbreaking II, Efficiency V"), inventory(server), server.chat()::toString);
	}
}
