package net.welneno.crack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class EnchantCostsTest {

	/** The table's costs as the game's server draws them, with java.util.Random. */
	static int[] reference(int seed, int power) {
		Random random = new Random(seed);
		int p = Math.min(power, 15);
		int[] out = new int[3];
		for (int slot = 0; slot < 3; slot++) {
			int base = 1 + random.nextInt(8) + p / 2 + random.nextInt(p + 1);
			int cost = slot == 0 ? Math.max(base / 3, 1) : slot == 1 ? base * 2 / 3 + 1 : Math.max(base, p * 2);
			out[slot] = cost < slot + 1 ? 0 : cost;
		}
		return out;
	}

	@Test
	void slotRulesMatchTheServersDrawAtEveryPowerIncludingAnUnformedSlot() {
		boolean unformed = false;
		for (int power = 0; power <= 15; power++) {
			for (int i = -300; i < 300; i++) {
				int seed = i * 0x9E3779B1;
				int[] costs = EnchantCosts.compute(seed, power);
				assertArrayEquals(reference(seed, power), costs, "seed " + seed + " power " + power);
				unformed |= costs[2] == 0;
			}
		}
		assertTrue(unformed);
	}

	@Test
	void powerAbove15CostsAsAt15() {
		for (int seed = -50; seed < 50; seed++) {
			assertArrayEquals(reference(seed, 15), EnchantCosts.compute(seed, 16));
			assertArrayEquals(reference(seed, 15), EnchantCosts.compute(seed, 40));
		}
	}
}
