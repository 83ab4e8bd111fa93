// Plain stand-in for Minecraft's ItemTags (host stand-in, see README).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

/** Item tags: tool families, and which items each group of enchantments applies to. Items states its items' tags. */
public final class ItemTags {
	public static final TagKey<Item> SWORDS = TagKey.of(Registries.ITEM, "swords");
	public static final TagKey<Item> PICKAXES = TagKey.of(Registries.ITEM, "pickaxes");
	public static final TagKey<Item> AXES = TagKey.of(Registries.ITEM, "axes");
	public static final TagKey<Item> SHOVELS = TagKey.of(Registries.ITEM, "shovels");
	public static final TagKey<Item> HOES = TagKey.of(Registries.ITEM, "hoes");
	public static final TagKey<Item> SWORD_ENCHANTABLE = TagKey.of(Registries.ITEM, "enchantable/sword");
	public static final TagKey<Item> SHARP_WEAPON_ENCHANTABLE = TagKey.of(Registries.ITEM, "enchantable/sharp_weapon");
	public static final TagKey<Item> MINING_ENCHANTABLE = TagKey.of(Registries.ITEM, "enchantable/mining");
	public static final TagKey<Item> MINING_LOOT_ENCHANTABLE = TagKey.of(Registries.ITEM, "enchantable/mining_loot");
	public static final TagKey<Item> ARMOR_ENCHANTABLE = TagKey.of(Registries.ITEM, "enchantable/armor");
	public static final TagKey<Item> DURABILITY_ENCHANTABLE = TagKey.of(Registries.ITEM, "enchantable/durability");

	private ItemTags() {
	}
}
