/*
 * Runs the planner's Auto-calibrate several times on one TestServer, breaking one condition each
 * time: standing too far from the table, having no lapis, having no levels, and a plan-key press
 * mid-run. The test checks the chat line each run leaves. Afterwards the books, lapis and
 * enchant-click count must show that none of these runs spent anything. Finally the books go and
 * iron swords fill slots 11 to 13, and that run must calibrate.
 */
package net.welneno.client;

import static net.welneno.client.CalibrateTest.planner;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 4: each failure says why and stops; the plan key stops a run. */
class CalibrateFailTest {

	@Test
	void failuresSayWhyAndStop() {
		TestServer s = new TestServer(15, 7);
		CalibrateTest.stock(s);

		// At z 12.5 the player is out of range of the table, so the run never starts.
		s.player.setPos(0.5, 64, 12.5);
		planner(s, "Auto-calibrate");
		assertFalse(AutoCalibrator.INSTANCE.isRunning());
		assertTrue(s.chatHas("Stand next to an enchanting table to auto-calibrate."));
		s.player.setPos(0.5, 64, 3.5);

		// Slot 10 holds the only lapis from stock, so emptying it leaves none.
		s.give(10, ItemStack.EMPTY);
		planner(s, "Auto-calibrate");
		CalibrateTest.runCalibrator(s, 300);
		assertTrue(s.chatHas("Calibrate stopped: no lapis lazuli"), s.chat()::toString);

		s.give(10, new ItemStack(Items.LAPIS_LAZULI, 64));
		s.player.experienceLevel = 0;
		planner(s, "Auto-calibrate");
		CalibrateTest.runCalibrator(s, 300);
		assertTrue(s.chatHas("Calibrate stopped: not enough levels to roll another seed"), s.chat()::toString);

		s.player.experienceLevel = 30;
		planner(s, "Auto-calibrate");
		// Three ticks let the run begin; the tick after the key press must find it stopped, with
		// the planner screen not reopened.
		s.ticks(3);
		s.pressPlanKey();
		s.tick();
		assertFalse(AutoCalibrator.INSTANCE.isRunning());
		assertTrue(s.chatHas("Calibrate stopped: cancelled by keypress"));
		assertNull(s.client.gui.screen());

		assertEquals(0, CalibrateTest.rolls(s));
		assertFalse(OracleSession.INSTANCE.isCalibrated());
		assertEquals(64, CalibrateTest.count(s, Items.BOOK));
		assertEquals(64, CalibrateTest.count(s, Items.LAPIS_LAZULI));

		// A tool as the dummy: each load takes a plain copy, never the one just rolled.
		s.give(9, ItemStack.EMPTY);
		for (int slot = 11; slot < 14; slot++) s.give(slot, new ItemStack(Items.IRON_SWORD));
		planner(s, "Auto-calibrate");
		CalibrateTest.runCalibrator(s, 1000);
		assertTrue(s.chatHas("Calibrated — ready to plan."), s.chat()::toString);
	}
}
