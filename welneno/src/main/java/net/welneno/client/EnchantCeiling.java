package net.welneno.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * The best enchantments an item can roll at the enchanting table — the ceiling outcomes are measured against.
 *
 * <p>For each enchantment in the {@code #minecraft:in_enchanting_table} tag, vanilla's
 * {@link EnchantmentHelper#getAvailableEnchantmentResults} is asked at every cost from 1 up to the largest
 * modified cost the item can produce, and the highest level seen is kept.</p>
 *
 * <p>Only <b>compatible</b> enchantments can share an item, so the real target is the best <i>coexisting</i> set
 * rather than every enchantment at its max. The pool is split into conflict groups (edges = mutual
 * incompatibility, via {@link Enchantment#areCompatible}); each group with more than one member contributes its
 * maximal compatible subsets; the ceiling {@linkplain #variants variants} are the cross-product of one subset per
 * group, plus every singleton-group enchantment.</p>
 */
public final class EnchantCeiling {

	/** Headroom factor for the table's cost randomization. */
	private static final float TABLE_SPREAD_SLACK = 1.15f;
	/** Highest cost shown in the enchanting table's top slot. */
	private static final int MAX_TABLE_COST = 30;

	/** Cap on the number of combinations built while taking the cross-product of conflict groups. */
	private static final int MAX_VARIANTS = 24;

	/**
	 * One reachable ceiling: the {@link #enchantments} that mutually coexist, plus a human {@link #label} naming
	 * the chosen alternatives ({@code "Max"} when no conflict group had to be chosen from).
	 */
	public record Variant(List<EnchantmentInstance> enchantments, String label) {}

	private EnchantCeiling() {}

	/**
	 * The best coexisting ceiling for {@code stack} — the first of {@link #variants}, biggest set with the heaviest
	 * members. Empty when the item has no table pool.
	 */
	public static List<EnchantmentInstance> forItem(RegistryAccess access, ItemStack stack) {
		List<Variant> variants = variants(access, stack);
		return variants.isEmpty() ? List.of() : variants.getFirst().enchantments();
	}

	/**
	 * Every reachable ceiling for {@code stack} — the cross-product of one maximal compatible subset per conflict
	 * group, stopping once {@link #MAX_VARIANTS} combinations are built at a step. Sorted largest set first, then
	 * heaviest total weight. Empty list iff {@link #forItem} is empty.
	 */
	public static List<Variant> variants(RegistryAccess access, ItemStack stack) {
		Map<Holder<Enchantment>, Integer> pool = maxLevels(access, stack);
		if (pool.isEmpty()) return List.of();

		// Collapse to a flat list of (enchant, max-level) so we can sort deterministically.
		List<EnchantmentInstance> flat = new ArrayList<>();
		pool.forEach((enchant, level) -> flat.add(new EnchantmentInstance(enchant, level)));
		// Heaviest weight first, then higher level, then registered name, so ties break the same
		// way on every run even though the pool map has no stable order. Later steps keep this
		// order.
		flat.sort(Comparator.<EnchantmentInstance>comparingInt(inst -> inst.weight()).reversed()
				.thenComparing(Comparator.<EnchantmentInstance>comparingInt(inst -> inst.level()).reversed())
				.thenComparing(inst -> inst.enchantment().getRegisteredName()));

		// Conflict groups: connected components of the mutual-incompatibility graph. A group of size 1 is always
		// included; bigger groups contribute their maximal compatible subsets as alternatives.
		List<List<List<EnchantmentInstance>>> groupAlternatives = new ArrayList<>();
		List<EnchantmentInstance> alwaysIncluded = new ArrayList<>();
		for (List<EnchantmentInstance> group : conflictGroups(flat)) {
			if (group.size() == 1) {
				alwaysIncluded.add(group.getFirst());
			} else {
				groupAlternatives.add(maximalSets(group));
			}
		}

		// Cross-product across groups (one alternative per group), capped at MAX_VARIANTS per step.
		List<List<EnchantmentInstance>> variantSets = new ArrayList<>();
		// Starts from one empty set, so each alternative of the first group becomes a variant.
		// With no conflict groups, this single empty set becomes the lone "Max" variant.
		variantSets.add(List.of());
		for (List<List<EnchantmentInstance>> alternatives : groupAlternatives) {
			List<List<EnchantmentInstance>> next = new ArrayList<>();
			for (List<EnchantmentInstance> existing : variantSets) {
				for (List<EnchantmentInstance> alt : alternatives) {
					// The break leaves only the inner loop. Once MAX_VARIANTS sets are built,
					// every remaining combination of this step is dropped, and later groups
					// multiply only the kept ones.
					if (next.size() >= MAX_VARIANTS) break;
					List<EnchantmentInstance> merged = new ArrayList<>(existing);
					merged.addAll(alt);
					next.add(merged);
				}
			}
			variantSets = next;
		}

		// Wrap, label, sort.
		List<Variant> variants = new ArrayList<>();
		for (List<EnchantmentInstance> varying : variantSets) {
			List<EnchantmentInstance> all = new ArrayList<>(alwaysIncluded);
			all.addAll(varying);
			all.sort(Comparator.<EnchantmentInstance>comparingInt(inst -> inst.weight()).reversed()
					.thenComparing(inst -> inst.enchantment().getRegisteredName()));
			// Only the varying part is named. Singleton-group enchantments appear in every
			// variant, so they never reach the label.
			String label = varying.isEmpty() ? "Max" : OracleSession.describe(varying).getString();
			variants.add(new Variant(List.copyOf(all), label));
		}
		// List.sort is stable, so variants tied on size and weight keep their cross-product order.
		variants.sort(Comparator.<Variant>comparingInt(v -> v.enchantments().size()).reversed()
				.thenComparing(Comparator.<Variant>comparingInt(EnchantCeiling::totalWeight).reversed()));
		return List.copyOf(variants);
	}

	private static int totalWeight(Variant v) {
		int sum = 0;
		for (EnchantmentInstance inst : v.enchantments()) sum += inst.weight();
		return sum;
	}

	/**
	 * Partition {@code flat} into connected components of the mutual-incompatibility graph — i.e. groups whose
	 * members conflict, directly or transitively. Insertion order is preserved.
	 */
	private static List<List<EnchantmentInstance>> conflictGroups(List<EnchantmentInstance> flat) {
		int n = flat.size();
		int[] parent = new int[n];
		for (int i = 0; i < n; i++) parent[i] = i;
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j < n; j++) {
				if (!Enchantment.areCompatible(flat.get(i).enchantment(), flat.get(j).enchantment())) {
					int ri = find(parent, i), rj = find(parent, j);
					// Union: joins the two roots, so every pair found incompatible ends up in one
					// component.
					parent[ri] = rj;
				}
			}
		}
		Map<Integer, List<EnchantmentInstance>> byRoot = new LinkedHashMap<>();
		for (int i = 0; i < n; i++) {
			int root = find(parent, i);
			byRoot.computeIfAbsent(root, k -> new ArrayList<>()).add(flat.get(i));
		}
		return new ArrayList<>(byRoot.values());
	}

	private static int find(int[] parent, int i) {
		while (parent[i] != i) {
			// Path halving: each visited node is pointed at its grandparent, which shortens later
			// lookups.
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}

	/**
	 * All <b>maximal</b> (not contained in a larger one) subsets of {@code group} whose members mutually coexist.
	 * Enumerates all 2^n subsets, so groups larger than {@link #MAX_GROUP} fall back to their first member.
	 */
	private static List<List<EnchantmentInstance>> maximalSets(List<EnchantmentInstance> group) {
		// Beyond MAX_GROUP members the 2^n masks get too many (12 members already give 4095).
		// Groups keep the weight-sorted order, so the fallback keeps the heaviest member.
		if (group.size() > MAX_GROUP) return List.of(List.of(group.getFirst()));
		List<List<EnchantmentInstance>> subsets = new ArrayList<>();
		// The mask starts at 1 to skip the empty subset. Bit i selects group.get(i), so each
		// subset keeps group order.
		for (int mask = 1; mask < (1 << group.size()); mask++) {
			List<EnchantmentInstance> subset = new ArrayList<>();
			boolean compatible = true;
			for (int i = 0; i < group.size() && compatible; i++) {
				if ((mask & (1 << i)) != 0) {
					for (EnchantmentInstance s : subset) {
						if (!Enchantment.areCompatible(s.enchantment(), group.get(i).enchantment())) {
							compatible = false;
							break;
						}
					}
					// The member is added even after a clash, but compatible is then false, so the
					// loop stops and the subset is discarded.
					subset.add(group.get(i));
				}
			}
			if (compatible) subsets.add(subset);
		}
		// Keep only the maximal subsets — i.e. those not strictly contained in a larger compatible subset.
		List<List<EnchantmentInstance>> maximal = new ArrayList<>();
		for (List<EnchantmentInstance> s : subsets) {
			// Each mask gives a distinct subset, and equal-sized sets never dominate each other,
			// so no maximal set is kept twice.
			boolean dominated = subsets.stream().anyMatch(other -> other.size() > s.size() && other.containsAll(s));
			if (!dominated) maximal.add(s);
		}
		return maximal;
	}

	private static final int MAX_GROUP = 12;

	/**
	 * Every table enchantment available for this item, at the highest level reachable at any cost up to the
	 * item's maximum modified cost. Empty when the stack is empty or the registry lacks the table tag.
	 */
	public static Map<Holder<Enchantment>, Integer> maxLevels(RegistryAccess access, ItemStack stack) {
		if (stack.isEmpty()) return Map.of();
		var tag = access.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.IN_ENCHANTING_TABLE);
		if (tag.isEmpty()) return Map.of();
		Map<Holder<Enchantment>, Integer> max = new HashMap<>();
		// Every cost from 1 to the limit is asked, and the highest level per enchantment wins.
		// Enchantability 10 gives base 35 and limit round(40.25) = 40.
		for (int cost = 1, limit = maxModifiedCost(stack); cost <= limit; cost++) {
			for (EnchantmentInstance result : EnchantmentHelper.getAvailableEnchantmentResults(cost, stack, tag.get().stream())) {
				max.merge(result.enchantment(), result.level(), Math::max);
			}
		}
		return max;
	}

	/**
	 * Score of {@code outcome} against {@code ceiling}: for each ceiling enchantment with a positive level that the
	 * outcome contains, min(1, outcome level / ceiling level), summed.
	 */
	public static double strength(List<EnchantmentInstance> ceiling, List<EnchantmentInstance> outcome) {
		double score = 0;
		for (EnchantmentInstance need : ceiling) {
			// Skipping levels of 0 or below avoids dividing by zero.
			if (need.level() <= 0) continue;
			for (EnchantmentInstance have : outcome) {
				if (!have.enchantment().equals(need.enchantment())) continue;
				// Capped at 1, so a level above the ceiling can't make up for a missing
				// enchantment. Ceiling 5 with outcome 3 adds 0.6.
				score += Math.min(1, have.level() / (double) need.level());
				break;
			}
		}
		return score;
	}

	/** Percentage of the ceiling that {@code outcome} reaches. */
	public static int percentOfMax(List<EnchantmentInstance> max, List<EnchantmentInstance> outcome) {
		if (max.isEmpty()) return 0;
		// Divides by every ceiling entry, including any skipped ones. Four entries scoring 2.6
		// give 65.
		return (int) Math.round(100 * strength(max, outcome) / max.size());
	}

	/** The largest modified table cost the item can produce: 31 + 2 × (enchantability / 4) base, scaled by the randomization spread. */
	private static int maxModifiedCost(ItemStack stack) {
		Enchantable enchantable = stack.get(DataComponents.ENCHANTABLE);
		int enchantability = enchantable == null ? 0 : enchantable.value();
		// Integer division: enchantability 10 adds 2 × 2. With no ENCHANTABLE component the base
		// is 31, giving a limit of round(35.65) = 36.
		int base = 31 + 2 * (enchantability / 4);
		return Math.round(base * TABLE_SPREAD_SLACK);
	}
}
