package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 1: uncalibrated at a table, the planner's Auto-calibrate rolls a book and calibrates. */
class CalibrateTest {

	/** A new user's kit: a sword in hand, a stack of books and of lapis in the pack, 30 levels. */
	static void stock(TestServer s) {
		s.give(0, new ItemStack(Items.DIAMOND_SWORD));
		s.give(9, new ItemStack(Items.BOOK, 64));
		s.give(10, new ItemStack(Items.LAPIS_LAZULI, 64));
		s.player.experienceLevel = 30;
	}

	/** The plan key opens the planner; the named button is clicked. */
	static void planner(TestServer s, String button) {
		s.pressPlanKey();
		s.tick();
		assertTrue(s.client.gui.screen().clickButton(button), button);
	}

	/** Enchant clicks sent to the server so far. */
	static long rolls(TestServer s) {
		return s.client.gameMode.calls.stream().filter(c -> c.name().equals("handleInventoryButtonClick")).count();
	}

	/** Ticks until the calibrator stops, collecting every line drawn meanwhile. */
	static Set<String> runCalibrator(TestServer s, int max) {
		Set<String> drawn = new HashSet<>();
		s.tickUntil(() -> {
			drawn.addAll(s.screenText());
			return !AutoCalibrator.INSTANCE.isRunning();
		}, max);
		return drawn;
	}

	@Test
	void autoCalibrateRollsBooksAndPinsThePlayersGenerator() {
		// A bare table: readings pin less, so several books get rolled.
		TestServer s = new TestServer(0, 5);
		stock(s);
		planner(s, "Auto-calibrate");
		Set<String> drawn = runCalibrator(s, 1000);

		long rolled = rolls(s);
		assertTrue(rolled >= 2, "rolled " + rolled);
		assertTrue(drawn.contains("Calibrating (roll " + rolled + " of 16)"), drawn::toString);
		assertTrue(s.chatHas("Calibrated — ready to plan."));
		assertTrue(OracleSession.INSTANCE.isCalibrated());
		assertEquals(s.seed, OracleSession.INSTANCE.currentSeed());
		// The pinned state is the server's: both draw the same next seed.
		assertEquals(new Random(OracleSession.INSTANCE.rngState() ^ 0x5DEECE66DL).nextInt(), s.rng.nextInt());
		assertEquals(rolled, DummyLedger.size());
		assertEquals(rolled, count(s, Items.ENCHANTED_BOOK));
		assertTrue(s.chatHas("No grindstone nearby — left " + rolled + " throwaways enchanted."), s.chat()::toString);
	}

	/** Whether the player carries a stack with the same item and components as {@code stack}. */
	static boolean carries(TestServer s, ItemStack stack) {
		return count(s, st -> ItemStack.isSameItemSameComponents(st, stack)) > 0;
	}

	/** How many of {@code item} the player carries. */
	static int count(TestServer s, Item item) {
		return count(s, st -> st.is(item));
	}

	static int count(TestServer s, Predicate<ItemStack> which) {
		int n = 0;
		for (int i = 0; i < s.player.getInventory().getContainerSize(); i++) {
			ItemStack stack = s.player.getInventory().getItem(i);
			if (which.test(stack)) n += stack.getCount();
		}
		return n;
	}
}
