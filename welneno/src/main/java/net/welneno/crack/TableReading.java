package net.welneno.crack;

/**
 * One reading of the table: everything needed to narrow the seed's hidden high half.
 *
 * @param leakedSeed the leaked seed; only its low 16 bits are used here.
 * @param power the bookshelf power, capped at {@link #MAX_POWER}.
 * @param costs the three slot costs shown in the GUI.
 */
public record TableReading(int leakedSeed, int power, int[] costs) {

    /** Usable power is capped at 15. */
    public static final int MAX_POWER = 15;

    public TableReading {
        // A null costs array fails here with a NullPointerException.
        if (costs.length != 3) {
            throw new IllegalArgumentException("expected 3 costs, got " + costs.length);
        }
        // The same cap of 15 that EnchantCosts applies, so readings at 15 or above filter alike.
        power = Math.min(power, MAX_POWER);
        // Copied here and again in costs(), so that neither the caller's array nor the returned
        // one can alter the reading.
        costs = costs.clone();
    }

    /** The leaked seed's low 16 bits. */
    public int knownLowBits() {
        // For example, 0x12345678 yields 0x5678. The mask also drops the sign of a negative seed.
        return leakedSeed & 0xFFFF;
    }

    public int[] costs() {
        return costs.clone();
    }
}
