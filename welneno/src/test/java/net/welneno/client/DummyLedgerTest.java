/*
 * Tests DummyLedger, a static record of enchanted stacks. It checks how an entry's signature is
 * written and how matches compares another stack with an entry. It also checks that unenchanted
 * stacks are ignored and that repeated records count separately. Because the ledger is static,
 * each test starts by clearing it.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** DummyLedger: what it records, and which stack it takes for an entry's twin. */
class DummyLedgerTest {

	/**
	 * Enchants the stack in place and returns the same stack, so calls can nest to add several
	 * enchantments. The holder comes from the registries of a new ClientLevel.
	 */
	static ItemStack with(ItemStack stack, ResourceKey<Enchantment> key, int level) {
		stack.enchant(new ClientLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), level);
		return stack;
	}

	@BeforeEach
	void empty() {
		// The ledger keeps its entries across tests unless cleared here.
		DummyLedger.clear();
	}

	@Test
	void aTwinHasTheSameItemAndEnchantmentLevelsInAnyOrder() {
		DummyLedger.record(with(with(new ItemStack(Items.DIAMOND_SWORD), Enchantments.SHARPNESS, 2), Enchantments.UNBREAKING, 1));
		DummyLedger.Entry entry = DummyLedger.entries().getFirst();

		// Each enchantment is written as id:level, with ';' between pairs.
		assertEquals("minecraft:sharpness:2;minecraft:unbreaking:1", entry.signature());
		// Unbreaking is applied first here, and the stack still matches, so the order in which
		// enchantments were added does not matter.
		assertTrue(DummyLedger.matches(entry,
				with(with(new ItemStack(Items.DIAMOND_SWORD), Enchantments.UNBREAKING, 1), Enchantments.SHARPNESS, 2)));
		// The rejections that follow cover a different level, a different item, a missing
		// enchantment and no enchantments at all.
		assertFalse(DummyLedger.matches(entry,
				with(with(new ItemStack(Items.DIAMOND_SWORD), Enchantments.SHARPNESS, 3), Enchantments.UNBREAKING, 1)));
		assertFalse(DummyLedger.matches(entry,
				with(with(new ItemStack(Items.IRON_SWORD), Enchantments.SHARPNESS, 2), Enchantments.UNBREAKING, 1)));
		assertFalse(DummyLedger.matches(entry, with(new ItemStack(Items.DIAMOND_SWORD), Enchantments.SHARPNESS, 2)));
		assertFalse(DummyLedger.matches(entry, new ItemStack(Items.DIAMOND_SWORD)));
	}

	@Test
	void onlyEnchantedStacksAreRecordedAndDuplicatesRetireOneAtATime() {
		DummyLedger.record(new ItemStack(Items.BOOK));
		// A plain book has no enchantments, so nothing is recorded.
		assertTrue(DummyLedger.isEmpty());

		ItemStack book = with(new ItemStack(Items.ENCHANTED_BOOK), Enchantments.MENDING, 1);
		DummyLedger.record(book);
		// The same stack is recorded twice; removing one entry leaves a size of 1, so the two
		// records are separate entries.
		DummyLedger.record(book);
		assertEquals("minecraft:mending:1", DummyLedger.entries().getFirst().signature());
		DummyLedger.remove(DummyLedger.entries().getFirst());
		assertEquals(1, DummyLedger.size());
	}
}
