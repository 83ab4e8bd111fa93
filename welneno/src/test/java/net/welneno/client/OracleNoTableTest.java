package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 4: no table within reach, so no shelf count: every high half is tried against the clues. */
class OracleNoTableTest {

	@Test
	void offerIsReadWithNoTableNear() {
		TestServer server = new TestServer(15, 32);
		server.player.setPos(0.5, 64, 7.5);
		OracleTableUse.open(server, new ItemStack(Items.BOOK));
		server.tick();
		assertTrue(server.chatHas("Seed found: " + "%08X".formatted(server.seed)), server.chat().toString());
	}
}
