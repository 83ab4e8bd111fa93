package net.welneno.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * A simulation of what an anvil press costs, following the enchantment
 * merging of AnvilMenu.createResult().
 */
public final class AnvilCost {
	/**
	 * A press costing this much or more is refused.
	 */
	public static final int TOO_EXPENSIVE = 40;

	/** One anvil operand: its enchantments, repair cost, and whether it is a book. */
	public record State(Map<Holder<Enchantment>, Integer> enchants, int repairCost, boolean book) {

		public static State of(ItemStack stack) {
			Map<Holder<Enchantment>, Integer> map = new LinkedHashMap<>();
			EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()
					.forEach(e -> map.put(e.getKey(), e.getIntValue()));
			return new State(map, stack.getOrDefault(DataComponents.REPAIR_COST, 0), stack.is(Items.ENCHANTED_BOOK));
		}

		public int enchantCount() {
			return enchants.size();
		}
	}

	/** One computed press: whether it goes through at all, and what it costs. */
	public record Press(boolean possible, int cost, State result) {
		/**
		 * The result is null, so callers check possible first.
		 */
		static final Press IMPOSSIBLE = new Press(false, 0, null);
	}

	private AnvilCost() {}

	/**
	 * Computes applying {@code addition} onto {@code input}.
	 *
	 * <p>{@code inputStack} is the item used for the applicability check.</p>
	 */
	public static Press press(State input, State addition, ItemStack inputStack) {
		int enchantCost = 0;

		int rightRepairCost = addition.repairCost();
		int leftRepairCost = input.repairCost();
		// Held as a long so that adding the two repair costs cannot overflow before the limit
		// check.
		long cost = (long) leftRepairCost + rightRepairCost;
		Map<Holder<Enchantment>, Integer> merged = new LinkedHashMap<>(input.enchants());
		boolean anyCompatible = false;
		boolean anyIncompatible = false;

		for (var entry : addition.enchants().entrySet()) {
			Holder<Enchantment> holder = entry.getKey();
			int current = merged.getOrDefault(holder, 0);
			int level = entry.getValue();
			// Equal levels rise by one; otherwise the higher wins. IV+IV gives V and III+IV gives
			// IV, capped below.
			level = current == level ? level + 1 : Math.max(level, current);

			// A book accepts any enchantment; an item accepts only those that can apply to it.
			boolean compatible = input.book() || holder.value().canEnchant(inputStack);
			for (Holder<Enchantment> other : merged.keySet()) {
				// Each conflict with an enchantment already present adds one level, even though
				// that enchantment is dropped.
				if (!other.equals(holder) && !Enchantment.areCompatible(holder, other)) {
					compatible = false;
					enchantCost++;
				}
			}
			if (!compatible) {
				anyIncompatible = true;
				continue;
			}
			anyCompatible = true;
			level = Math.min(level, holder.value().getMaxLevel());
			merged.put(holder, level);
			int fee = holder.value().getAnvilCost();
			// From a book the fee halves with a floor of 1: 4 becomes 2, and 1 stays 1.
			if (addition.book()) fee = Math.max(1, fee / 2);
			enchantCost += fee * level;
		}

		// A single incompatible enchantment does not sink the press; only
		// having nothing compatible at all does.
		if (anyIncompatible && !anyCompatible) return Press.IMPOSSIBLE;
		if (enchantCost <= 0) return Press.IMPOSSIBLE;

		cost += enchantCost;
		if (cost >= TOO_EXPENSIVE) return Press.IMPOSSIBLE;

		// The result's repair cost grows from the larger of the two operands.
		int newRepairCost = AnvilMenu.calculateIncreasedRepairCost(Math.max(leftRepairCost, rightRepairCost));
		// Example: repair costs 1 and 0, one book enchantment with fee 1 at level 5 gives 1 + 0 +
		// 5 = 6. The result is a book only if the input was.
		return new Press(true, (int) cost, new State(merged, newRepairCost, input.book()));
	}
}
