package net.welneno.crack;

import java.util.function.IntPredicate;

/**
 * Accumulates {@link TableReading}s and narrows the seed's hidden high half down to one.
 *
 * <p>The leaked low 16 bits leave 65,536 possible high halves; each reading filters them by the
 * costs it shows.
 */
public final class SeedCracker {

    /**
     * Null means nothing has been observed yet. After readings, an empty set keeps a non-null
     * array with a count of 0, so hasObservations stays true.
     */
    private int[] candidates; // live entries are [0, candidateCount)
    private int candidateCount;
    private int lockedLowBits = -1; // the low 16 bits the live set was swept for; -1 = never swept
    private final EnchantLcg lcg = new EnchantLcg();
    private final int[] scratch = new int[3];

    public void reset() {
        candidates = null;
        candidateCount = 0;
        lockedLowBits = -1;
    }

    public boolean hasObservations() {
        return candidates != null;
    }

    public int candidateCount() {
        return candidateCount;
    }

    /**
     * The unique seed, once narrowed to one.
     *
     * @throws IllegalStateException unless {@link #candidateCount()} is exactly 1.
     */
    public int crackedSeed() {
        if (candidateCount != 1) {
            throw new IllegalStateException("seed is not pinned down yet (" + candidateCount + " candidates)");
        }
        // Index 0 is the only live entry when the count is 1.
        return candidates[0];
    }

    /**
     * Feed one reading and shrink the candidate set.
     *
     * <p>The whole live set shares one low half. When the reading's leaked low half differs from
     * the one the set was built for, the set is rebuilt by a full sweep instead of filtered.
     *
     * @return the number of seeds still consistent with everything seen.
     */
    public int observe(TableReading reading) {
        int knownBits = reading.knownLowBits();
        // The live set was narrowed under another low half and cannot be filtered for this one, so
        // every earlier reading is dropped.
        if (candidates != null && knownBits != lockedLowBits) {
            candidates = null;
            candidateCount = 0;
        }
        // Set before the sweep so that the next reading is compared against this low half.
        lockedLowBits = knownBits;
        if (candidates == null) {
            sweepAll(reading, knownBits);
        } else {
            filterExisting(reading);
        }
        return candidateCount;
    }

    /**
     * Start the live set as every seed carrying the given low 16 bits ({@code high << 16 | lowBits},
     * for all 65,536 high halves). Resets anything accumulated.
     */
    public void seedAll(int lowBits) {
        lockedLowBits = lowBits & 0xFFFF;
        candidates = new int[1 << 16];
        for (int high = 0; high < (1 << 16); high++) {
            // A high half of 0x8000 or above gives a negative int seed, which is still a valid
            // candidate.
            candidates[high] = (high << 16) | lockedLowBits;
        }
        candidateCount = 1 << 16;
    }

    private void sweepAll(TableReading reading, int lowBits) {
        // Starts at 1024 entries and doubles as needed, up to all 65,536.
        int[] buf = new int[1024];
        int n = 0;
        int[] want = reading.costs();
        for (int high = 0; high < (1 << 16); high++) {
            int s = (high << 16) | lowBits;
            if (costsMatch(s, reading.power(), want)) {
                if (n == buf.length) {
                    int[] grown = new int[buf.length * 2];
                    System.arraycopy(buf, 0, grown, 0, n);
                    buf = grown;
                }
                buf[n++] = s;
            }
        }
        candidates = buf;
        candidateCount = n;
    }

    private void filterExisting(TableReading reading) {
        int[] want = reading.costs();
        int kept = 0;
        for (int i = 0; i < candidateCount; i++) {
            int s = candidates[i];
            if (costsMatch(s, reading.power(), want)) {
                // Compacting in place is safe because the write index never passes the read index.
                candidates[kept++] = s;
            }
        }
        candidateCount = kept;
    }

    private boolean costsMatch(int seed, int power, int[] want) {
        // The shared lcg and scratch make one cracker unsafe to use from several threads at once.
        EnchantCosts.compute(lcg, seed, power, scratch);
        return scratch[0] == want[0] && scratch[1] == want[1] && scratch[2] == want[2];
    }

    /** Snapshot of the remaining candidates. */
    public int[] candidates() {
        int[] out = new int[candidateCount];
        // Before any observation the count is 0, so this returns an empty array.
        System.arraycopy(candidates == null ? new int[0] : candidates, 0, out, 0, candidateCount);
        return out;
    }

    /**
     * Keep only the candidates the predicate accepts, tightening the set instead of rebuilding it.
     *
     * @return how many remain.
     */
    public int retainIf(IntPredicate keep) {
        // With no observations there is nothing to narrow, and the state is left unchanged.
        if (candidates == null) {
            return 0;
        }
        int kept = 0;
        for (int i = 0; i < candidateCount; i++) {
            if (keep.test(candidates[i])) {
                candidates[kept++] = candidates[i];
            }
        }
        candidateCount = kept;
        return candidateCount;
    }
}
