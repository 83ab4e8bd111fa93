// Plain stand-in for Minecraft's EnchantmentInstance (host stand-in, see README).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

/** An enchantment at a level. */
public record EnchantmentInstance(Holder<Enchantment> enchantment, int level) {
	/** The enchantment's weight in the table's pick. */
	public int weight() {
		return enchantment.value().weight();
	}
}
