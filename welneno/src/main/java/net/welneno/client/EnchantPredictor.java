package net.welneno.client;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Predicts the enchantment outcome of a given table state from the table's seed and the slot's cost, by running
 * vanilla's own {@link EnchantmentHelper#selectEnchantment enchantment selection} against a {@link RandomSource}
 * seeded with {@code seed + slot}. The selection algorithm itself is not reimplemented.
 */
public final class EnchantPredictor {
	private EnchantPredictor() {}

	private static List<EnchantmentInstance> rollSlot(RandomSource random, RegistryAccess registries, ItemStack item, int seed, int slot, int cost) {
		// Each slot draws from its own sequence, seed + slot, so the three slots roll
		// independently.
		random.setSeed(seed + slot);
		var tag = registries.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.IN_ENCHANTING_TABLE);
		if (tag.isEmpty()) return List.of();
		// The book removal below must follow the selection. The clue then takes the next nextInt,
		// so any extra draw in between shifts every prediction.
		List<EnchantmentInstance> results = EnchantmentHelper.selectEnchantment(random, item, cost, tag.get().stream());
		// Books lose one random enchantment when more than one was rolled; this consumes the same nextInt.
		if (item.is(Items.BOOK) && results.size() > 1) results.remove(random.nextInt(results.size()));
		return results;
	}

	/** The full enchantment the table applies to {@code item} at the given slot and cost, under {@code seed}. */
	public static List<EnchantmentInstance> outcome(RegistryAccess registries, ItemStack item, int seed, int slot, int cost) {
		if (cost <= 0 || item.isEmpty()) return List.of();
		// A fresh source is fine here because rollSlot resets its seed before use.
		return rollSlot(RandomSource.create(), registries, item, seed, slot, cost);
	}

	/**
	 * The single clue shown for that slot/cost: one entry of the rolled list picked with the next
	 * {@code nextInt}. {@code null} when the cost is not positive, the item is empty, or nothing was rolled.
	 */
	public static EnchantmentInstance clue(RegistryAccess registries, ItemStack item, int seed, int slot, int cost) {
		if (cost <= 0 || item.isEmpty()) return null;
		RandomSource random = RandomSource.create();
		List<EnchantmentInstance> rolled = rollSlot(random, registries, item, seed, slot, cost);
		if (rolled.isEmpty()) return null;
		// This nextInt must come from the same source used for the roll, right after any book
		// removal.
		return rolled.get(random.nextInt(rolled.size()));
	}

	/** Integer id of {@code enchant} in the enchantment registry. */
	public static int idOf(RegistryAccess registries, Holder<Enchantment> enchant) {
		return registries.lookupOrThrow(Registries.ENCHANTMENT).asHolderIdMap().getId(enchant);
	}

	/**
	 * True iff {@code seed} would show, for each slot, exactly {@code clueIds[i]} at {@code clueLevels[i]}
	 * under {@code costs[i]}. An empty slot (clue id -1) must predict nothing.
	 */
	public static boolean cluesMatch(RegistryAccess registries, ItemStack item, int seed, int[] costs, int[] clueIds, int[] clueLevels) {
		// Always three slots, so costs, clueIds and clueLevels each need at least three entries.
		for (int i = 0; i < 3; i++) {
			EnchantmentInstance predicted = clue(registries, item, seed, i, costs[i]);
			// A predicted empty slot matches only an observed id of -1.
			if (predicted == null) {
				if (clueIds[i] != -1) return false;
			} else if (idOf(registries, predicted.enchantment()) != clueIds[i] || predicted.level() != clueLevels[i]) {
				return false;
			}
		}
		return true;
	}
}
