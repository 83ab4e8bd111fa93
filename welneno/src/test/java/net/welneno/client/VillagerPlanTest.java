package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

/** Job 1: the planner screens, from the plan key, near a novice librarian. */
class VillagerPlanTest {

	static Screen open(TestServer server) {
		server.pressPlanKey();
		server.tick();
		assertTrue(server.client.gui.screen().clickButton("Reroll a villager's trades\u2026"));
		return assertInstanceOf(VillagerPlanScreen.class, server.client.gui.screen());
	}

	/** A left click on row {@code row} of a list at {@code top}, rows {@code height} high, on a 480-wide window. */
	static void clickRow(Screen screen, int top, int height, int row) {
		screen.mouseClicked(new MouseButtonEvent(240, top + row * height + height / 2, 0), false);
	}

	static EditBox box(Screen screen, int index) {
		return (EditBox) screen.widgets().stream().filter(w -> w instanceof EditBox).toList().get(index);
	}

	@Test
	void plannerPicksGoalsAndKeepsThem() {
		TestServer server = new TestServer(0, 1);
		new VillagerServer(server, 1, 1);
		Screen plan = open(server);
		List<String> text = server.screenText();
		assertTrue(text.contains("Librarian  \u00b7  break the Lectern with an axe"), text.toString());

		// The list filters as one types; a multi-level enchantment asks for its minimum level.
		plan.type("unbr");
		text = server.screenText();
		assertTrue(text.contains("Unbreaking") && text.contains("max III") && !text.contains("Mending"), text.toString());
		clickRow(plan, 144, 18, 0);
		Screen levels = assertInstanceOf(VillagerLevelScreen.class, server.client.gui.screen());
		assertTrue(levels.clickButton("At least level II"));
		plan.type("unbr");
		assertTrue(server.screenText().contains("II"));
		// A single-level one ticks at once.
		box(plan, 0).setValue("mend");
		clickRow(plan, 144, 18, 0);
		assertEquals(plan, server.client.gui.screen());
		assertTrue(server.screenText().contains("\u2713"), server.screenText().toString());

		// Price boxes and the auto-buy toggle.
		box(plan, 1).setValue("");
		plan.mouseClicked(new MouseButtonEvent(72, 64, 0), false);
		plan.type("5");
		assertTrue(plan.clickButton("[x] Buy it automatically"));
		assertFalse(OracleConfig.autoBuy());

		// The librarian's novice trades: a click adds or removes an item goal.
		assertTrue(plan.clickButton("What this librarian can offer\u2026"));
		Screen trades = assertInstanceOf(VillagerTradeScreen.class, server.client.gui.screen());
		assertTrue(server.screenText().contains("24 \u00d7 Paper  \u2192  Emerald  (villager buys)"));
		clickRow(trades, 74, 20, 0);
		clickRow(trades, 74, 20, 2);
		clickRow(trades, 74, 20, 2);
		assertEquals(List.of(Items.PAPER), VillagerGoals.bought);
		assertEquals(List.of(), VillagerGoals.items);
		// Any item from the search.
		assertTrue(trades.clickButton("Search any item instead\u2026"));
		Screen items = assertInstanceOf(VillagerItemScreen.class, server.client.gui.screen());
		items.type("map");
		clickRow(items, 74, 18, 0);
		assertEquals(plan, server.client.gui.screen());

		// Closed and opened again from the plan key, the picks are all there.
		plan.onClose();
		plan = open(server);
		text = server.screenText();
		assertTrue(text.contains("Item trades: Map  buys Paper  "), text.toString());
		assertTrue(text.contains("[ ] Buy it automatically") && text.contains("5"), text.toString());
		plan.type("unbr");
		assertTrue(server.screenText().contains("II"));
		assertEquals(2, VillagerGoals.enchants.size());
		assertEquals(2, VillagerGoals.enchants.get(TestServer.enchantment(Enchantments.UNBREAKING)));

		assertTrue(plan.clickButton("Clear picks"));
		assertTrue(VillagerGoals.isEmpty());
		assertFalse(server.screenText().contains("Item trades: Map  buys Paper  "));
	}
}
