package net.welneno.client;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * The enchanted throwaways bought during the run — enough to recognise each one again at the
 * grindstone: its item and a signature of its enchantments.
 */
public final class DummyLedger {
    /**
     * Records compare by item and signature, so two dummies with the same item and enchantments
     * are equal entries.
     */
    public record Entry(Item item, String signature) {
    }

    /**
     * Kept in record order; duplicates are allowed.
     */
    private static final List<Entry> entries = new ArrayList<>();

    private DummyLedger() {
    }

    /** Record a dummy just bought. Unenchanted items are ignored — there is nothing to grind off. */
    public static void record(ItemStack stack) {
        if (stack.isEmpty() || EnchantmentHelper.getEnchantmentsForCrafting(stack).isEmpty()) {
            return;
        }
        entries.add(new Entry(stack.getItem(), signature(stack)));
    }

    public static List<Entry> entries() {
        // A copy, so callers may remove entries while iterating over it.
        return List.copyOf(entries);
    }

    public static boolean isEmpty() {
        return entries.isEmpty();
    }

    public static int size() {
        return entries.size();
    }

    /** Drop an entry from the ledger. */
    public static void remove(Entry entry) {
        // Removes only the first equal entry, so duplicates are retired one at a time. An absent
        // entry is a no-op.
        entries.remove(entry);
    }

    public static void clear() {
        entries.clear();
    }

    /** True if this stack is the dummy the ledger entry describes: same item, same enchantment set. */
    public static boolean matches(Entry entry, ItemStack stack) {
        return !stack.isEmpty() && stack.is(entry.item()) && signature(stack).equals(entry.signature());
    }

    /**
     * A stable fingerprint of a stack's enchantments and their levels, sorted so ordering never
     * decides a match.
     */
    public static String signature(ItemStack stack) {
        List<String> parts = new ArrayList<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> e : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
            parts.add(e.getKey().getRegisteredName() + ":" + e.getIntValue());
        }
        // Natural string order. Sharpness 2 and unbreaking 1 give
        // "minecraft:sharpness:2;minecraft:unbreaking:1" whatever order they came in.
        parts.sort(null);
        return String.join(";", parts);
    }
}
