/*
 * Checks AnvilPlanner.plan on a diamond sword against one-enchantment books made by
 * AnvilServer.book. It covers a four-book set where the exact search must beat pressing the books
 * on one at a time, sets that get no plan and the problem text each returns, and an eleven-book
 * set that takes the greedy order. Each test reads the returned Plan only through its accessors:
 * optimal, totalCost, steps, worstStep, problem and isEmpty.
 */
package net.welneno.client;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static net.welneno.client.AnvilServer.book;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** AnvilPlanner: the exact search up to ten books, the greedy order past that, and sets with no plan. */
class AnvilPlannerTest {
	/**
	 * Shared by all three tests and never changed; the worn sword below is a copy, so the other
	 * tests still see a sword with no repair cost.
	 */
	private static final ItemStack SWORD = new ItemStack(Items.DIAMOND_SWORD);

	@Test
	void theExactSearchBeatsPressingTheBooksOnOneByOne() {
		AnvilPlanner.Plan plan = AnvilPlanner.plan(SWORD, List.of(book(SHARPNESS, 5),
				book(LOOTING, 3), book(KNOCKBACK, 2), book(MENDING, 1)));
		// One by one the presses cost 5, 1 + 6, 3 + 2 and 7 + 2: 26. Merging books first saves repair cost.
		assertTrue(plan.optimal());
		assertEquals(22, plan.totalCost());
		// The reported total must match the sum of the step costs, so totalCost can't drift from
		// the steps.
		assertEquals(plan.totalCost(), plan.steps().stream().mapToInt(AnvilPlanner.Step::cost).sum());
		assertEquals(4, plan.steps().size());
		// The final result holds all four enchantments, so no book was dropped along the way.
		assertEquals(4, plan.steps().getLast().result().enchantCount());
	}

	@Test
	void aSetWithNoPlanSaysWhy() {
		assertEquals("No books selected.", AnvilPlanner.plan(SWORD, List.of()).problem());
		ItemStack worn = SWORD.copy();
		// With 63 already on the sword, any press starts above the anvil's limit, so the exact
		// search has no route at all.
		worn.set(DataComponents.REPAIR_COST, 63);
		AnvilPlanner.Plan exact = AnvilPlanner.plan(worn, List.of(book(SHARPNESS, 1)));
		assertTrue(exact.isEmpty());
		assertEquals("No anvil route fits all of those — every order hits \"Too Expensive!\". Try fewer books.", exact.problem());
		List<ItemStack> eleven = new ArrayList<>();
		// Eleven books is past ten, so the greedy path runs; Efficiency won't go on a sword, so
		// not one book fits.
		for (int i = 0; i < 11; i++) eleven.add(book(EFFICIENCY, 1));
		assertEquals("None of those books can go on that item.", AnvilPlanner.plan(SWORD, eleven).problem());
	}

	@Test
	void pastTenBooksThePlanPressesFewestEnchantmentsFirstAndSkipsWhatNoLongerFits() {
		List<ItemStack> books = new ArrayList<>();
		ItemStack two = book(SHARPNESS, 1);
		// One book holds two enchantments, so fewest-first puts it behind all ten Knockback books.
		two.enchant(BuiltInRegistries.ENCHANTMENT.getOrThrow(UNBREAKING), 1);
		books.add(two);
		for (int i = 0; i < 10; i++) books.add(book(KNOCKBACK, 1));
		AnvilPlanner.Plan plan = AnvilPlanner.plan(SWORD, books);
		assertFalse(plan.optimal());
		// Repair cost doubles each press; the seventh would cost 63 + 2, past the limit, as would the two-enchantment book.
		assertEquals(List.of(2, 3, 4, 5, 6, 7), plan.steps().stream().map(AnvilPlanner.Step::addition).toList());
		// Each cost is the sword's repair cost so far (0, 1, 3, 7, 15, 31) plus the book's price:
		// 1 for the first Knockback, then 2 once the sword holds level 2. That gives 0+1, 1+2,
		// 3+2, 7+2, 15+2 and 31+2.
		assertEquals(List.of(1, 3, 5, 9, 17, 33), plan.steps().stream().map(AnvilPlanner.Step::cost).toList());
		assertEquals(33, plan.worstStep());
		// The first press takes the sword itself as its input, named by BASE.
		assertEquals(AnvilPlanner.BASE, plan.steps().getFirst().input());
	}
}
