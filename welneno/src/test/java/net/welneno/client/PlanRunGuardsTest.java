/*
 * Starts a plan at the current 10 shelves six times, each time disturbed into a different abort.
 * For each one it checks the chat reason and that pitch, yaw, selected slot and throw slot are put
 * back and the sword is still unenchanted. The guards run one after another on the same world, so
 * guard puts the sword back in slot 0 and empties the chat for the next one.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 3: each guard stops a plan at the current shelves before the sword is touched, says why, and puts aim, held slot and throw slot back. */
class PlanRunGuardsTest {
	private final TestServer server = PlanRunUser.world(10);
	/**
	 * The pitch set before each plan, which must come back after the abort.
	 */
	private float pitch = 20;

	@Test
	void guardsStopBeforeTheSwordAndPutThePlayerBack() {
		PlanRunUser.calibrate(server);
		// The pattern needs a throw count of two or more digits, so the plan is still throwing
		// after eight ticks: three ticks to settle the aim, then five throws.
		guard("cancelled by keypress", " \\d\\d+", s -> {
			s.ticks(8);
			assertEquals(90f, s.player.getXRot());
			s.pressPlanKey();
		});
		pitch = -10; // not the aim the last plan saved, which an abort before saving it would bring back
		server.player.setPos(0.5, 64, 7.5);
		guard("no enchanting table within reach — stand next to one first", "", s -> { });
		server.player.setPos(0.5, 64, 3.5);
		guard("seed came out", "", s -> {
			s.tickUntil(() -> PlanExecutor.INSTANCE.stage() == PlanExecutor.Stage.OPENING_FOR_DUMMY, 2000);
			// One extra draw from the player's generator moves the server's next seed away from
			// the one the plan predicted.
			s.rng.nextInt();
		});
		guard("bookshelves are 9, plan needs 10 — stopped before enchanting", "", s -> {
			s.tickUntil(() -> PlanExecutor.INSTANCE.stage() == PlanExecutor.Stage.VERIFYING, 2000);
			s.setShelves(9);
		});
		// The shelf guard left only 9 shelves standing.
		server.setShelves(10);
		guard("not enough levels for the final enchant", "", s -> {
			s.tickUntil(() -> PlanExecutor.INSTANCE.stage() == PlanExecutor.Stage.VERIFYING, 2000);
			s.player.experienceLevel = PlanExecutor.INSTANCE.plan().targetCost() - 1;
		});
		server.give(2, ItemStack.EMPTY);
		guard("no lapis lazuli in inventory", "", s -> { });
	}

	private void guard(String reason, String throwsPart, Consumer<TestServer> meanwhile) {
		Inventory inventory = server.player.getInventory();
		server.player.experienceLevel = 30;
		server.player.setXRot(pitch);
		server.player.setYRot(30);
		inventory.setSelectedSlot(0);
		PlanRunUser.choose(server, d -> d.matches(".*" + throwsPart + " thrown.*") && !d.contains("set "));
		meanwhile.accept(server);
		server.tickUntil(() -> !PlanExecutor.INSTANCE.isRunning(), 3000);
		assertTrue(server.chatHas("Plan aborted: " + reason), reason);
		assertEquals(pitch, server.player.getXRot(), reason);
		assertEquals(30f, server.player.getYRot(), reason);
		assertEquals(0, inventory.getSelectedSlot(), reason);
		assertTrue(inventory.getItem(3).is(Items.COBBLESTONE), reason);
		server.player.closeContainer();
		int at = 0;
		while (!inventory.getItem(at).is(Items.DIAMOND_SWORD)) at++;
		assertFalse(inventory.getItem(at).isEnchanted(), reason);
		ItemStack sword = inventory.getItem(at);
		server.give(at, inventory.getItem(0));
		server.give(0, sword);
		server.player.chat.clear();
	}
}
