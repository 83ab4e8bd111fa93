// Plain stand-in for Minecraft's ItemStack (host stand-in, see README).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

/** A count of one item with its components (enchantments, repair cost, enchantability ...). */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0);

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components;

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this(item, count, item == null ? new HashMap<>() : new HashMap<>(item.components));
	}

	private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
		this.item = item;
		this.count = count;
		this.components = components;
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
	}

	public boolean isEmpty() {
		return item == null || item == Items.AIR || count <= 0;
	}

	/** Air for an empty stack. */
	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return getItem().tags.contains(tag);
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void grow(int n) {
		count += n;
	}

	public void shrink(int n) {
		count -= n;
	}

	/** Takes up to {@code n} off this stack into a new one. */
	public ItemStack split(int n) {
		int taken = Math.min(n, getCount());
		ItemStack out = copy();
		out.count = taken;
		count -= taken;
		return out;
	}

	public int getMaxStackSize() {
		return getItem().maxStackSize;
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
	}

	public Component getHoverName() {
		return Component.literal(getItem().name);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
		T value = get(type);
		return value == null ? fallback : value;
	}

	/** Host side: sets a component (null removes it). */
	public <T> void set(DataComponentType<T> type, T value) {
		if (value == null) components.remove(type);
		else components.put(type, value);
	}

	/** Host side: adds an enchantment at a level; an enchanted book stores it. */
	public void enchant(Holder<Enchantment> enchantment, int level) {
		DataComponentType<ItemEnchantments> type = is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
		set(type, getOrDefault(type, ItemEnchantments.EMPTY).with(enchantment, level));
	}

	public boolean isEnchanted() {
		return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
	}

	/** Whether the enchanting table takes it: it has an enchantability and no enchantments yet. */
	public boolean isEnchantable() {
		return get(DataComponents.ENCHANTABLE) != null && !isEnchanted();
	}

	/** A tool's speed on blocks its tag mines, else 1. */
	public float getDestroySpeed(BlockState state) {
		Item it = getItem();
		return it.mineable != null && state.is(it.mineable) ? it.speed : 1.0f;
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
