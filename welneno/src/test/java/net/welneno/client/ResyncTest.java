/*
 * Calibrates once on a shared 15-shelf server. Then, in a fixed order, each test knocks the
 * session out of sync with an experience orb and re-syncs from the planner. The tests check that a
 * re-sync costs one roll and restores the seed, that it is refused away from the table, that it
 * stops on the plan key, and that it still succeeds when the server drops the first enchant click.
 */
package net.welneno.client;

import static net.welneno.client.CalibrateTest.planner;
import static net.welneno.client.CalibrateTest.rolls;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.MultiPlayerGameMode.Call;
import net.minecraft.world.entity.ExperienceOrb;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 3: calibrated, after experience orbs were counted, the planner's Re-sync rolls once. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResyncTest {
	static final String RESYNC = "Re-sync RNG (you gained XP)";
	/**
	 * Shared by the ordered tests, each of which relies on the session still being calibrated by
	 * the ones before.
	 */
	static final TestServer s = new TestServer(15, 42);

	@BeforeAll
	static void calibrate() {
		CalibrateTest.stock(s);
		planner(s, "Auto-calibrate");
		CalibrateTest.runCalibrator(s, 400);
		assertTrue(OracleSession.INSTANCE.isCalibrated());
	}

	/** An orb in the pickup box for three ticks: three draws from the player's generator. */
	static void gainExperience() {
		ExperienceOrb orb = new ExperienceOrb(0.5, 64, 3.5);
		s.level.addEntity(orb);
		s.ticks(3);
		// Removing the orb stops any further draws, so exactly three have happened.
		orb.discard();
		assertTrue(OracleSession.INSTANCE.needsResync());
	}

	static List<String> lastChat(int n) {
		List<String> chat = s.chat();
		// subList throws if the chat has fewer than n lines.
		return chat.subList(chat.size() - n, chat.size());
	}

	@Test
	@Order(1)
	void resyncRollsOnceAndIsReadyOrAsksForATable() {
		gainExperience();
		long before = rolls(s);
		planner(s, RESYNC);
		CalibrateTest.runCalibrator(s, 400);
		assertEquals("Re-synced — ready to plan.", lastChat(1).get(0));
		assertEquals(before + 1, rolls(s));
		assertFalse(OracleSession.INSTANCE.needsResync());
		assertEquals(s.seed, OracleSession.INSTANCE.currentSeed());

		gainExperience();
		// About twelve blocks south of the table, which is out of reach.
		s.player.setPos(0.5, 64, 12.5);
		planner(s, RESYNC);
		assertFalse(AutoCalibrator.INSTANCE.isRunning());
		assertEquals("Stand next to an enchanting table to re-sync.", lastChat(1).get(0));
		s.client.gui.screen().onClose();
		// Puts the player back beside the table for the tests that follow.
		s.player.setPos(0.5, 64, 3.5);
	}

	@Test
	@Order(2)
	void planKeyStopsAResync() {
		gainExperience();
		planner(s, RESYNC);
		s.ticks(2);
		assertTrue(AutoCalibrator.INSTANCE.isRunning());
		s.pressPlanKey();
		s.tick();
		assertFalse(AutoCalibrator.INSTANCE.isRunning());
		assertEquals("Re-sync stopped.", lastChat(1).get(0));
		assertFalse(s.chatHas("Calibrate stopped"));
		// No screen is left open afterwards.
		assertEquals(null, s.client.gui.screen());
	}

	/** The server ignores the first roll: the solve still on the table is stale and must not end the re-sync. */
	@Test
	@Order(3)
	void aReadingFromBeforeTheRollIsNotTakenForTheNewSeed() {
		gainExperience();
		// Keeps the original handler, so the wrapper can forward to it and the test can put it
		// back.
		Consumer<Call> server = s.client.gameMode.server;
		boolean[] ignored = {false};
		s.client.gameMode.server = call -> {
			// Only the first enchant click is dropped; every other call, including later clicks,
			// reaches the server.
			if (call.name().equals("handleInventoryButtonClick") && !ignored[0]) ignored[0] = true;
			else server.accept(call);
		};
		long before = rolls(s);
		planner(s, RESYNC);
		CalibrateTest.runCalibrator(s, 400);
		s.client.gameMode.server = server;
		// Two rolls are counted: the one whose click the server dropped, and the one that ended
		// the re-sync.
		assertEquals(before + 2, rolls(s));
		assertEquals("Re-synced — ready to plan.", lastChat(1).get(0));
		assertFalse(OracleSession.INSTANCE.needsResync());
	}
}
