/*
 * Tests which offers meet a goal and how the planner's price boxes become the price band. Each
 * case puts chosen offers on the villager and starts a run; it counts as a match only when the run
 * reports success on its first read. A first read that doesn't match makes the run break the
 * lectern, and the helper stops it. One shared server and villager serve every case: the helper
 * puts the lectern back and waits two ticks before each start. Auto-buy is off, so a match does
 * not go on to a purchase.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Blocks;
import net.welneno.client.VillagerReroller.Goal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the run rests on: which offer meets a goal, and the price range taken from the planner. */
class VillagerRulesTest {
	static TestServer server;
	/**
	 * Shared by all tests; firstReadMatches resets its lectern and offers each time.
	 */
	static VillagerServer villager;
	static Goal UNBREAKING_II;
	static final MerchantOffers PAPER = new MerchantOffers(List.of(new MerchantOffer(new ItemStack(Items.PAPER, 24), new ItemStack(Items.EMERALD))));
	static final MerchantOffers SHELF = new MerchantOffers(List.of(new MerchantOffer(new ItemStack(Items.EMERALD, 9), new ItemStack(Items.BOOKSHELF))));

	@BeforeAll
	static void world() {
		server = new TestServer(0, 1);
		villager = new VillagerServer(server, 5, 1);
		// Every re-employment brings the paper trade, so only the offers set for the first read
		// can match a book goal.
		villager.next = PAPER;
		UNBREAKING_II = Goal.ofEnchant(TestServer.enchantment(Enchantments.UNBREAKING), 2, "Unbreaking II");
		server.give(21, new ItemStack(Items.LECTERN));
		OracleConfig.setAutoBuy(false);
	}

	/** The villager shows {@code offers}; true when the run takes them on its first read, false when it breaks the lectern. */
	static boolean firstReadMatches(MerchantOffers offers, Runnable start) {
		// A previous case may have broken the lectern; the two ticks after placing it let the
		// villager take its job again before its offers are replaced.
		server.level.setBlock(villager.lectern, Blocks.LECTERN.defaultBlockState());
		server.ticks(2);
		villager.villager.setOffers(offers);
		// Cleared so the check at the end sees only this run's messages.
		server.player.chat.clear();
		start.run();
		// Waits up to 20 ticks for either a success or the lectern being broken, which is what a
		// failed first read leads to.
		server.tickUntil(() -> server.chatHas("Got it") || server.level.getBlockState(villager.lectern).isAir(), 20);
		// Stops a run still going, so it can't act during the next case.
		if (VillagerReroller.INSTANCE.isRunning()) server.pressPlanKey();
		// A match may leave the merchant menu open.
		server.player.closeContainer();
		server.ticks(2);
		// The words "1 try" show the match came on the first read.
		return server.chat().stream().anyMatch(l -> l.startsWith("Got it after 1 try \u2014 "));
	}

	static boolean matches(Goal goal, int min, int max, MerchantOffers offers) {
		return firstReadMatches(offers, () -> VillagerReroller.INSTANCE.begin(server.client, List.of(goal), min, max));
	}

	@Test
	void anEnchantGoalTakesItsLevelOrMore() {
		assertTrue(matches(UNBREAKING_II, 1, 64, VillagerServer.bookOffer(Enchantments.UNBREAKING, 2, 10)));
		assertTrue(matches(UNBREAKING_II, 1, 64, VillagerServer.bookOffer(Enchantments.UNBREAKING, 3, 10)));
		assertFalse(matches(UNBREAKING_II, 1, 64, VillagerServer.bookOffer(Enchantments.UNBREAKING, 1, 10)));
		assertFalse(matches(UNBREAKING_II, 1, 64, VillagerServer.bookOffer(Enchantments.EFFICIENCY, 2, 10)));
	}

	@Test
	void anItemGoalTellsWhatTheVillagerSellsFromWhatItBuys() {
		// PAPER is a trade where the villager takes paper for an emerald, so only a goal for an
		// item it buys matches; for SHELF it is the reverse.
		assertTrue(matches(Goal.ofItemBought(Items.PAPER, "buys Paper"), 1, 64, PAPER));
		assertFalse(matches(Goal.ofItem(Items.PAPER, "Paper"), 1, 64, PAPER));
		assertTrue(matches(Goal.ofItem(Items.BOOKSHELF, "Bookshelf"), 1, 64, SHELF));
		assertFalse(matches(Goal.ofItemBought(Items.BOOKSHELF, "buys Bookshelf"), 1, 64, SHELF));
	}

	@Test
	void thePriceBandHoldsBothEnds() {
		MerchantOffers ten = VillagerServer.bookOffer(Enchantments.UNBREAKING, 2, 10);
		// Both ends are inclusive: a price of 10 fits 10 to 20 and 1 to 10, but not 11 to 20 or 1
		// to 9.
		assertTrue(matches(UNBREAKING_II, 10, 20, ten));
		assertTrue(matches(UNBREAKING_II, 1, 10, ten));
		assertFalse(matches(UNBREAKING_II, 11, 20, ten));
		assertFalse(matches(UNBREAKING_II, 1, 9, ten));
	}

	@Test
	void blankPricesFallBackAndAReversedRangeIsSwappedAtStart() {
		MerchantOffers twenty = VillagerServer.bookOffer(Enchantments.MENDING, 1, 20);
		// Blank boxes fall back to 1 to 64, which the chat line confirms.
		assertTrue(firstReadMatches(twenty, () -> startMending("", "")));
		assertTrue(server.chatHas("Rerolling Librarian for Mending (1\u201364 emeralds)\u2026"), server.chat().toString());
		// Min 30 and max 5 are swapped to 5 to 30, and the price of 20 falls inside.
		assertTrue(firstReadMatches(twenty, () -> startMending("30", "5")));
		assertTrue(server.chatHas("Rerolling Librarian for Mending (5\u201330 emeralds)\u2026"), server.chat().toString());
	}

	static void startMending(String min, String max) {
		Screen plan = VillagerPlanTest.open(server);
		plan.clickButton("Clear picks");
		plan.mouseClicked(new MouseButtonEvent(240, 129, 0), false);
		plan.type("mend");
		VillagerPlanTest.clickRow(plan, 144, 18, 0);
		// Box 1 is the minimum price and box 2 the maximum.
		VillagerPlanTest.box(plan, 1).setValue(min);
		VillagerPlanTest.box(plan, 2).setValue(max);
		plan.clickButton("Start reroll");
	}
}
