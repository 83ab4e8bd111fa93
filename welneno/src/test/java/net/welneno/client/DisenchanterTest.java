/*
 * Tests Disenchanter on a shared TestServer. chosen runs one tick and reads the block position
 * from the last server call, which shows which grindstone the run picks as grindstones are boxed
 * in, opened up or removed. The other test sets the server to refuse every grind and checks how
 * the run ends. Before each test, one Unbreaking II book goes into slot 5 and becomes the ledger's
 * only entry.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.multiplayer.MultiPlayerGameMode.Call;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Disenchanter's rules: which grindstone it uses, and giving up on an input the grindstone refuses. */
class DisenchanterTest {
	static final TestServer s = new TestServer(15, 3);
	/**
	 * JUnit makes a new test instance for each method, so each test enchants a fresh book here.
	 */
	final ItemStack throwaway = new ItemStack(Items.ENCHANTED_BOOK);

	@BeforeEach
	void oneThrowaway() {
		throwaway.enchant(TestServer.enchantment(Enchantments.UNBREAKING), 2);
		s.give(5, throwaway.copy());
		// The ledger is cleared first, so this book is the only throwaway the run knows of.
		DummyLedger.clear();
		DummyLedger.record(throwaway);
	}

	/**
	 * With boxedIn, stone fills all six neighbours of the grindstone.
	 */
	static void grindstone(BlockPos pos, boolean boxedIn) {
		s.level.setBlock(pos, Blocks.GRINDSTONE.defaultBlockState());
		for (Direction side : Direction.values()) {
			if (boxedIn) s.level.setBlock(pos.relative(side), Blocks.STONE.defaultBlockState());
		}
	}

	/** The grindstone the next run's first tick uses. */
	static BlockPos chosen() {
		Disenchanter run = Disenchanter.create(s.client);
		run.tick(s.client);
		// Cancelling after one tick leaves no run open for the next call.
		run.cancel(s.client);
		Call use = s.client.gameMode.calls.getLast();
		return ((BlockHitResult) use.args().get(1)).getBlockPos();
	}

	@Test
	void aBoxedInGrindstoneBeatsANearerOpenOneThenTheNearestWins() {
		BlockPos near = new BlockPos(2, 64, 3);
		BlockPos farther = new BlockPos(-3, 64, 3);
		BlockPos boxed = new BlockPos(5, 64, 7);
		grindstone(near, false);
		grindstone(farther, false);
		grindstone(boxed, true);
		grindstone(new BlockPos(0, 64, 10), true); // out of the 6-block search
		// The boxed-in grindstone wins even though two open ones are nearer.
		assertEquals(boxed, chosen());

		// Clearing the block on top means it is no longer boxed in, so distance decides and the
		// nearest one wins.
		s.level.setBlock(boxed.above(), Blocks.AIR.defaultBlockState());
		assertEquals(near, chosen());
		s.level.setBlock(near, Blocks.AIR.defaultBlockState());
		s.level.setBlock(boxed, Blocks.AIR.defaultBlockState());
		assertEquals(farther, chosen());
	}

	@Test
	void aRefusedInputComesBackAndItsEntryIsDropped() {
		grindstone(new BlockPos(2, 64, 3), false);
		// While this is false the server refuses every grind.
		s.grinds = false;
		Disenchanter run = Disenchanter.create(s.client);
		Disenchanter.Result result;
		int ticks = 0;
		while ((result = run.tick(s.client)) == Disenchanter.Result.WORKING && ticks++ < 1000) s.tick();
		s.grinds = true;

		// A refused input still ends in DONE with nothing cleared. The ledger entry is dropped,
		// the book is back in the inventory, and the screen is closed.
		assertEquals(Disenchanter.Result.DONE, result);
		assertEquals(0, run.cleared());
		assertTrue(DummyLedger.isEmpty());
		assertTrue(CalibrateTest.carries(s, throwaway));
		assertNull(s.client.gui.screen());
	}
}
