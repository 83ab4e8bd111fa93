/*
 * Runs one plan at the current 10 shelves from start to finish, the way a user would. It then
 * checks that the sword's enchantments equal the prediction, that the session stayed in sync, that
 * two throwaways were ground, and that aim and selected slot end reset.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

/** Job 1: a plan at the current shelves, with over 128 throws and an extra book, chosen and run as a new user does. */
class PlanRunTest {

	@Test
	void throwsRollsTheDummiesEnchantsTheSwordAsPredictedAndGrindsTheThrowaways() {
		TestServer server = PlanRunUser.world(10);
		PlanRunUser.calibrate(server);
		// The throw count must be 130 to 999: 1[3-9]\d covers 130 to 199 and [2-9]\d\d covers 200
		// to 999. Leaving out rows with "set " keeps the shelves as they are.
		ThrowPlanner.Plan plan = PlanRunUser.choose(server, d -> d.matches("\\d+% · (1[3-9]\\d|[2-9]\\d\\d) thrown · \\+1 book · .*") && !d.contains("set "));
		String outcome = OracleSession.describe(plan.outcome()).getString();
		assertTrue(server.chatHas("Going for " + outcome));

		server.ticks(10); // three ticks to settle the aim, then one throw a tick, looking down
		assertEquals(90f, server.player.getXRot());
		// Ten ticks are three of aiming and seven throws, so the 64 cobblestone in slot 3 are down
		// to 57.
		assertEquals(64 - 7, server.player.getInventory().getItem(3).getCount());
		server.tickUntil(() -> !PlanExecutor.INSTANCE.isRunning(), 4000);

		assertTrue(server.chatHas("Done — your item now has: " + outcome), server.chat()::toString);
		ItemEnchantments wanted = ItemEnchantments.EMPTY;
		// Builds the expected component from the plan's outcome, so it can be compared with the
		// sword's component as a whole.
		for (EnchantmentInstance e : plan.outcome()) wanted = wanted.with(e.enchantment(), e.level());
		assertEquals(wanted, server.player.getInventory().getItem(0).get(DataComponents.ENCHANTMENTS));
		assertFalse(server.chatHas("Lost RNG sync"), "every throw was told to the session");
		// After every throw and enchant, the session's seed still equals the server's.
		assertEquals(server.seed, OracleSession.INSTANCE.currentSeed());
		assertTrue(server.chatHas("Ground down 2 enchanted throwaways"));
		assertEquals(0f, server.player.getXRot());
		assertEquals(0, server.player.getInventory().getSelectedSlot());
	}
}
