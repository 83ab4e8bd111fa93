package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 1: a book and lapis in the table; the seed is narrowed within a tick, a sword pins it, a lie fits none. */
class OracleSessionTest {

	@Test
	void bookNarrowsSwordPinsSeedAndAnOfferNoSeedFitsResets() {
		TestServer server = new TestServer(15, 2);
		OracleSession session = OracleSession.INSTANCE;
		EnchantmentMenu menu = OracleTableUse.open(server, new ItemStack(Items.BOOK));
		server.tick();
		String status = session.status();
		assertTrue(status.matches("\\d+ candidates — swap the item to narrow"), status);
		assertTrue(Integer.parseInt(status.split(" ")[0]) > 1);
		assertFalse(server.chatHas("Seed found"));

		OracleTableUse.swap(server, new ItemStack(Items.DIAMOND_SWORD));
		server.tick();
		String hex = "%08X".formatted(server.seed);
		assertEquals(java.util.List.of("Seed found: " + hex), server.chat());
		assertEquals("seed " + hex, session.status());

		// The table shows a clue level no seed can give.
		menu.levelClue[0] = 99;
		server.client.tick();
		assertEquals("no seed fits — resetting", session.status());
		assertFalse(session.isSolved());
	}
}
