/*
 * Opens the table with a sword, where the third slot offers nothing. It checks that
 * EnchantPredictor.cluesMatch accepts the menu's real costs and clues for the true seed. It then
 * checks that two forged clue sets are rejected.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** EnchantPredictor.cluesMatch with an empty slot: it fits only "no clue" there. */
class OracleCluesTest {

	@Test
	void anEmptySlotMatchesOnlyNoClueAndAFormedSlotNeedsItsClue() {
		TestServer server = new TestServer(0, 35);
		EnchantmentMenu menu = OracleTableUse.open(server, new ItemStack(Items.DIAMOND_SWORD));
		RegistryAccess access = server.level.registryAccess();
		ItemStack sword = menu.getSlot(0).getItem();
		int[] costs = menu.costs;
		// Packs two checks into one: a cost of 0 minus 1 and a clue of -1 both read -1, so the
		// third slot is empty.
		assertArrayEquals(new int[] {-1, -1}, new int[] {costs[2] - 1, menu.enchantClue[2]});
		assertTrue(EnchantPredictor.cluesMatch(access, sword, server.seed, costs, menu.enchantClue, menu.levelClue));

		int[] ids = menu.enchantClue.clone();
		int[] levels = menu.levelClue.clone();
		// An empty slot given slot 0's clue must not match.
		ids[2] = ids[0];
		levels[2] = levels[0];
		assertFalse(EnchantPredictor.cluesMatch(access, sword, server.seed, costs, ids, levels));
		ids = menu.enchantClue.clone();
		// Slot 0 still has a cost but now says "no clue", which must not match either.
		ids[0] = -1;
		assertFalse(EnchantPredictor.cluesMatch(access, sword, server.seed, costs, ids, menu.levelClue));
	}
}
