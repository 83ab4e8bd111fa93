/*
 * Checks that EnchantCosts.compute gives the same three enchanting costs as TestServer.costs for a
 * seed and bookshelf power, over powers 0 to 15 and for powers above 15.
 */
package net.welneno.crack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.welneno.client.TestServer;

import org.junit.jupiter.api.Test;

class EnchantCostsTest {

	@Test
	void slotRulesMatchTheServersDrawAtEveryPowerIncludingAnUnformedSlot() {
		boolean unformed = false;
		for (int power = 0; power <= 15; power++) {
			for (int i = -300; i < 300; i++) {
				// The multiplier spreads the 600 consecutive values of i across the whole int
				// range, wrapping on overflow.
				int seed = i * 0x9E3779B1;
				int[] costs = EnchantCosts.compute(seed, power);
				assertArrayEquals(TestServer.costs(seed, power), costs, "seed " + seed + " power " + power);
				// A third cost of 0 marks an unformed slot; the closing assertion requires at
				// least one such seed to be met.
				unformed |= costs[2] == 0;
			}
		}
		assertTrue(unformed);
	}

	@Test
	void powerAbove15CostsAsAt15() {
		// Powers 16 and 40 must give the same costs as power 15 for each seed.
		for (int seed = -50; seed < 50; seed++) {
			assertArrayEquals(TestServer.costs(seed, 15), EnchantCosts.compute(seed, 16));
			assertArrayEquals(TestServer.costs(seed, 15), EnchantCosts.compute(seed, 40));
		}
	}
}
