/*
 * Checks that a reroll start which can't go ahead says why in chat and leaves the reroller idle,
 * and that a running reroll gives up after 400 rolls or stops on the plan key. One server is built
 * once for the class: a novice librarian, emeralds in slot 10, books in slot 11, an iron axe in
 * slot 20 and a lectern in slot 21. Each test puts back the villager data, position or slot it
 * changes, so later tests start from the same world. start drives the planner by clicks and typed
 * text, and startFails adds the chat and idle checks.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 3: each failure says why; the plan key stops a run. One server for the class; each test puts back what it changes. */
class VillagerFailTest {
	static TestServer server;
	static VillagerServer villager;

	@BeforeAll
	static void world() {
		server = new TestServer(0, 1);
		villager = new VillagerServer(server, 3, 1);
		server.give(10, new ItemStack(Items.EMERALD, 64));
		server.give(11, new ItemStack(Items.BOOK, 8));
		server.give(20, new ItemStack(Items.IRON_AXE));
		server.give(21, new ItemStack(Items.LECTERN));
	}

	/** Opens the planner, picks a Map (no librarian sells one) or clears the picks, and starts. */
	static void start(boolean pick) {
		Screen plan = VillagerPlanTest.open(server);
		// Clearing the chat first means the later assertions see only messages from this start.
		server.player.chat.clear();
		if (!pick) plan.clickButton("Clear picks");
		else {
			// When the librarian-offer button can't be clicked, the goal-item button is tried
			// instead; either one leads on to the item search.
			if (!plan.clickButton("What this librarian can offer\u2026")) plan.clickButton("Pick a goal item\u2026");
			server.client.gui.screen().clickButton("Search any item instead\u2026");
			server.client.gui.screen().type("map");
			// Clicks the first row of a list that starts at y 74 with rows 18 high, so y is 74 + 9
			// = 83: the top match for "map".
			VillagerPlanTest.clickRow(server.client.gui.screen(), 74, 18, 0);
		}
		plan.clickButton("Start reroll");
	}

	static void startFails(String why) {
		start(true);
		assertTrue(server.chat().contains(why), server.chat().toString());
		assertFalse(VillagerReroller.INSTANCE.isRunning());
	}

	@Test
	void noGoalsStaysOnThePlanner() {
		start(false);
		// The whole chat list is compared, so this must be the only line sent.
		assertEquals("[Tick at least one enchantment or add an item trade.]", server.chat().toString());
		assertInstanceOf(VillagerPlanScreen.class, server.client.gui.screen());
		assertFalse(VillagerReroller.INSTANCE.isRunning());
		// Closes the planner so the next test starts with no screen open.
		server.client.gui.setScreen(null);
	}

	@Test
	void startRefusesWithoutANoviceVillagerOrASpareStation() {
		// Level 2 is past novice, so the start must refuse.
		villager.villager.setVillagerData(new VillagerData(VillagerServer.profession(VillagerProfession.LIBRARIAN), 2));
		startFails("That villager is past novice \u2014 its trades are locked and can't be rerolled.");
		villager.villager.setVillagerData(new VillagerData(VillagerServer.profession(VillagerProfession.LIBRARIAN), 1));
		// An empty stack in slot 21 removes the only spare lectern.
		server.give(21, ItemStack.EMPTY);
		startFails("Put a Lectern in your inventory so I can re-place it.");
		server.give(21, new ItemStack(Items.LECTERN));
		// Far from the player, the villager no longer counts as nearby.
		villager.villager.setPos(40.5, 64, 40.5);
		startFails("No novice villager with a job site nearby.");
		villager.villager.setPos(2.5, 64, 3.5);
	}

	@Test
	void givesUpAfter400TriesAndThePlanKeyStopsARun() {
		start(true);
		int before = villager.employments;
		server.tickUntil(() -> !VillagerReroller.INSTANCE.isRunning(), 6000);
		assertTrue(server.chatHas("Reroll stopped: gave up after 400 rolls \u2014 is that trade/price possible here? (tried 401)"), server.chat().toString());
		// The message says 401 tries, but the villager took its job again exactly 400 times.
		assertEquals(before + 400, villager.employments);

		start(true);
		server.ticks(20);
		assertTrue(VillagerReroller.INSTANCE.isRunning());
		server.pressPlanKey();
		server.ticks(2);
		assertFalse(VillagerReroller.INSTANCE.isRunning());
		assertTrue(server.chatHas("Reroll stopped: cancelled by keypress"));
		// After the keypress stops the run, no screen is left open.
		assertEquals(null, server.client.gui.screen());
	}
}
