/*
 * Tests EnchantCeiling, which finds the best enchantment set an item can get from a table. It
 * builds one variant per choice of one member from each group of enchantments that exclude each
 * other, and labels each variant. The tests use the built-in registries for real items, then a
 * custom registry of five exclusive pairs to hit the cap on the number of variants. Finally they
 * check strength and percentOfMax, which compare a rolled outcome with a ceiling.
 */
package net.welneno.client;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import net.welneno.client.EnchantCeiling.Variant;

import org.junit.jupiter.api.Test;

/** The best an item can get from a table, one ceiling per set of enchantments that can share it. */
class EnchantCeilingTest {
	/**
	 * The built-in registries, used for the real-item cases and for building expected instances.
	 */
	static final RegistryAccess ACCESS = BuiltInRegistries.ACCESS;

	static EnchantmentInstance at(ResourceKey<Enchantment> key, int level) {
		return new EnchantmentInstance(BuiltInRegistries.ENCHANTMENT.getOrThrow(key), level);
	}

	@Test
	void eachConflictGroupGivesOneMemberToEachVariant() {
		// Sharpness, Bane of Arthropods and Smite exclude each other, so a sword gets three
		// variants, each labelled by its pick from that group.
		assertEquals(List.of("Sharpness IV", "Bane of Arthropods V", "Smite V"),
				EnchantCeiling.variants(ACCESS, new ItemStack(Items.DIAMOND_SWORD)).stream().map(Variant::label).toList());
		List<Variant> pickaxe = EnchantCeiling.variants(ACCESS, new ItemStack(Items.DIAMOND_PICKAXE));
		assertEquals(List.of("Fortune III", "Silk Touch"), pickaxe.stream().map(Variant::label).toList());
		// Every pickaxe variant holds Efficiency 4 and Unbreaking 3, plus its own choice of
		// Fortune or Silk Touch.
		assertTrue(pickaxe.stream().allMatch(v -> v.enchantments().size() == 3
				&& v.enchantments().containsAll(List.of(at(EFFICIENCY, 4), at(UNBREAKING, 3)))));
		// Cobblestone takes no table enchantments, so the result is an empty list rather than a
		// list with an empty variant.
		assertEquals(List.of(), EnchantCeiling.variants(ACCESS, new ItemStack(Items.COBBLESTONE)));
	}

	@Test
	void theCrossProductOfGroupsStopsAtTwentyFourVariants() {
		// Five pairs that exclude each other: 32 combinations, 24 kept.
		MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
		List<Holder<Enchantment>> pool = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			// i / 2 puts pair_0 and pair_1 in group0, pair_2 and pair_3 in group1, and so on,
			// which gives five groups of two.
			pool.add(registry.register(registry.keyOf("pair_" + i), new Enchantment("Pair " + i,
					ItemTags.SWORD_ENCHANTABLE, ItemTags.SWORD_ENCHANTABLE, 10 - i, 1, 1, 0, 50, 0, 1, "group" + i / 2)));
		}
		registry.bindTag(EnchantmentTags.IN_ENCHANTING_TABLE, pool);
		// For any key, this access returns the custom registry, so the lookup sees only the ten
		// pair enchantments.
		List<Variant> variants = EnchantCeiling.variants(new RegistryAccess() {
			@Override
			@SuppressWarnings("unchecked")
			public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
				return (Registry<E>) registry;
			}
		}, new ItemStack(Items.DIAMOND_SWORD));
		// Five groups of two give 2^5 = 32 combinations; only 24 are returned.
		assertEquals(24, variants.size());
		// The sets are compared as HashSets, so two variants holding the same enchantments in a
		// different order would count once.
		assertEquals(24, variants.stream().filter(v -> v.enchantments().size() == 5).map(v -> new HashSet<>(v.enchantments())).distinct().count());
		assertEquals("Pair 0, Pair 2, Pair 4, Pair 6, Pair 8", variants.getFirst().label());
	}

	@Test
	void strengthAndPercentOfTheCeiling() {
		List<EnchantmentInstance> max = List.of(at(EFFICIENCY, 4), at(UNBREAKING, 3), at(FORTUNE, 3));
		List<EnchantmentInstance> outcome = List.of(at(EFFICIENCY, 2), at(UNBREAKING, 3), at(SILK_TOUCH, 1));
		// 1.5 matches Efficiency 2 out of 4 (0.5) plus Unbreaking 3 out of 3 (1). Silk Touch is
		// not in this ceiling and adds nothing.
		assertEquals(1.5, EnchantCeiling.strength(max, outcome), 1e-9);
		// 1.5 out of a full 3 gives 50.
		assertEquals(50, EnchantCeiling.percentOfMax(max, outcome));
		// Efficiency 5 is above the ceiling of 4, yet the result is 67 (2 of 3) rather than 75, so
		// each enchantment counts for at most 1.
		assertEquals(67, EnchantCeiling.percentOfMax(max, List.of(at(EFFICIENCY, 5), at(FORTUNE, 3))));
		// An empty ceiling gives 0 instead of dividing by zero.
		assertEquals(0, EnchantCeiling.percentOfMax(List.of(), outcome));
	}
}
