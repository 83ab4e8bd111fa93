package net.welneno.crack;

/**
 * The enchanting table's cost generator: the same 48-bit LCG as {@link PlayerRng} and
 * {@code java.util.Random}, re-seedable and allocation-free so the cracker can run it over every
 * candidate seed. {@code seed(s)} then {@code nextInt(bound)} gives exactly what
 * {@code new java.util.Random(s)} gives.
 */
public final class EnchantLcg {

    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long ADDEND = 0xBL;
    private static final long MASK = (1L << 48) - 1;

    private long state;

    /** Re-seed with an int seed, sign-extended to long as {@code new Random(seed)} does. */
    public void seed(int seed) {
        state = ((long) seed ^ MULTIPLIER) & MASK;
    }

    private int next(int bits) {
        state = state * MULTIPLIER + ADDEND & MASK;
        return (int) (state >>> (48 - bits));
    }

    /** A value in [0, bound), drawn as {@code Random.nextInt(bound)} draws it. */
    public int nextInt(int bound) {
        int r = next(31);
        int m = bound - 1;
        // A power of two takes the high bits at once; any other bound rejects the top partial
        // range so every value stays equally likely.
        if ((bound & m) == 0) {
            return (int) ((bound * (long) r) >> 31);
        }
        for (int u = r; u - (r = u % bound) + m < 0; u = next(31)) {
        }
        return r;
    }
}
