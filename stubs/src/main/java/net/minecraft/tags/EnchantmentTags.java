// Plain stand-in for Minecraft's EnchantmentTags (host stand-in, see README).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.Enchantment;

/** Enchantment tags; Enchantments binds them. */
public final class EnchantmentTags {
	/** Every built-in enchantment but mending. */
	public static final TagKey<Enchantment> IN_ENCHANTING_TABLE = TagKey.of(Registries.ENCHANTMENT, "in_enchanting_table");

	private EnchantmentTags() {
	}
}
