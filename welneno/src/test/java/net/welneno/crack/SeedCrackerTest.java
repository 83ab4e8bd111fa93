/*
 * Checks SeedCracker: a first reading sweeps all 65536 high halves under the reading's low half, a
 * later reading with the same low half filters the candidates and one with a new low half restarts
 * the sweep, and retainIf narrows the live set by a predicate.
 */
package net.welneno.crack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.IntStream;

import net.welneno.client.TestServer;

import org.junit.jupiter.api.Test;

class SeedCrackerTest {
	/** A negative seed: its high half is 0x8000 or above. */
	private static final int S = 0x9ABE1234;

	/** Every seed with {@code seed}'s low half showing its costs at {@code power}, high half ascending. */
	private static int[] fitting(int seed, int power) {
		int[] want = TestServer.costs(seed, power);
		return IntStream.range(0, 1 << 16).map(high -> high << 16 | seed & 0xFFFF)
				.filter(s -> Arrays.equals(TestServer.costs(s, power), want)).toArray();
	}

	@Test
	void sweepFindsEveryFittingSeedAndAFurtherReadingFilters() {
		SeedCracker cracker = new SeedCracker();
		int[] swept = fitting(S, 0);
		// More than 1024 fits are needed so that the sweep's growth past its first buffer is
		// exercised.
		assertTrue(swept.length > 1024, "past the sweep's first buffer: " + swept.length);
		// observe returns how many candidates remain.
		assertEquals(swept.length, cracker.observe(new TableReading(S, 0, TestServer.costs(S, 0))));
		assertArrayEquals(swept, cracker.candidates());

		int[] want = TestServer.costs(S, 15);
		// The second reading must keep exactly the swept seeds whose costs at power 15 also match.
		int[] both = Arrays.stream(swept).filter(s -> Arrays.equals(TestServer.costs(s, 15), want)).toArray();
		assertEquals(both.length, cracker.observe(new TableReading(S, 15, want)));
		assertArrayEquals(both, cracker.candidates());
		assertTrue(Arrays.stream(both).anyMatch(s -> s == S));
	}

	@Test
	void aReadingWithANewLowHalfRestartsTheSweep() {
		SeedCracker cracker = new SeedCracker();
		cracker.observe(new TableReading(S, 15, TestServer.costs(S, 15)));
		// Adding 7 changes only the low half, from 0x1234 to 0x123B, so the candidates are
		// replaced, not filtered.
		int other = S + 7;
		cracker.observe(new TableReading(other, 15, TestServer.costs(other, 15)));
		assertArrayEquals(fitting(other, 15), cracker.candidates());
	}

	@Test
	void retainIfNarrowsTheLiveSetAndLeavesAnUnobservedCrackerAlone() {
		SeedCracker cracker = new SeedCracker();
		// With nothing observed, retainIf returns 0 and the cracker stays unobserved.
		assertEquals(0, cracker.retainIf(s -> true));
		assertFalse(cracker.hasObservations());

		cracker.seedAll(S);
		// After seedAll, 65536 live seeds share S's low half; narrowing to S alone makes it the
		// cracked seed.
		assertEquals(1 << 16, cracker.retainIf(s -> (s & 0xFFFF) == 0x1234));
		assertEquals(1, cracker.retainIf(s -> s == S));
		assertEquals(S, cracker.crackedSeed());
		// Emptying the set keeps hasObservations true, yet crackedSeed then throws because no seed
		// is left.
		assertEquals(0, cracker.retainIf(s -> false));
		assertTrue(cracker.hasObservations());
		assertThrows(IllegalStateException.class, cracker::crackedSeed);
	}
}
