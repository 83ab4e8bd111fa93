/*
 * Checks TableSurvey against the test world's table. It finds the table from the player's spot and
 * counts the shelves the game counts. It loses one shelf when a block sits between that shelf and
 * the table, and caps the count at 15 however many shelves stand. It finds nothing once the player
 * is about seven blocks away.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EnchantingTableBlock;

import org.junit.jupiter.api.Test;

class TableSurveyTest {

	@Test
	void countsShelvesTheTableCountsCapsAt15AndFindsOnlyATableInReach() {
		TestServer server = new TestServer(10, 1);
		assertEquals(server.table, TableSurvey.nearestTable(server.level, server.player));
		assertEquals(10, TableSurvey.powerNear(server.level, server.player).getAsInt());

		// A block between a shelf and the table cuts that shelf off.
		BlockPos offset = EnchantingTableBlock.BOOKSHELF_OFFSETS.stream()
				.filter(o -> server.level.getBlockState(server.table.offset(o)).is(Blocks.BOOKSHELF))
				.findFirst().orElseThrow();
		// Halving the offset with integer division gives the block midway; for example, a shelf at
		// (2, 0, -1) gives (1, 0, 0).
		BlockPos between = server.table.offset(new BlockPos(offset.getX() / 2, offset.getY(), offset.getZ() / 2));
		server.level.setBlock(between, Blocks.STONE.defaultBlockState());
		assertEquals(9, TableSurvey.powerNear(server.level, server.player).getAsInt());

		// Asking for 32 fills every ring spot that setShelves walks through.
		server.setShelves(32);
		assertEquals(15, TableSurvey.powerNear(server.level, server.player).getAsInt());

		server.player.setPos(0.5, 64, 7.5);
		assertNull(TableSurvey.nearestTable(server.level, server.player));
		assertTrue(TableSurvey.powerNear(server.level, server.player).isEmpty());
	}
}
