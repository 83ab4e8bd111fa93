package net.welneno.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The villager-reroll wishlist: desired enchantments with a minimum level, desired sold items,
 * desired bought items, and a price range. Shared globally, not per villager.
 */
final class VillagerGoals {

    /** Desired enchanted-book enchants, in add order; value = minimum acceptable level. */
    static final Map<Holder<Enchantment>, Integer> enchants = new LinkedHashMap<>();
    /** Desired items the villager sells. */
    static final List<Item> items = new ArrayList<>();
    /** Desired items the villager buys. */
    static final List<Item> bought = new ArrayList<>();
    /** Price range in emeralds, kept as entered text. */
    static String minPrice = "1";
    /**
     * Prices stay as entered text and are not checked here.
     */
    static String maxPrice = "64";

    private VillagerGoals() {
    }

    /** True when there is nothing to hunt for: no desired enchants or items. */
    static boolean isEmpty() {
        // This is true only when all three lists are empty; the price range is not considered.
        return size() == 0;
    }

    /** Total wishlist entries across all three lists. */
    static int size() {
        return enchants.size() + items.size() + bought.size();
    }

    /** Removes the single wishlist entry a satisfied goal targeted. */
    static void satisfied(VillagerReroller.Goal goal) {
        // An enchant goal takes precedence over an item goal. A goal with neither removes nothing,
        // and List.remove drops only the first equal item.
        if (goal.enchant() != null) {
            enchants.remove(goal.enchant());
        } else if (goal.item() != null) {
            (goal.villagerBuys() ? bought : items).remove(goal.item());
        }
    }

    /** Clears all three lists; {@link #minPrice}/{@link #maxPrice} are kept. */
    static void clear() {
        enchants.clear();
        items.clear();
        bought.clear();
    }
}
