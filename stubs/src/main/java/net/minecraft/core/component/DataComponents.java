// Plain stand-in for Minecraft's DataComponents (host stand-in, see README).
package net.minecraft.core.component;

import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** The item stack components the mod and the stand-in use. */
public final class DataComponents {
	/** Anvil repair cost; absent means 0. */
	public static final DataComponentType<Integer> REPAIR_COST = new DataComponentType<>("repair_cost");
	/** Enchantability; present on every item the enchanting table takes. */
	public static final DataComponentType<Enchantable> ENCHANTABLE = new DataComponentType<>("enchantable");
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");
	/** The enchantments an enchanted book carries. */
	public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = new DataComponentType<>("stored_enchantments");

	private DataComponents() {
	}
}
