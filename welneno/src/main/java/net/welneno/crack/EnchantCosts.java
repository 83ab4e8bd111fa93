package net.welneno.crack;

/**
 * The three level costs an enchantment table offers, as a pure function of (seed, power).
 */
public final class EnchantCosts {

    /** Usable power is capped at 15. */
    public static final int MAX_POWER = 15;

    private EnchantCosts() {}

    /**
     * @return three costs; a 0 means that slot does not form, which happens whenever its cost falls
     *     below {@code slot+1}.
     */
    public static int[] compute(int seed, int power) {
        int[] out = new int[3];
        compute(new EnchantLcg(), seed, power, out);
        return out;
    }

    /** Allocation-free variant for the cracker's filter loop. */
    public static void compute(EnchantLcg lcg, int seed, int power, int[] out) {
        // Power above 15 gives the same costs as 15.
        int p = Math.min(power, MAX_POWER);
        lcg.seed(seed);
        for (int slot = 0; slot < 3; slot++) {
            // base = 1 + nextInt(8) + power/2 + nextInt(power + 1)
            int level = 1 + lcg.nextInt(8) + (p >> 1) + lcg.nextInt(p + 1);
            int cost = switch (slot) {
                case 0 -> Math.max(level / 3, 1);
                // Example with level 10 and power 15: slot 0 = 3, slot 1 = 10*2/3+1 = 7, slot 2 =
                // max(10, 30) = 30.
                case 1 -> level * 2 / 3 + 1;
                default -> Math.max(level, p * 2);
            };
            // A cost below slot + 1 means the slot does not form (0).
            out[slot] = cost < slot + 1 ? 0 : cost;
        }
    }
}
