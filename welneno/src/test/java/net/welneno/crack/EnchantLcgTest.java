/*
 * Checks that an EnchantLcg, reseeded in place, draws the same nextInt sequence as
 * java.util.Random built from the same seed.
 */
package net.welneno.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

class EnchantLcgTest {

    @Test
    void drawsWhatJavaUtilRandomDrawsForEverySeedAndBound() {
        // Mixes powers of two with odd bounds and Integer.MAX_VALUE, because Random.nextInt takes
        // a separate path for powers of two.
        int[] bounds = {1, 2, 8, 16, 1 << 30, 3, 7, 16 + 1, 1_000_003, Integer.MAX_VALUE};
        Random seeds = new Random(42);
        EnchantLcg lcg = new EnchantLcg();
        for (int i = 0; i < 2000; i++) {
            // The first four seeds are zero and the int extremes; the rest come from a fixed-seed
            // Random, so a failure repeats.
            int seed = i < 4 ? new int[] {0, -1, Integer.MIN_VALUE, Integer.MAX_VALUE}[i] : seeds.nextInt();
            Random expected = new Random(seed);
            lcg.seed(seed);
            for (int bound : bounds) {
                assertEquals(expected.nextInt(bound), lcg.nextInt(bound), "seed " + seed + " bound " + bound);
            }
        }
    }
}
