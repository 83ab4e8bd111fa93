// Plain stand-in for Minecraft's Enchantment (host stand-in, see README).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An enchantment's plain facts. The table cost range of level n is
 * [minBase + minPerLevel * (n - 1), maxBase + maxPerLevel * (n - 1)]. Enchantments of the same
 * exclusive group (null: none) can't share an item.
 *
 * @param supportedItems the items it may go on (anvil)
 * @param primaryItems the items the enchanting table offers it for
 */
public record Enchantment(String name, TagKey<Item> supportedItems, TagKey<Item> primaryItems, int weight, int maxLevel,
		int minBase, int minPerLevel, int maxBase, int maxPerLevel, int anvilCost, String exclusiveGroup) {
	private static final String[] NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

	/** Two different enchantments not of the same exclusive group. */
	public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
		String group = a.value().exclusiveGroup;
		return !a.equals(b) && (group == null || !group.equals(b.value().exclusiveGroup));
	}

	/** The name with the level as a numeral, e.g. "Sharpness IV"; no numeral for "Silk Touch" and the like. */
	public static Component getFullname(Holder<Enchantment> enchantment, int level) {
		String name = enchantment.value().name;
		if (level == 1 && enchantment.value().maxLevel == 1) return Component.literal(name);
		return Component.literal(name + " " + (level >= 1 && level <= NUMERALS.length ? NUMERALS[level - 1] : String.valueOf(level)));
	}

	public Component description() {
		return Component.literal(name);
	}

	public boolean canEnchant(ItemStack stack) {
		return isSupportedItem(stack);
	}

	public boolean isSupportedItem(ItemStack stack) {
		return stack.is(supportedItems);
	}

	public boolean isPrimaryItem(ItemStack stack) {
		return stack.is(primaryItems);
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getAnvilCost() {
		return anvilCost;
	}

	public int getMinCost(int level) {
		return minBase + minPerLevel * (level - 1);
	}

	public int getMaxCost(int level) {
		return maxBase + maxPerLevel * (level - 1);
	}
}
