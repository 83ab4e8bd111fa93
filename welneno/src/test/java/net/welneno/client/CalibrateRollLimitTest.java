package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.MultiPlayerGameMode.Call;

import org.junit.jupiter.api.Test;

/** The roll limit: a seed that never pins stops the run after 16 rolls. */
class CalibrateRollLimitTest {

	@Test
	void sixteenRollsThenItGivesUp() {
		TestServer s = new TestServer(15, 42);
		CalibrateTest.stock(s);
		// A server that never answers an enchant click: the seed never moves.
		Consumer<Call> server = s.client.gameMode.server;
		s.client.gameMode.server = call -> {
			if (!call.name().equals("handleInventoryButtonClick")) server.accept(call);
		};
		CalibrateTest.planner(s, "Auto-calibrate");
		Set<String> drawn = CalibrateTest.runCalibrator(s, 2000);

		assertEquals(16, CalibrateTest.rolls(s));
		assertTrue(drawn.contains("Calibrating (roll 16 of 16)"));
		assertTrue(s.chatHas("Calibrate stopped: couldn't pin the seed after 16 tries — try more varied items"));
		assertFalse(OracleSession.INSTANCE.isCalibrated());
	}
}
