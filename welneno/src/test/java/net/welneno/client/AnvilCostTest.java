/*
 * Checks single anvil presses by feeding AnvilCost.press the states of two stacks built in memory,
 * with no server or screen. Each case is reduced to one string of cost, resulting enchantments and
 * resulting repair cost, so one rule fits in one assertion.
 */
package net.welneno.client;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static net.welneno.client.AnvilServer.book;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.Test;

/** The rules of one anvil press (AnvilCost.press). */
class AnvilCostTest {

	private static ItemStack repaired(int repairCost, ItemStack stack) {
		// Sets the prior-work cost on the given stack itself and returns that same stack, so it
		// can wrap the sword or book helpers inline.
		stack.set(DataComponents.REPAIR_COST, repairCost);
		return stack;
	}

	private static ItemStack sword(ResourceKey<Enchantment> key, int level) {
		ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
		if (key != null) sword.enchant(BuiltInRegistries.ENCHANTMENT.getOrThrow(key), level);
		return sword;
	}

	/** "cost: enchantments > repair cost", or "impossible". */
	private static String press(ItemStack input, ItemStack addition) {
		AnvilCost.Press press = AnvilCost.press(AnvilCost.State.of(input), AnvilCost.State.of(addition), input);
		if (!press.possible()) return "impossible";
		List<String> parts = new ArrayList<>();
		press.result().enchants().forEach((e, level) -> parts.add(Enchantment.getFullname(e, level).getString()));
		return press.cost() + ": " + String.join(", ", parts) + " > " + press.result().repairCost();
	}

	@Test
	void equalLevelsRiseByOneTheHigherLevelWinsAndTheMaximumCaps() {
		assertEquals("5: Sharpness V > 1", press(sword(SHARPNESS, 4), book(SHARPNESS, 4)));
		// A lower incoming level leaves Sharpness IV as it was, yet the press still charges 4.
		assertEquals("4: Sharpness IV > 1", press(sword(SHARPNESS, 4), book(SHARPNESS, 2)));
		assertEquals("5: Sharpness V > 1", press(sword(SHARPNESS, 5), book(SHARPNESS, 5)));
	}

	@Test
	void aBookHalvesTheFeeButNeverBelowOne() {
		assertEquals("6: Looting III > 1", press(sword(null, 0), book(LOOTING, 3)));
		assertEquals("12: Looting III > 1", press(sword(null, 0), sword(LOOTING, 3)));
		assertEquals("1: Sharpness I > 1", press(sword(null, 0), book(SHARPNESS, 1)));
	}

	@Test
	void eachConflictCostsOneAndAPressWithNothingThatFitsIsImpossible() {
		ItemStack smiteAndUnbreaking = book(SMITE, 5);
		smiteAndUnbreaking.enchant(BuiltInRegistries.ENCHANTMENT.getOrThrow(UNBREAKING), 3);
		// Unbreaking III adds 3 and the conflicting Smite adds 1, for 4, and the sword keeps
		// Sharpness V.
		assertEquals("4: Sharpness V, Unbreaking III > 1", press(sword(SHARPNESS, 5), smiteAndUnbreaking));
		assertEquals("impossible", press(sword(SHARPNESS, 5), book(SMITE, 5)));
		assertEquals("impossible", press(sword(null, 0), book(EFFICIENCY, 5)));
		// A book takes any enchantment.
		assertEquals("5: Sharpness I, Efficiency V > 1", press(book(SHARPNESS, 1), book(EFFICIENCY, 5)));
	}

	@Test
	void repairCostsAddToThePriceAndGrowAndFortyIsTooExpensive() {
		// Prior-work costs 3 and 7 add 10 to the 1 for Sharpness I, giving 11. The result's repair
		// cost is twice the larger plus one, 15, whichever side holds which.
		assertEquals("11: Sharpness I > 15", press(repaired(3, sword(null, 0)), repaired(7, book(SHARPNESS, 1))));
		assertEquals("11: Sharpness I > 15", press(repaired(7, sword(null, 0)), repaired(3, book(SHARPNESS, 1))));
		assertEquals("39: Sharpness V > 69", press(repaired(34, sword(null, 0)), book(SHARPNESS, 5)));
		// 35 plus 5 reaches 40, one past the 39 allowed just above, so the press is refused.
		assertEquals("impossible", press(repaired(35, sword(null, 0)), book(SHARPNESS, 5)));
	}
}
