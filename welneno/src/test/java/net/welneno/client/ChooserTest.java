/*
 * Opens the outcome chooser from the planner on a calibrated, shared server, with a diamond
 * pickaxe in slot 0 and 16 cobblestone in slot 1. rows rebuilds each listed outcome from the drawn
 * text by its y position. The main test checks ranking, colour, filtering, switching one
 * enchantment for another, and starting a plan from the banner or the first row. The other tests
 * check that toggles are saved for a fresh start and that differently written queries give the
 * same rows.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.welneno.client.ThrowPlanner.Plan;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The outcome chooser and its saved toggles: a diamond pickaxe, 16 cobblestone to throw. */
class ChooserTest {
	static final TestServer server = new TestServer(15, 1);
	/**
	 * Compared against a row's details colour and the banner's cost line.
	 */
	static final int AMBER = 0xFFD9A441;

	record Row(String outcome, String details, int colour) {
		int percent() {
			// Reads the digits before the first '%': details "83% · 12 thrown …" gives 83. It
			// throws if there is no '%'.
			return Integer.parseInt(details.substring(0, details.indexOf('%')));
		}
	}

	@BeforeAll
	static void calibrated() {
		PlannerScreenTest.calibrate(server);
		server.give(0, new ItemStack(Items.DIAMOND_PICKAXE));
		server.give(1, new ItemStack(Items.COBBLESTONE, 16));
		// The height of 4000 fits every row, so none is cut off at the window's bottom.
		server.client.getWindow().setGuiScaledSize(480, 4000); // room for every row
	}

	static Screen chooser() {
		assertTrue(PlannerScreenTest.open(server, 0).clickButton("Choose outcome\u2026"));
		return server.client.gui.screen();
	}

	static String text() {
		return PlannerScreenTest.text(server);
	}

	/** Types a new query over the old. */
	static void query(Screen chooser, String text) {
		((EditBox) chooser.widgets().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow()).setValue(text);
	}

	static Text line(List<Text> texts, int y) {
		// Needs an exact y match; returns null when nothing is drawn at that height.
		return texts.stream().filter(t -> t.y() == y).findFirst().orElse(null);
	}

	/** Rows are 34 high from y 114: the outcome on one or two lines, then the details. */
	static List<Row> rows() {
		List<Text> texts = server.client.render().texts();
		List<Row> rows = new ArrayList<>();
		// The first row's outcome is at 117, its optional second line at 126 and its details at
		// 135; the next row starts at 148. The loop stops at the first row with no details line.
		for (int y = 114; line(texts, y + 21) != null; y += 34) {
			// second is null when the outcome fits on one line; otherwise both lines are joined
			// with a space.
			Text second = line(texts, y + 12), details = line(texts, y + 21);
			rows.add(new Row(line(texts, y + 3).text() + (second == null ? "" : " " + second.text()), details.text(), details.colour()));
		}
		return rows;
	}

	@Test
	void chooserRanksFiltersSwitchesMaxesAndStartsAPlan() {
		Screen chooser = chooser();
		List<Row> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			// Allows 0 to 16 thrown, an optional count of extra books, then the levels needed and
			// paid.
			assertTrue(row.details().matches("\\d+% · ([0-9]|1[0-6]) thrown( · \\+\\d books?)? · need \\d+ lv · pay \\d+.*"), row.details());
			// The rows are ranked by percent, never rising down the list.
			assertTrue(i == 0 || rows.get(i - 1).percent() >= row.percent());
			// Amber exactly when the plan needs another shelf count (a cut line aside).
			assertTrue(row.details().endsWith("…") || (row.colour() == AMBER) == row.details().matches(".* · set (?!15 )\\d+ shelves"), row.toString());
		}
		assertTrue(rows.stream().anyMatch(r -> r.colour() != AMBER) && rows.stream().anyMatch(r -> r.details().contains("· set ")));
		// Ticking "All" lists more outcomes than the default view.
		assertTrue(chooser.clickButton("[ ] All") && rows().size() > rows.size());
		query(chooser, "fort + unbr");
		assertTrue(!rows().isEmpty() && rows().stream().allMatch(r -> r.outcome().contains("Fortune") && r.outcome().contains("Unbreaking")));
		query(chooser, "80");
		// A bare number matches outcomes within 5 percent of it.
		assertTrue(!rows().isEmpty() && rows().stream().allMatch(r -> Math.abs(r.percent() - 80) <= 5));
		query(chooser, "mending");
		assertTrue(text().contains("Mending can't come from an enchanting table"));
		query(chooser, "");

		assertTrue(text().contains("★ 100% — Efficiency IV, Fortune III, Unbreaking III"));
		// Clicking "Fortune III (1/2)" swaps in the other choice, "Silk Touch (2/2)", and the best
		// outcome changes to match.
		assertTrue(chooser.clickButton("Fortune III (1/2)"));
		String text = text();
		assertTrue(text.contains("Silk Touch (2/2)") && text.contains("★ 100% — Efficiency IV, Unbreaking III, Silk Touch"), text);
		// 20 thrown is over the budget of 16: the banner's cost line turns amber.
		Text cost = line(server.client.render().texts(), 75);
		assertTrue(cost.text().startsWith("100% · 20 thrown") && cost.colour() == AMBER);
		assertTrue(rows().getFirst().outcome().contains("Silk Touch") && rows().getFirst().percent() == 100);

		// A click at (100, 70) hits the banner; it starts that outcome's plan and closes the
		// screen.
		assertTrue(chooser.mouseClicked(new MouseButtonEvent(100, 70, 0), false));
		assertNull(server.client.gui.screen());
		Plan plan = PlanExecutor.INSTANCE.plan();
		assertTrue(PlanExecutor.INSTANCE.isRunning() && plan.throwCount() == 20);
		assertEquals("Efficiency IV, Unbreaking III, Silk Touch", OracleSession.describe(plan.outcome()).getString());
		// Aborted so that no running plan carries over into the next step or test.
		PlanExecutor.INSTANCE.abort(server.client, "test over");

		chooser = chooser();
		// A click at (100, 120) falls inside the first row, which starts at y 114.
		assertTrue(chooser.mouseClicked(new MouseButtonEvent(100, 120, 0), false));
		assertTrue(PlanExecutor.INSTANCE.isRunning() && PlanExecutor.INSTANCE.plan() != plan);
		assertEquals(rows.getFirst().outcome(), OracleSession.describe(PlanExecutor.INSTANCE.plan().outcome()).getString());
		PlanExecutor.INSTANCE.abort(server.client, "test over");
	}

	@Test
	void togglesAreSavedForAFreshStart() throws Exception {
		Screen chooser = chooser();
		// Each click unticks a toggle and Back returns to the planner; the villager screen holds
		// the third toggle.
		assertTrue(chooser.clickButton("[x] Collect") && chooser.clickButton("[x] Un-enchant") && chooser.clickButton("\u2190 Back"));
		assertTrue(server.client.gui.screen().clickButton("Reroll a villager's trades\u2026"));
		assertTrue(server.client.gui.screen().clickButton("[x] Buy it automatically"));
		// After the three toggles are unticked, all three read back false from the config
		// directory.
		assertEquals(List.of(false, false, false), OracleConfigTest.freshStart(FabricLoader.getInstance().getConfigDir()));
	}

	@Test
	void queryPartsAndPercentages() {
		Screen chooser = chooser();
		query(chooser, "fort + unbr");
		List<Row> plus = rows();
		query(chooser, "fort,unbr");
		// "+" and "," split query parts alike.
		assertEquals(plus, rows());
		query(chooser, "80");
		List<Row> eighty = rows();
		query(chooser, "80%");
		// A trailing '%' doesn't change a percent query.
		assertEquals(eighty, rows());
		query(chooser, "0080");
		// "0080" is not taken as 80, so the screen says that nothing matches.
		assertTrue(rows().isEmpty() && text().contains("Nothing matches."));
	}
}
