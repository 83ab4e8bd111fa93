// Plain stand-in for Minecraft's EnchantmentHelper (host stand-in, see README).
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Reading a stack's enchantments, and the enchanting table's pick. */
public final class EnchantmentHelper {
	private EnchantmentHelper() {
	}

	public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
		return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
	}

	/** The stored enchantments of an enchanted book, else the stack's own. */
	public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
		return stack.getOrDefault(stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
				ItemEnchantments.EMPTY);
	}

	/**
	 * Each enchantment of {@code pool} the table offers for the item (a book takes all), at the
	 * highest level whose cost range holds {@code cost}.
	 */
	public static List<EnchantmentInstance> getAvailableEnchantmentResults(int cost, ItemStack stack, Stream<Holder<Enchantment>> pool) {
		List<EnchantmentInstance> out = new ArrayList<>();
		boolean book = stack.is(Items.BOOK);
		pool.forEach(holder -> {
			Enchantment e = holder.value();
			if (!book && !e.isPrimaryItem(stack)) return;
			for (int level = e.getMaxLevel(); level >= 1; level--) {
				if (cost >= e.getMinCost(level) && cost <= e.getMaxCost(level)) {
					out.add(new EnchantmentInstance(holder, level));
					return;
				}
			}
		});
		return out;
	}

	/**
	 * The table's pick for a slot cost. The cost first grows by 1 plus two draws of up to a
	 * quarter of the item's enchantability, then spreads by up to 15% either way. One weighted
	 * pick is made from what that cost offers; then, while a draw below 50 is at most the cost,
	 * another pick is made from what is compatible with everything picked so far, and the cost
	 * halves. Empty when the item has no enchantability.
	 */
	public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int cost, Stream<Holder<Enchantment>> pool) {
		List<EnchantmentInstance> picked = new ArrayList<>();
		Enchantable enchantable = stack.get(DataComponents.ENCHANTABLE);
		if (enchantable == null) return picked;
		int quarter = enchantable.value() / 4 + 1;
		cost += 1 + random.nextInt(quarter) + random.nextInt(quarter);
		float spread = (random.nextFloat() + random.nextFloat() - 1.0f) * 0.15f;
		cost = Math.max(1, Math.round(cost + cost * spread));
		List<EnchantmentInstance> available = getAvailableEnchantmentResults(cost, stack, pool);
		if (available.isEmpty()) return picked;
		picked.add(weightedPick(random, available));
		while (random.nextInt(50) <= cost) {
			EnchantmentInstance last = picked.getLast();
			available.removeIf(e -> !Enchantment.areCompatible(last.enchantment(), e.enchantment()));
			if (available.isEmpty()) break;
			picked.add(weightedPick(random, available));
			cost /= 2;
		}
		return picked;
	}

	private static EnchantmentInstance weightedPick(RandomSource random, List<EnchantmentInstance> from) {
		int total = 0;
		for (EnchantmentInstance e : from) total += e.weight();
		int roll = random.nextInt(total);
		for (EnchantmentInstance e : from) {
			roll -= e.weight();
			if (roll < 0) return e;
		}
		return from.getLast();
	}
}
