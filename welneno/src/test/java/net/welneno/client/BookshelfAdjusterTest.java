/*
 * Drives BookshelfAdjuster on one static TestServer and checks the shelf blocks around the table
 * afterwards. ready sets how many shelves stand in the ring, puts the player at x 0.5 and a chosen
 * z, and gives four bookshelves in slot 5. adjust then ticks one adjuster toward a target power,
 * facing north. The world is shared, so any block or server hook a test changes carries into later
 * tests unless that test puts it back.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The adjuster facing north, at the table the player stands south of, works until its result is in. */
class BookshelfAdjusterTest {
	private static final TestServer server = new TestServer(16, 1);

	private static void ready(int shelves, double z) {
		server.setShelves(shelves);
		server.player.setPos(0.5, 64, z);
		server.give(5, new ItemStack(Items.BOOKSHELF, 4));
	}

	/** "done", or why it failed. */
	private static String adjust(int target) {
		BookshelfAdjuster adjuster = new BookshelfAdjuster(server.table, target, Direction.NORTH);
		// A one-element array lets the lambda store each tick's result, which is then read after
		// tickUntil returns.
		BookshelfAdjuster.Result[] result = {null};
		// At most 100 ticks; if the adjuster is still WORKING after that, adjust returns its
		// failureReason.
		server.tickUntil(() -> (result[0] = adjuster.tick(server.client)) != BookshelfAdjuster.Result.WORKING, 100);
		return result[0] == BookshelfAdjuster.Result.DONE ? "done" : adjuster.failureReason();
	}

	private static boolean shelf(int x, int y, int z) {
		return server.level.getBlockState(new BlockPos(x, y, z)).is(Blocks.BOOKSHELF);
	}

	@Test
	void minesTheNearCornersFirstAndPlacesTheFarthestInFrontInReach() {
		ready(16, 3.5);
		assertEquals("done", adjust(14));
		// Going from 16 to 14 mines the two south corners, the nearest to a player at z 3.5. The
		// far north-west corner and the south shelf at x 1 stay.
		assertTrue(!shelf(2, 64, 2) && !shelf(-2, 64, 2) && shelf(-2, 64, -2) && shelf(1, 64, 2));
		assertEquals("done", adjust(15));
		// Raising the power to 15 adds a shelf on the upper row at (-2, 65, 0) rather than putting
		// back a mined corner.
		assertTrue(shelf(-2, 65, 0) && !shelf(2, 64, 2));
	}

	@Test
	void skipsSlotsWithNothingToPlaceAgainstAndPlacementsThatNeverTake() {
		ready(0, 3.5);
		// Nothing under the first ranked slot to place against; the server undoes each placement at the second.
		server.level.setBlock(new BlockPos(-2, 63, 0), Blocks.AIR.defaultBlockState());
		var answers = server.client.gameMode.server;
		server.client.gameMode.server = call -> {
			answers.accept(call);
			// This runs after every server call, so a shelf placed at (2, 64, 0) disappears at
			// once and the adjuster must move on to another slot.
			server.level.setBlock(new BlockPos(2, 64, 0), Blocks.AIR.defaultBlockState());
		};
		assertEquals("done", adjust(1));
		assertTrue(shelf(-2, 64, 1) && !shelf(-2, 64, 0) && !shelf(2, 64, 0));
		// The hook and the stone go back so the later tests on the shared server see the usual
		// world.
		server.client.gameMode.server = answers;
		server.level.setBlock(new BlockPos(-2, 63, 0), Blocks.STONE.defaultBlockState());
	}

	@Test
	void failsOutOfReachOrWithoutBookshelves() {
		ready(4, 7.5);
		// From z 7.5 no shelf in the ring is in reach, so both lowering and raising fail, and the
		// power check below shows that nothing changed.
		assertEquals("can't reach a bookshelf to remove — stand closer to the table", adjust(2));
		assertEquals("nowhere reachable to place a bookshelf — clear the ring or stand closer", adjust(6));
		// Emptying slot 5 leaves no bookshelf to place, even once the player is back in reach.
		server.give(5, ItemStack.EMPTY);
		server.player.setPos(0.5, 64, 3.5);
		assertEquals("no bookshelves anywhere in your inventory to place", adjust(6));
		assertEquals(4, server.power());
	}
}
