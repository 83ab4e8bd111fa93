package net.welneno.crack;

/**
 * The player's 48-bit LCG, modelled over observable events. Each throw consumes
 * {@value #DRAWS_PER_THROW} draws, and an enchant seed is the high 32 bits of the state after the
 * next draw.
 */
public final class PlayerRng {

    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long ADDEND = 0xBL;
    private static final long MASK = (1L << 48) - 1;

    /** LCG draws consumed per throw. */
    public static final int DRAWS_PER_THROW = 4;

    private PlayerRng() {}

    private static long step(long state) {
        // Addition binds tighter than &, so the whole sum is masked. Overflow in the multiply is
        // harmless because only the low 48 bits are kept.
        return state * MULTIPLIER + ADDEND & MASK;
    }

    private static long advance(long state, int steps) {
        for (int i = 0; i < steps; i++) {
            state = step(state);
        }
        return state;
    }

    /**
     * All 48-bit states whose high 32 bits are the observed seed. The low 16 bits are unknown,
     * hence 65,536 candidates, which further observations then narrow.
     *
     * @return the 65,536 candidate states, one per possible low half.
     */
    public static long[] statesAfterSeed(int observedSeed) {
        long[] states = new long[1 << 16];
        // Masking to unsigned first stops a negative seed from sign-extending above bit 47. For
        // example, -1 becomes 0xFFFFFFFF << 16.
        long high = (observedSeed & 0xFFFFFFFFL) << 16;
        for (int low = 0; low < 65536; low++) {
            states[low] = high | low;
        }
        return states;
    }

    /** Advance by the given number of throws. */
    public static long advanceThrows(long state, int throwCount) {
        return advance(state, throwCount * DRAWS_PER_THROW);
    }

    /**
     * The enchant seed produced after the given number of throws.
     */
    public static int seedAfterThrows(long state, int throwCount) {
        long s = advanceThrows(state, throwCount);
        s = step(s);
        // A 48-bit state shifted by 16 leaves exactly its high 32 bits, which may be a negative
        // int.
        return (int) (s >>> 16);
    }

    /**
     * Keep only the candidates whose seed after {@code draws} draws equals the observed seed.
     */
    public static long[] filterByObservation(long[] candidates, int draws, int observedSeed) {
        // The buffer is sized to the input so that every candidate could fit, then trimmed to the
        // n kept.
        long[] kept = new long[candidates.length];
        int n = 0;
        for (long state : candidates) {
            if (seedAfterDraws(state, draws) == observedSeed) {
                kept[n++] = state;
            }
        }
        long[] out = new long[n];
        System.arraycopy(kept, 0, out, 0, n);
        return out;
    }

    /**
     * The enchant seed produced after the given number of LCG draws, for one candidate.
     */
    public static int seedAfterDraws(long state, int draws) {
        long s = advance(state, draws);
        s = step(s);
        return (int) (s >>> 16);
    }

    /**
     * How many extra draws beyond {@code predictedDraws} lead to the observed seed.
     *
     * @return the extra draw count in 1..{@code maxDrift}, or {@code -1} when no count or more than
     *     one count fits.
     */
    public static int findDrift(long initialState, int predictedDraws, int observed, int maxDrift) {
        // Each pass steps walked once and then tests the following draw, so pass k checks
        // seedAfterDraws(initialState, predictedDraws + k).
        long walked = advance(initialState, predictedDraws);
        int found = -1;
        for (int extra = 1; extra <= maxDrift; extra++) {
            walked = step(walked);
            if ((int) (step(walked) >>> 16) == observed) {
                // The scan continues after a match so a second match can be detected. Both "none"
                // and "ambiguous" return -1, and a maxDrift below 1 also returns -1.
                if (found >= 0) {
                    // Ambiguous: more than one count fits.
                    return -1;
                }
                found = extra;
            }
        }
        return found;
    }

    /** Advance by an arbitrary number of draws. */
    public static long advanceDraws(long state, int draws) {
        return advance(state, draws);
    }

    /**
     * The state after the given number of draws plus the draw that produces the enchant seed.
     */
    public static long stateAfterDrawsAndEnchant(long initialState, int draws) {
        // This is the state whose high 32 bits seedAfterDraws returns for the same arguments.
        return step(advance(initialState, draws));
    }

    /** The state after the given number of throws plus the enchant draw. */
    public static long stateAfterThrowsAndEnchant(long initialState, int throwCount) {
        return stateAfterDrawsAndEnchant(initialState, throwCount * DRAWS_PER_THROW);
    }
}
