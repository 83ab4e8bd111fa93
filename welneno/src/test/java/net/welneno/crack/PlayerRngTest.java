package net.welneno.crack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.Random;

import org.junit.jupiter.api.Test;

class PlayerRngTest {
	private static final long MASK = (1L << 48) - 1;
	/**
	 * Inverse of the Random multiplier mod 2^48: a step is next = prev * M + 0xB, so prev = (next
	 * - 0xB) * INVERSE, masked to 48 bits.
	 */
	private static final long INVERSE = BigInteger.valueOf(0x5DEECE66DL).modInverse(BigInteger.ONE.shiftLeft(48)).longValue();

	/** The generator state one draw earlier. */
	private static long back(long state) {
		return (state - 0xB) * INVERSE & MASK;
	}

	@Test
	void twoSeedsAThrowApartLeaveTheOneStateThatPredictsTheNext() {
		// The first seeds are negative (1, 99999) and positive (1 << 40, 20260101).
		for (long rngSeed : new long[] {1, 99999, 1L << 40, 20260101}) {
			Random server = new Random(rngSeed);
			int first = server.nextInt();
			// first and second are the seeds drawn just before and just after one throw's
			// DRAWS_PER_THROW draws.
			for (int i = 0; i < PlayerRng.DRAWS_PER_THROW; i++) server.nextInt();
			int second = server.nextInt();
			long[] kept = PlayerRng.filterByObservation(PlayerRng.statesAfterSeed(first), 4, second);
			assertEquals(1, kept.length, "rng seed " + rngSeed);
			// The single kept state, moved past the draws and the enchant, must predict the
			// server's next two nextInt values.
			long now = PlayerRng.stateAfterDrawsAndEnchant(kept[0], 4);
			assertArrayEquals(new int[] {server.nextInt(), server.nextInt()},
					new int[] {PlayerRng.seedAfterDraws(now, 0), PlayerRng.seedAfterDraws(now, 1)});
		}
	}

	@Test
	void findDriftGivesTheOneExtraCountElseMinusOne() {
		// far lies 304 draws ahead; with 4 known, the drift is 300, which a limit of 512 reaches
		// and a limit of 299 does not.
		long state = 0x123456789ABCL;
		int far = PlayerRng.seedAfterDraws(state, 4 + 300);
		assertEquals(300, PlayerRng.findDrift(state, 4, far, 512));
		assertEquals(-1, PlayerRng.findDrift(state, 4, far, 299));

		// The draw after `twin` is twin + 15: two draws in a row give the same seed.
		long twin = 0x11018AFE8493L;
		// Starting two steps before twin, the read seed matches after 1 and after 2 extra draws; a
		// limit of 1 sees only the first, and a limit of 2 sees both and gets -1.
		long start = back(back(twin));
		// nextInt returns the top 32 bits of the 48-bit state.
		int seed = (int) (twin >>> 16);
		assertEquals(1, PlayerRng.findDrift(start, 0, seed, 1));
		assertEquals(-1, PlayerRng.findDrift(start, 0, seed, 2));
	}
}
