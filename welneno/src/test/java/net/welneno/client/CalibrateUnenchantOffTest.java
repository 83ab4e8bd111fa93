/*
 * Checks that a saved disenchantDummies=false in welneno.properties keeps Auto-calibrate away from
 * a grindstone placed by the table. The run must calibrate with neither grind message in chat. No
 * useItemOn call may target the grindstone. The one rolled book must stay enchanted and remain in
 * the ledger.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

/** Job 2, toggle off: with Un-enchant unticked, the throwaways stay enchanted though a grindstone is near. */
class CalibrateUnenchantOffTest {

	@Test
	void unenchantOffSkipsTheGrindstone() throws Exception {
		TestServer s = new TestServer(15, 42);
		// As the toggle left it in an earlier session.
		Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("welneno.properties"), "disenchantDummies=false\n");
		CalibrateTest.stock(s);
		s.level.setBlock(new BlockPos(3, 64, 3), Blocks.GRINDSTONE.defaultBlockState());
		CalibrateTest.planner(s, "Auto-calibrate");
		CalibrateTest.runCalibrator(s, 400);

		assertTrue(s.chatHas("Calibrated — ready to plan."));
		assertFalse(s.chatHas("Ground down"));
		assertFalse(s.chatHas("No grindstone nearby"));
		// The second argument of useItemOn is the hit result, and the test looks up the block at
		// its position.
		assertFalse(s.client.gameMode.calls.stream().anyMatch(c -> c.name().equals("useItemOn")
				&& s.level.getBlockState(((BlockHitResult) c.args().get(1)).getBlockPos()).is(Blocks.GRINDSTONE)));
		assertEquals(1, DummyLedger.size());
		assertEquals(1, CalibrateTest.count(s, Items.ENCHANTED_BOOK));
	}
}
