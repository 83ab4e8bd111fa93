/*
 * Holds a fixed table from villager profession keys to their novice trades, filled once in the
 * static initializer through put and read only through novice. Each Trade records what the
 * villager gives and asks for, and a trade counts as buying from the player when the villager's
 * side is emeralds. Every list stored is immutable and keeps the order written here, and lookups
 * return an empty list rather than null for an absent or null profession.
 */
package net.welneno.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The novice-level trades of each villager profession.
 */
public final class TradeCatalog {

    public static final int TRADES_OFFERED = 2;

    /**
     * One novice trade.
     *
     * @param gives        item the villager gives
     * @param givesCount   count given
     * @param wants        item the villager asks for
     * @param wantsCount   count asked
     * @param alsoWants    optional second asked item
     * @param enchantedBook whether this is the enchanted-book trade
     */
    public record Trade(Item gives, int givesCount, Item wants, int wantsCount,
                        @Nullable Item alsoWants, boolean enchantedBook) {

        /** True when the villager pays emeralds, i.e. buys from the player. */
        public boolean isBuyingFromPlayer() {
            // Compares by reference, which matches because each Items constant is one shared
            // registered instance. The farmer's wheat trade gives EMERALD, so it returns true,
            // while the fisherman's cooked-cod trade returns false even though it also asks for an
            // emerald as alsoWants.
            return gives == Items.EMERALD;
        }
    }

    /** Novice trades by profession. */
    private static final Map<ResourceKey<VillagerProfession>, List<Trade>> NOVICE = new HashMap<>();

    static {
        // Each put call replaces any earlier list for the same key, so every profession must
        // appear exactly once; trades with a single asked item pass null for alsoWants.
        put(VillagerProfession.ARMORER,
                new Trade(Items.EMERALD, 1, Items.COAL, 15, null, false),
                new Trade(Items.IRON_LEGGINGS, 1, Items.EMERALD, 7, null, false),
                new Trade(Items.IRON_BOOTS, 1, Items.EMERALD, 4, null, false),
                new Trade(Items.IRON_HELMET, 1, Items.EMERALD, 5, null, false),
                new Trade(Items.IRON_CHESTPLATE, 1, Items.EMERALD, 9, null, false));
        put(VillagerProfession.BUTCHER,
                new Trade(Items.EMERALD, 1, Items.CHICKEN, 14, null, false),
                new Trade(Items.EMERALD, 1, Items.PORKCHOP, 7, null, false),
                new Trade(Items.EMERALD, 1, Items.RABBIT, 4, null, false),
                new Trade(Items.RABBIT_STEW, 1, Items.EMERALD, 1, null, false));
        put(VillagerProfession.CARTOGRAPHER,
                new Trade(Items.EMERALD, 1, Items.PAPER, 24, null, false),
                new Trade(Items.MAP, 1, Items.EMERALD, 7, null, false));
        put(VillagerProfession.CLERIC,
                new Trade(Items.EMERALD, 1, Items.ROTTEN_FLESH, 32, null, false),
                new Trade(Items.REDSTONE, 2, Items.EMERALD, 1, null, false));
        put(VillagerProfession.FARMER,
                new Trade(Items.EMERALD, 1, Items.WHEAT, 20, null, false),
                new Trade(Items.EMERALD, 1, Items.POTATO, 26, null, false),
                new Trade(Items.EMERALD, 1, Items.CARROT, 22, null, false),
                new Trade(Items.EMERALD, 1, Items.BEETROOT, 15, null, false),
                new Trade(Items.BREAD, 6, Items.EMERALD, 1, null, false));
        // The cooked-cod and, for fletchers, flint trades are the two-input entries here: six cod
        // plus one emerald (the alsoWants item) for six cooked cod.
        put(VillagerProfession.FISHERMAN,
                new Trade(Items.EMERALD, 1, Items.STRING, 20, null, false),
                new Trade(Items.EMERALD, 1, Items.COAL, 10, null, false),
                new Trade(Items.COOKED_COD, 6, Items.COD, 6, Items.EMERALD, false),
                new Trade(Items.COD_BUCKET, 1, Items.EMERALD, 3, null, false));
        put(VillagerProfession.FLETCHER,
                new Trade(Items.EMERALD, 1, Items.STICK, 32, null, false),
                new Trade(Items.ARROW, 16, Items.EMERALD, 1, null, false),
                new Trade(Items.FLINT, 10, Items.GRAVEL, 10, Items.EMERALD, false));
        put(VillagerProfession.LEATHERWORKER,
                new Trade(Items.EMERALD, 1, Items.LEATHER, 6, null, false),
                new Trade(Items.LEATHER_LEGGINGS, 1, Items.EMERALD, 3, null, false),
                new Trade(Items.LEATHER_CHESTPLATE, 1, Items.EMERALD, 7, null, false));
        // The enchanted-book entry is the only one in the table with enchantedBook set; it asks
        // for zero emeralds plus a book, so its emerald count carries no real price.
        put(VillagerProfession.LIBRARIAN,
                new Trade(Items.EMERALD, 1, Items.PAPER, 24, null, false),
                new Trade(Items.ENCHANTED_BOOK, 1, Items.EMERALD, 0, Items.BOOK, true),
                new Trade(Items.BOOKSHELF, 1, Items.EMERALD, 9, null, false));
        put(VillagerProfession.MASON,
                new Trade(Items.EMERALD, 1, Items.CLAY_BALL, 10, null, false),
                new Trade(Items.BRICK, 10, Items.EMERALD, 1, null, false));
        // The four wool entries differ only in colour, chosen through the WOOL colour accessors,
        // and all ask for eighteen blocks.
        put(VillagerProfession.SHEPHERD,
                new Trade(Items.EMERALD, 1, Items.WOOL.white(), 18, null, false),
                new Trade(Items.EMERALD, 1, Items.WOOL.brown(), 18, null, false),
                new Trade(Items.EMERALD, 1, Items.WOOL.gray(), 18, null, false),
                new Trade(Items.EMERALD, 1, Items.WOOL.black(), 18, null, false),
                new Trade(Items.SHEARS, 1, Items.EMERALD, 2, null, false));
        put(VillagerProfession.TOOLSMITH,
                new Trade(Items.EMERALD, 1, Items.COAL, 15, null, false),
                new Trade(Items.STONE_AXE, 1, Items.EMERALD, 1, null, false),
                new Trade(Items.STONE_SHOVEL, 1, Items.EMERALD, 1, null, false),
                new Trade(Items.STONE_PICKAXE, 1, Items.EMERALD, 1, null, false),
                new Trade(Items.STONE_HOE, 1, Items.EMERALD, 1, null, false));
        put(VillagerProfession.WEAPONSMITH,
                new Trade(Items.EMERALD, 1, Items.COAL, 15, null, false),
                new Trade(Items.IRON_AXE, 1, Items.EMERALD, 3, null, false),
                new Trade(Items.IRON_SWORD, 1, Items.EMERALD, 2, null, false));
    }

    private TradeCatalog() {
    }

    /**
     * Takes trades as varargs so each profession fits on one call; List.of copies them into an
     * immutable list in argument order and throws if any trade is null.
     */
    private static void put(ResourceKey<VillagerProfession> profession, Trade... trades) {
        NOVICE.put(profession, List.of(trades));
    }

    /**
     * @return the profession's novice trades; empty for {@code null} or a profession not in the table
     */
    public static List<Trade> novice(@Nullable ResourceKey<VillagerProfession> profession) {
        // Checks null first so a missing profession key never reaches the map; any key not
        // registered above also falls back to the shared empty list, and callers must not try to
        // add to either result.
        return profession == null ? List.of() : NOVICE.getOrDefault(profession, List.of());
    }
}
