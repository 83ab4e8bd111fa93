// Plain stand-in for Minecraft's Enchantments (host stand-in, see README).
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * The built-in enchantments, registered in this order (their ids are 0, 1, 2 ...), and the
 * {@code #in_enchanting_table} tag: all of them but mending.
 */
public final class Enchantments {
	private static final List<Holder<Enchantment>> IN_TABLE = new ArrayList<>();

	// name, supported items, primary items, weight, max level, min cost base / per level, max cost base / per level, anvil cost, exclusive group
	public static final ResourceKey<Enchantment> PROTECTION = register("protection", "Protection", ItemTags.ARMOR_ENCHANTABLE, null, 10, 4, 1, 11, 12, 11, 1, "armor");
	public static final ResourceKey<Enchantment> FIRE_PROTECTION = register("fire_protection", "Fire Protection", ItemTags.ARMOR_ENCHANTABLE, null, 5, 4, 10, 8, 18, 8, 2, "armor");
	public static final ResourceKey<Enchantment> BLAST_PROTECTION = register("blast_protection", "Blast Protection", ItemTags.ARMOR_ENCHANTABLE, null, 2, 4, 5, 8, 13, 8, 4, "armor");
	public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = register("projectile_protection", "Projectile Protection", ItemTags.ARMOR_ENCHANTABLE, null, 5, 4, 3, 6, 9, 6, 2, "armor");
	public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", "Sharpness", ItemTags.SHARP_WEAPON_ENCHANTABLE, ItemTags.SWORD_ENCHANTABLE, 10, 5, 1, 11, 21, 11, 1, "damage");
	public static final ResourceKey<Enchantment> SMITE = register("smite", "Smite", ItemTags.SHARP_WEAPON_ENCHANTABLE, ItemTags.SWORD_ENCHANTABLE, 5, 5, 5, 8, 25, 8, 2, "damage");
	public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = register("bane_of_arthropods", "Bane of Arthropods", ItemTags.SHARP_WEAPON_ENCHANTABLE, ItemTags.SWORD_ENCHANTABLE, 5, 5, 5, 8, 25, 8, 2, "damage");
	public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", "Knockback", ItemTags.SWORD_ENCHANTABLE, null, 5, 2, 5, 20, 55, 20, 2, null);
	public static final ResourceKey<Enchantment> FIRE_ASPECT = register("fire_aspect", "Fire Aspect", ItemTags.SWORD_ENCHANTABLE, null, 2, 2, 10, 20, 60, 20, 4, null);
	public static final ResourceKey<Enchantment> LOOTING = register("looting", "Looting", ItemTags.SWORD_ENCHANTABLE, null, 2, 3, 15, 9, 65, 9, 4, null);
	public static final ResourceKey<Enchantment> SWEEPING_EDGE = register("sweeping_edge", "Sweeping Edge", ItemTags.SWORD_ENCHANTABLE, null, 2, 3, 5, 9, 20, 9, 4, null);
	public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", "Efficiency", ItemTags.MINING_ENCHANTABLE, null, 10, 5, 1, 10, 51, 10, 1, null);
	public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", "Silk Touch", ItemTags.MINING_LOOT_ENCHANTABLE, null, 1, 1, 15, 0, 65, 0, 8, "mining");
	public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", "Unbreaking", ItemTags.DURABILITY_ENCHANTABLE, null, 5, 3, 5, 8, 55, 8, 2, null);
	public static final ResourceKey<Enchantment> FORTUNE = register("fortune", "Fortune", ItemTags.MINING_LOOT_ENCHANTABLE, null, 2, 3, 15, 9, 65, 9, 4, "mining");
	public static final ResourceKey<Enchantment> MENDING = register("mending", "Mending", ItemTags.DURABILITY_ENCHANTABLE, null, 2, 1, 25, 25, 75, 25, 4, null);

	static {
		// The table tag is filled in code here, unlike Minecraft, which fills tags from data.
		BuiltInRegistries.ENCHANTMENT.bindTag(EnchantmentTags.IN_ENCHANTING_TABLE, IN_TABLE);
	}

	private Enchantments() {
	}

	private static ResourceKey<Enchantment> register(String path, String name, TagKey<Item> supported, TagKey<Item> primary,
			int weight, int maxLevel, int minBase, int minPerLevel, int maxBase, int maxPerLevel, int anvilCost, String group) {
		ResourceKey<Enchantment> key = BuiltInRegistries.ENCHANTMENT.keyOf(path);
		// Each enchantment goes into a built-in registry as this class loads, unlike Minecraft,
		// where enchantments are data-driven entries of a dynamic registry and this class holds
		// only their keys.
		Holder<Enchantment> holder = BuiltInRegistries.ENCHANTMENT.register(key, new Enchantment(name, supported,
				primary == null ? supported : primary, weight, maxLevel, minBase, minPerLevel, maxBase, maxPerLevel, anvilCost, group));
		if (!path.equals("mending")) IN_TABLE.add(holder);
		return key;
	}
}
