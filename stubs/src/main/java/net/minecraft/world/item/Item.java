// Plain stand-in for Minecraft's Item (host stand-in, see README).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.level.block.Block;

/**
 * An item kind with its plain facts: name, stack size, tags, enchantability (0: the table
 * won't take it), and for tools the blocks they mine fast and how fast.
 */
public class Item {
	private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

	final String path;
	final String name;
	final int maxStackSize;
	final Set<TagKey<Item>> tags;
	final TagKey<Block> mineable;
	final float speed;
	final Map<DataComponentType<?>, Object> components = new HashMap<>();

	Item(String path, int maxStackSize, int enchantability, Set<TagKey<Item>> tags, TagKey<Block> mineable, float speed) {
		this.path = path;
		this.maxStackSize = maxStackSize;
		this.tags = tags;
		this.mineable = mineable;
		this.speed = speed;
		if (enchantability > 0) components.put(DataComponents.ENCHANTABLE, new Enchantable(enchantability));
		// "diamond_sword" is named "Diamond Sword".
		StringBuilder words = new StringBuilder();
		for (String word : path.split("_")) {
			if (!words.isEmpty()) words.append(' ');
			words.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		this.name = words.toString();
	}

	/** The item placed from and dropped by {@code block}; air when there is none. */
	public static Item byBlock(Block block) {
		Item air = Items.AIR;
		return BY_BLOCK.getOrDefault(block, air);
	}

	static void mapBlock(Block block, Item item) {
		BY_BLOCK.put(block, item);
	}

	@Override
	public String toString() {
		return "minecraft:" + path;
	}
}
