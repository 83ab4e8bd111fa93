// Plain stand-in for Minecraft's ItemEnchantments (host stand-in, see README).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;

/** Enchantments with their levels, in the order they were added. Never changed once built. */
public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

	private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

	private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) {
		this.levels = levels;
	}

	public boolean isEmpty() {
		return levels.isEmpty();
	}

	public int size() {
		return levels.size();
	}

	public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
		return Collections.unmodifiableSet(levels.object2IntEntrySet());
	}

	/** 0 when absent. */
	public int getLevel(Holder<Enchantment> enchantment) {
		return levels.getInt(enchantment);
	}

	/** Host side: a copy with {@code enchantment} at {@code level} (0 or less removes it). */
	public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
		Object2IntLinkedOpenHashMap<Holder<Enchantment>> copy = new Object2IntLinkedOpenHashMap<>(levels);
		if (level > 0) copy.put(enchantment, level);
		else copy.removeInt(enchantment);
		return new ItemEnchantments(copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemEnchantments e && e.levels.equals(levels);
	}

	@Override
	public int hashCode() {
		return levels.hashCode();
	}

	@Override
	public String toString() {
		return levels.toString();
	}
}
