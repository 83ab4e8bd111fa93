package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 3: the player's generator followed across enchants, a drift, orbs, and an unrelated seed. */
class OracleTrackingTest {
	private final TestServer server = new TestServer(15, 1);
	private final OracleSession session = OracleSession.INSTANCE;

	/** Enchants at slot 1, then reads the new offer as a user does: a book, then a sword. */
	private void enchantAndReload() {
		OracleTableUse.enchant(server, 0);
		server.tick();
		read();
	}

	private void read() {
		OracleTableUse.swap(server, new ItemStack(Items.BOOK));
		server.tick();
		OracleTableUse.swap(server, new ItemStack(Items.DIAMOND_SWORD));
		server.tick();
	}

	@Test
	void calibratesKeepsSyncThroughDriftAndOrbsAndLosesItOnAnUnrelatedSeed() {
		server.player.experienceLevel = 30;
		OracleTableUse.open(server, new ItemStack(Items.BOOK));
		read();
		assertTrue(server.chatHas("Seed found: " + "%08X".formatted(server.seed)));
		assertFalse(session.isCalibrated());

		enchantAndReload();
		assertTrue(server.chat().contains("RNG calibrated — planning is available."), server.chat().toString());
		assertTrue(session.isCalibrated());

		// Something else drew 5 times: re-pinned, calibration kept.
		for (int i = 0; i < 5; i++) server.rng.nextInt();
		enchantAndReload();
		assertEquals(5, session.lastDrift());
		assertTrue(session.isCalibrated());

		// An orb in the pickup box for 3 ticks: 3 draws counted, and the next seed is where they lead.
		ExperienceOrb orb = new ExperienceOrb(0.5, 64, 3.5);
		server.level.addEntity(orb);
		server.ticks(3);
		assertEquals(3, session.estimatedDrift());
		assertTrue(session.needsResync());
		orb.discard();
		enchantAndReload();
		assertEquals(0, session.lastDrift());
		assertEquals(0, session.estimatedDrift());
		assertFalse(server.chatHas("Lost RNG sync"));

		server.seed = 0x12345678;
		read();
		assertTrue(server.chat().contains("Lost RNG sync — recalibrating. Did something else roll your RNG?"));
		assertFalse(session.isCalibrated());
	}
}
