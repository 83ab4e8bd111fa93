/*
 * Exercises the anvil table reached from the plan key. It checks which books are listed for the
 * held item, the subtitle's selection summary and colour, conflict handling when a row is ticked,
 * and scrolling past the visible rows. It also supplies the setup and click helpers that the other
 * anvil tests import, all of which read positions from the rendered text.
 */
package net.welneno.client;

import static net.minecraft.ChatFormatting.*;
import static net.minecraft.world.item.enchantment.Enchantments.*;
import static net.welneno.client.AnvilServer.book;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 1: the anvil table, opened from the plan key; ticked books show what they cost. */
class AnvilPlanScreenTest {

	/** Plan key, then the planner's anvil button. */
	static Screen openTable(TestServer server) {
		server.pressPlanKey();
		// Plan-key clicks are drained in the end-of-tick handler, so one tick is needed before the
		// planner opens.
		server.tick();
		assertTrue(server.client.gui.screen().clickButton("Combine books onto held item (anvil)\u2026"));
		return assertInstanceOf(AnvilPlanScreen.class, server.client.gui.screen());
	}

	/** A click on a visible row: rows are 24 high from y 60. */
	static void tickRow(Screen table, int row) {
		// Clicks 10 below each row's top: row 0 at y 70, and row 2 at 118, inside 108 to 132.
		table.mouseClicked(new MouseButtonEvent(table.width / 2, 70 + 24 * row, 0), false);
	}

	/** The subtitle's wrapped lines, between the title and the list. */
	private static List<Text> subtitleLines(TestServer server) {
		// A fresh render is taken on each call, so the text reflects the player's current levels.
		return server.client.render().texts().stream().filter(t -> t.y() >= 32 && t.y() < 60).toList();
	}

	static String subtitle(TestServer server) {
		return subtitleLines(server).stream().map(Text::text).collect(Collectors.joining(" "));
	}

	/** The book labels, drawn 22 right of the panel's left edge (the panel is 340 wide, centred). */
	private static List<String> rows(TestServer server) {
		// On a screen 400 wide this is 200 − 170 + 22 = 52, and only texts at exactly that x count
		// as rows.
		int x = server.client.gui.screen().width / 2 - 170 + 22;
		return server.client.render().texts().stream().filter(t -> t.x() == x).map(Text::text).toList();
	}

	static TestServer withSword(ItemStack... books) {
		return holding(new ItemStack(Items.DIAMOND_SWORD), books);
	}

	private static TestServer holding(ItemStack held, ItemStack... books) {
		TestServer server = new TestServer(0, 1);
		server.give(0, held);
		// Books fill slot 1 onward, after the held item in slot 0, and the player starts at 30
		// levels.
		for (int i = 0; i < books.length; i++) server.give(1 + i, books[i]);
		server.player.experienceLevel = 30;
		return server;
	}

	@Test
	void tickedBooksShowTheirCostAndATickTurnsOffWhatItConflictsWith() {
		TestServer server = withSword(book(SHARPNESS, 4), book(SHARPNESS, 4), book(SMITE, 5), book(EFFICIENCY, 5),
				book(LOOTING, 3));
		Screen table = openTable(server);
		// Efficiency V is left out because it does not apply to the sword, which leaves four rows.
		assertEquals(List.of("Sharpness IV", "Sharpness IV", "Smite V", "Looting III"), rows(server));
		assertEquals("4 applicable · tick books to see what they cost", subtitle(server));

		// Two books of one enchantment go together: IV and IV make V.
		tickRow(table, 0);
		tickRow(table, 1);
		// IV onto the sword costs 4, then IV making V costs 6, for 10 in all with 6 the dearest.
		assertEquals("2 selected · 10 levels total · dearest press 6 · you have 30", subtitle(server));
		assertEquals(List.of(), server.chat());

		tickRow(table, 2);
		// Ticking Smite V unticks both Sharpness books and leaves a 5-level plan.
		assertEquals(List.of("Incompatible — turned off Sharpness IV, Sharpness IV"), server.chat());
		assertEquals("1 selected · 5 levels total · dearest press 5 · you have 30", subtitle(server));

		assertTrue(table.clickButton("← Back"));
		assertInstanceOf(OraclePlanScreen.class, server.client.gui.screen());
	}

	@Test
	void subtitleIsGreenWhenAllFitsYellowWhenEachPressFitsRedWhenOneDoesNot() {
		TestServer server = withSword(book(SHARPNESS, 4), book(SHARPNESS, 4));
		Screen table = openTable(server);
		tickRow(table, 0);
		tickRow(table, 1);
		// 10 levels in all, 6 for the dearest press.
		assertEquals(List.of(GREEN, YELLOW, YELLOW, RED), IntStream.of(10, 9, 6, 5).mapToObj(levels -> {
			server.player.experienceLevel = levels;
			return subtitleLines(server).getLast().style();
		}).toList());
	}

	@Test
	void aHeldBookTakesEveryOtherBookAndTheyCombineOntoIt() {
		TestServer server = holding(book(UNBREAKING, 2), book(EFFICIENCY, 5), book(PROTECTION, 4), book(SHARPNESS, 3));
		new AnvilServer(server);
		Screen table = openTable(server);
		// A held book lists Protection and Sharpness beside Efficiency, since a book takes any
		// enchantment.
		assertEquals(List.of("Efficiency V", "Protection IV", "Sharpness III"), rows(server));
		for (int row = 0; row < 3; row++) tickRow(table, row);
		assertTrue(table.clickButton("Combine selected"));
		server.tickUntil(() -> !AnvilCombiner.INSTANCE.isRunning(), 300);
		assertEquals(List.of("Enchanted Book: Unbreaking II, Efficiency V, Protection IV, Sharpness III"),
				AnvilCombineTest.inventory(server));
	}

	@Test
	void pastTenTickedBooksTheOrderIsEstimated() {
		ItemStack[] books = new ItemStack[11];
		for (int i = 0; i < books.length; i++) {
			// Indices 0, 3, 6 and 9 get Sharpness, indices 1, 4, 7 and 10 get Unbreaking, and
			// indices 2, 5 and 8 get Knockback, all at level I.
			books[i] = book(i % 3 == 0 ? SHARPNESS : i % 3 == 1 ? UNBREAKING : KNOCKBACK, 1);
		}
		TestServer server = withSword(books);
		Screen table = openTable(server);
		for (int row = 0; row < 8; row++) tickRow(table, row);
		// Eight ticked books still get an exact order, so no estimate note appears yet.
		assertTrue(subtitle(server).endsWith(" · you have 30"), subtitle(server));
		// Eight rows fit; three wheel steps down bring the last three books into rows 5 to 7.
		for (int i = 0; i < 3; i++) table.mouseScrolled(table.width / 2, 100, 0, -1);
		for (int row = 5; row < 8; row++) tickRow(table, row);
		assertTrue(subtitle(server).startsWith("11 selected · "), subtitle(server));
		assertTrue(subtitle(server).endsWith(" · you have 30 · order estimated"), subtitle(server));
	}
}
