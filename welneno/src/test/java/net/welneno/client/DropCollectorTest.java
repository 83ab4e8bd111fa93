/*
 * Checks that DropCollector walks the player from a fixed start to matching drops, picks them up
 * and brings the player back. Each run goes through the shared collect helper. It puts the player
 * at the start, ticks the server until the collector stops, and checks on every tick that the
 * player is not standing on magma. It also records the farthest distance from the start. One test
 * climbs a ledge and then finds it capped by a ceiling; the other routes around magma and skips a
 * distant drop.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A collector for books from three blocks south of the table; the ledge lies east, the magma west. */
class DropCollectorTest {
	/**
	 * A static field, so both tests share this server and its level, including any blocks and
	 * drops a test leaves behind.
	 */
	private static final TestServer server = new TestServer(0, 1);
	/**
	 * The largest distance from the start seen during the latest collect call; it is reset to 0 at
	 * each call.
	 */
	private static double farthest;

	static {
		// Added once, before either test runs.
		server.parts.add(new Walker(server));
	}

	/**
	 * Returns the spawned entity so a test can later ask whether it was picked up (isRemoved).
	 */
	private static ItemEntity book(double x, double y, double z) {
		ItemEntity drop = new ItemEntity(x, y, z, new ItemStack(Items.BOOK));
		server.level.addEntity(drop);
		return drop;
	}

	private static void set(int x, int y, int z, Block block) {
		server.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState());
	}

	/** Runs to the end, never on magma, and ends back at the start with the player's own input. */
	private static int collect() {
		server.player.setPos(0.5, 64, 3.5);
		ClientInput own = server.player.input;
		DropCollector collector = new DropCollector(server.player.position(), s -> s.is(Items.BOOK));
		// A one-element array lets the lambda store each tick's result, since a captured local
		// must be effectively final.
		DropCollector.Result[] result = {null};
		farthest = 0;
		server.tickUntil(() -> {
			assertFalse(server.level.getBlockState(server.player.blockPosition().below()).is(Blocks.MAGMA_BLOCK));
			farthest = Math.max(farthest, collector.distanceFromOrigin(server.client));
			// Stops on the first result other than WORKING, with 800 ticks as the cap.
			return (result[0] = collector.tick(server.client)) != DropCollector.Result.WORKING;
		}, 800);
		assertEquals(DropCollector.Result.DONE, result[0]);
		assertTrue(collector.distanceFromOrigin(server.client) <= 0.8);
		assertSame(own, server.player.input);
		return collector.collected();
	}

	@Test
	void climbsALedgeForADropAndStepsBackDownButTriesNoJumpWithoutHeadroom() {
		// Stone at x 3 to 5 on the start row z 3, one block above the floor; the book lies on top
		// of the far end at x 5.5.
		for (int x = 3; x <= 5; x++) set(x, 64, 3, Blocks.STONE);
		ItemEntity drop = book(5.5, 65, 3.5);
		assertEquals(1, collect());
		assertTrue(drop.isRemoved() && server.player.getInventory().getItem(0).is(Items.BOOK));

		// A ceiling over every tile next to the ledge.
		for (int x = 2; x <= 6; x++) {
			// At x 2 and 6 the step is 1, so z 2, 3 and 4 are covered; at x 3 to 5 the step is 2,
			// giving z 2 and 4 and leaving the ledge row itself open.
			for (int z = 2; z <= 4; z += x == 2 || x == 6 ? 1 : 2) set(x, 66, z, Blocks.STONE);
		}
		drop = book(5.5, 65, 3.5);
		// A farthest of 0 shows the player never left the start, not even for an attempt.
		assertEquals(0, collect());
		assertFalse(drop.isRemoved());
		assertEquals(0, farthest);
	}

	@Test
	void walksAroundHarmfulTilesAndLeavesDropsPastTheLeash() {
		// A magma strip in the floor at x -2, lying between the start at x 0.5 and the drop at x
		// -3.5.
		for (int z = 2; z <= 5; z++) set(-2, 63, z, Blocks.MAGMA_BLOCK);
		ItemEntity far = book(6.5, 64, -2.5);
		ItemEntity drop = book(-3.5, 64, 3.5);
		// The near drop is 4 blocks from the start; the far one is about 8.5 blocks away (6 and 6
		// on two axes) and stays.
		assertEquals(1, collect());
		assertTrue(drop.isRemoved());
		assertFalse(far.isRemoved());
	}
}
