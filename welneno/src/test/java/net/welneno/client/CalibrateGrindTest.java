/*
 * Runs Auto-calibrate on a bare table with a grindstone nearby. A hooked server drops an
 * experience orb at the player's feet each time a grindstone result is taken. The loop counts
 * ticks in now, stamps each orb with the tick it appeared, and discards orbs three ticks old as if
 * they had been picked up. Afterwards the test checks that every rolled throwaway was ground, that
 * the player's own book was kept, and that the summary came only well after the last orb was gone.
 */
package net.welneno.client;

import static net.welneno.client.CalibrateTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.MultiPlayerGameMode.Call;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 2: after calibrating, the throwaways it made are ground at a grindstone nearby. */
class CalibrateGrindTest {

	@Test
	void throwawaysAreGroundOneAtATimeAndTheSummaryWaitsForTheOrbs() {
		// A bare table: readings pin less, so several books get rolled.
		TestServer s = new TestServer(0, 5);
		CalibrateTest.stock(s);
		ItemStack own = new ItemStack(Items.ENCHANTED_BOOK);
		own.enchant(TestServer.enchantment(Enchantments.MENDING), 1);
		s.give(11, own.copy());
		s.level.setBlock(new BlockPos(3, 64, 3), Blocks.GRINDSTONE.defaultBlockState());
		// Each grind pays out an orb at the player's feet, picked up over three ticks.
		Map<ExperienceOrb, Integer> orbs = new HashMap<>();
		int[] now = {0};
		Consumer<Call> server = s.client.gameMode.server;
		s.client.gameMode.server = call -> {
			server.accept(call);
			if (s.player.containerMenu instanceof GrindstoneMenu && call.name().equals("handleContainerInput")
					&& call.args().get(1).equals(2)) {
				ExperienceOrb orb = new ExperienceOrb(0.5, 64, 3.5);
				s.level.addEntity(orb);
				orbs.put(orb, now[0]);
			}
		};
		CalibrateTest.planner(s, "Auto-calibrate");
		int lastOrb = 0;
		int summary = -1;
		for (; now[0] < 2000 && AutoCalibrator.INSTANCE.isRunning(); now[0]++) {
			s.tick();
			// An orb added at tick 10 stays through ticks 10 to 12 and is discarded at tick 13.
			orbs.entrySet().removeIf(e -> {
				if (now[0] - e.getValue() < 3) return false;
				e.getKey().discard();
				return true;
			});
			// lastOrb ends as the last tick on which an orb still lay on the ground.
			if (!orbs.isEmpty()) lastOrb = now[0];
			if (summary < 0 && s.chatHas("Ground down")) summary = now[0];
		}

		long made = CalibrateTest.rolls(s);
		assertTrue(made >= 2, "rolled " + made);
		assertTrue(s.chatHas("Ground down " + made + " enchanted throwaways at the grindstone."), s.chat()::toString);
		// The summary must come at least 20 ticks after the last orb was picked up.
		assertTrue(summary - lastOrb >= 20, "summary " + summary + ", last orb " + lastOrb);
		assertTrue(DummyLedger.isEmpty());
		// The player's own book doesn't match any throwaway and is kept.
		assertEquals(1, count(s, Items.ENCHANTED_BOOK));
		assertTrue(CalibrateTest.carries(s, own));
		assertEquals(64, count(s, Items.BOOK));
		// After grinding, the session must report that it needs a resync.
		assertTrue(OracleSession.INSTANCE.needsResync());
		assertFalse(s.chatHas("No grindstone nearby"));
	}
}
