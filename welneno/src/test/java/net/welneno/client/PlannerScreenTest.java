/*
 * Drives the planner screen on a shared 15-shelf server the way a user would: it opens the screen
 * with the plan key, reads the frame's text and clicks buttons by their labels. The first test
 * walks from uncalibrated to calibrated, then through the header, the throw-item and job buttons,
 * and the refusals for an enchanted item, an empty hand and an out-of-sync session. The second
 * test checks the guide's scrolling and its way back to the planner.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plan key with nothing running opens the planner; the guide opens from it. Also the planner tests' user moves. */
class PlannerScreenTest {
	/**
	 * One server for the whole class, created once, so each test runs on whatever state the other
	 * left behind.
	 */
	static TestServer server;

	/** Reads a book at the table, enchants it, reads a fresh book: the session calibrates. */
	static void calibrate(TestServer s) {
		s.give(9, new ItemStack(Items.BOOK, 16));
		s.give(10, new ItemStack(Items.LAPIS_LAZULI, 64));
		s.player.experienceLevel = 30;
		int id = OracleTableUse.openTable(s).containerId;
		// Menu slots 3 and 2 are inventory slots 10 and 9, because a backpack slot i sits at menu
		// slot i - 7. So the lapis goes in first, then the books.
		for (int slot : new int[] {3, 2}) OracleTableUse.click(s, slot);
		// Fails the test unless the session solves the reading within three ticks.
		s.tickUntil(OracleSession.INSTANCE::isSolved, 3);
		// Enchants with the table's first offer, which rolls the server's seed on.
		s.client.gameMode.handleInventoryButtonClick(id, 0);
		// Clicks menu slot 0, then slot 2 (inventory slot 9, the books).
		for (int slot : new int[] {0, 2}) OracleTableUse.click(s, slot);
		s.tickUntil(OracleSession.INSTANCE::isCalibrated, 3);
		s.player.closeContainer();
	}

	/** Presses the plan key with {@code slot} selected. */
	static Screen open(TestServer s, int slot) {
		// Closes any open screen first, so each call starts with no screen open.
		if (s.client.gui.screen() != null) s.client.gui.screen().onClose();
		s.player.getInventory().setSelectedSlot(slot);
		s.pressPlanKey();
		s.tick();
		return s.client.gui.screen();
	}

	/** The frame's text, wrapped lines joined again. */
	static String text(TestServer s) {
		return String.join(" ", s.screenText());
	}

	static String text() {
		return text(server);
	}

	@BeforeAll
	static void start() {
		server = new TestServer(15, 1);
	}

	@Test
	void planKeyOpensThePlannerForItemPowerAndLevels() {
		server.give(0, new ItemStack(Items.DIAMOND_SWORD));
		server.give(1, new ItemStack(Items.COBBLESTONE, 64));
		server.give(2, new ItemStack(Items.DIRT, 32));
		server.give(9, new ItemStack(Items.BOOK, 16));
		server.give(11, new ItemStack(Items.IRON_PICKAXE));
		Screen planner = open(server, 0);
		assertTrue(planner instanceof OraclePlanScreen && text().contains("Not calibrated"));
		// Each click moves the dummy button on to the next spare enchantable item: book, then iron
		// pickaxe, then back to book. The chain fails if a label does not change.
		assertTrue(planner.clickButton("Dummy: Book") && planner.clickButton("Dummy: Iron Pickaxe") && planner.clickButton("Dummy: Book"));
		server.give(9, ItemStack.EMPTY);
		server.give(11, ItemStack.EMPTY);
		// With the books and the pickaxe gone there is nothing to calibrate with, so
		// auto-calibrate only reports this and does not start.
		assertTrue(open(server, 0).clickButton("Auto-calibrate"));
		assertTrue(server.chatHas("Need spare enchantable items (a stack of books works).") && !AutoCalibrator.INSTANCE.isRunning());

		calibrate(server);
		server.give(0, new ItemStack(Items.DIAMOND_SWORD));
		planner = open(server, 0);
		// Budget 64 matches the 64 cobblestone in slot 1, which is the default throw item.
		assertTrue(text().matches(".*Diamond Sword  ·  15 shelves  ·  [1-9]\\d* outcomes  ·  budget 64.*"), text());
		// The throw button steps on to the dirt, and the budget follows its count of 32.
		assertTrue(planner.clickButton("Throw: Cobblestone (64)") && text().contains("budget 32"));
		assertTrue(planner.clickButton("Choose outcome\u2026"));
		assertInstanceOf(OracleOutcomesScreen.class, server.client.gui.screen());
		for (String job : List.of("Combine books onto held item (anvil)\u2026", "Reroll a villager's trades\u2026")) {
			assertTrue(open(server, 0).clickButton(job) && server.client.gui.screen().clickButton("\u2190 Back"));
			assertTrue(text().contains("Diamond Sword  ·  15 shelves"), text());
		}
		// Level 1 at 10 shelves leaves no outcome at all.
		server.player.experienceLevel = 1;
		server.setShelves(10);
		open(server, 0);
		assertTrue(text().contains("Diamond Sword  ·  10 shelves  ·  0 outcomes"), text());
		server.setShelves(15);
		server.player.experienceLevel = 30;

		ItemStack enchanted = new ItemStack(Items.DIAMOND_SWORD);
		enchanted.enchant(TestServer.enchantment(Enchantments.SHARPNESS), 3);
		server.give(3, enchanted);
		assertFalse(open(server, 3).clickButton("Choose outcome\u2026"));
		assertTrue(text().contains("Diamond Sword is already enchanted"));
		open(server, 4);
		assertTrue(text().contains("Hold the item you want to enchant"));
		// An orb at the player's feet makes the server draw once from the player's generator on
		// the next tick, which puts the session out of sync.
		server.level.addEntity(new ExperienceOrb(0.5, 64, 3.5));
		server.tick();
		open(server, 4);
		assertTrue(text().contains("Re-sync RNG (you gained XP)") && text().contains("Experience moved your RNG"), text());
	}

	@Test
	void guideScrollsThreeRowsANotchAndGoesBack() {
		Screen planner = open(server, 5);
		assertTrue(planner.clickButton("Guide"));
		Screen guide = server.client.gui.screen();
		assertInstanceOf(OracleGuideScreen.class, guide);
		List<String> top = server.screenText();
		int first = top.indexOf("What this does");
		guide.mouseScrolled(0, 0, 0, -1);
		// One notch down moves the text three rows: the line that sat three rows below the heading
		// now sits where the heading was.
		assertEquals(top.get(first + 3), server.screenText().get(first));
		guide.mouseScrolled(0, 0, 0, 1);
		assertEquals(top, server.screenText());
		assertTrue(guide.clickButton("\u2190 Back"));
		assertSame(planner, server.client.gui.screen());
	}
}
