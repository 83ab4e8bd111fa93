// Plain stand-in for Minecraft's Items (host stand-in, see README).
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The items the mod and its hosts use, registered in this order. Enchantabilities: book 1,
 * stone tools 5, iron armour 9, diamond 10, iron tools 14, leather armour 15.
 */
public final class Items {
	public static final Item AIR = item("air");

	public static final Item BOOK = register(new Item("book", 64, 1, Set.of(), null, 1.0f));
	public static final Item ENCHANTED_BOOK = register(new Item("enchanted_book", 1, 0, Set.of(), null, 1.0f));
	public static final Item LAPIS_LAZULI = item("lapis_lazuli");
	public static final Item EMERALD = item("emerald");

	public static final Item DIAMOND_SWORD = tool("diamond_sword", ItemTags.SWORDS, 10, 1.0f);
	public static final Item DIAMOND_PICKAXE = tool("diamond_pickaxe", ItemTags.PICKAXES, 10, 8.0f);
	public static final Item DIAMOND_AXE = tool("diamond_axe", ItemTags.AXES, 10, 8.0f);
	public static final Item DIAMOND_SHOVEL = tool("diamond_shovel", ItemTags.SHOVELS, 10, 8.0f);
	public static final Item IRON_SWORD = tool("iron_sword", ItemTags.SWORDS, 14, 1.0f);
	public static final Item IRON_PICKAXE = tool("iron_pickaxe", ItemTags.PICKAXES, 14, 6.0f);
	public static final Item IRON_AXE = tool("iron_axe", ItemTags.AXES, 14, 6.0f);
	public static final Item STONE_PICKAXE = tool("stone_pickaxe", ItemTags.PICKAXES, 5, 4.0f);
	public static final Item STONE_AXE = tool("stone_axe", ItemTags.AXES, 5, 4.0f);
	public static final Item STONE_SHOVEL = tool("stone_shovel", ItemTags.SHOVELS, 5, 4.0f);
	public static final Item STONE_HOE = tool("stone_hoe", ItemTags.HOES, 5, 4.0f);
	public static final Item SHEARS = register(new Item("shears", 1, 0,
			Set.of(ItemTags.MINING_ENCHANTABLE, ItemTags.DURABILITY_ENCHANTABLE), null, 1.0f));

	public static final Item DIAMOND_HELMET = armour("diamond_helmet", 10);
	public static final Item DIAMOND_CHESTPLATE = armour("diamond_chestplate", 10);
	public static final Item DIAMOND_LEGGINGS = armour("diamond_leggings", 10);
	public static final Item DIAMOND_BOOTS = armour("diamond_boots", 10);
	public static final Item IRON_HELMET = armour("iron_helmet", 9);
	public static final Item IRON_CHESTPLATE = armour("iron_chestplate", 9);
	public static final Item IRON_LEGGINGS = armour("iron_leggings", 9);
	public static final Item IRON_BOOTS = armour("iron_boots", 9);
	public static final Item LEATHER_CHESTPLATE = armour("leather_chestplate", 15);
	public static final Item LEATHER_LEGGINGS = armour("leather_leggings", 15);

	public static final Item STONE = block("stone", Blocks.STONE);
	public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
	public static final Item DIRT = block("dirt", Blocks.DIRT);
	public static final Item BOOKSHELF = block("bookshelf", Blocks.BOOKSHELF);
	public static final Item ENCHANTING_TABLE = block("enchanting_table", Blocks.ENCHANTING_TABLE);
	public static final Item ANVIL = block("anvil", Blocks.ANVIL);
	public static final Item CHIPPED_ANVIL = block("chipped_anvil", Blocks.CHIPPED_ANVIL);
	public static final Item DAMAGED_ANVIL = block("damaged_anvil", Blocks.DAMAGED_ANVIL);
	public static final Item GRINDSTONE = block("grindstone", Blocks.GRINDSTONE);
	public static final Item BARREL = block("barrel", Blocks.BARREL);
	public static final Item BLAST_FURNACE = block("blast_furnace", Blocks.BLAST_FURNACE);
	public static final Item BREWING_STAND = block("brewing_stand", Blocks.BREWING_STAND);
	public static final Item CARTOGRAPHY_TABLE = block("cartography_table", Blocks.CARTOGRAPHY_TABLE);
	public static final Item CAULDRON = block("cauldron", Blocks.CAULDRON);
	public static final Item COMPOSTER = block("composter", Blocks.COMPOSTER);
	public static final Item FLETCHING_TABLE = block("fletching_table", Blocks.FLETCHING_TABLE);
	public static final Item LECTERN = block("lectern", Blocks.LECTERN);
	public static final Item LOOM = block("loom", Blocks.LOOM);
	public static final Item SMITHING_TABLE = block("smithing_table", Blocks.SMITHING_TABLE);
	public static final Item SMOKER = block("smoker", Blocks.SMOKER);
	public static final Item STONECUTTER = block("stonecutter", Blocks.STONECUTTER);
	public static final Item MAGMA_BLOCK = block("magma_block", Blocks.MAGMA_BLOCK);
	public static final Item CACTUS = block("cactus", Blocks.CACTUS);

	public static final Item ARROW = item("arrow");
	public static final Item BEETROOT = item("beetroot");
	public static final Item BREAD = item("bread");
	public static final Item BRICK = item("brick");
	public static final Item CARROT = item("carrot");
	public static final Item CHICKEN = item("chicken");
	public static final Item CLAY_BALL = item("clay_ball");
	public static final Item COAL = item("coal");
	public static final Item COD = item("cod");
	public static final Item COD_BUCKET = register(new Item("cod_bucket", 1, 0, Set.of(), null, 1.0f));
	public static final Item COOKED_COD = item("cooked_cod");
	public static final Item FLINT = item("flint");
	public static final Item GRAVEL = item("gravel");
	public static final Item LEATHER = item("leather");
	public static final Item MAP = item("map");
	public static final Item PAPER = item("paper");
	public static final Item PORKCHOP = item("porkchop");
	public static final Item POTATO = item("potato");
	public static final Item RABBIT = item("rabbit");
	public static final Item RABBIT_STEW = register(new Item("rabbit_stew", 1, 0, Set.of(), null, 1.0f));
	public static final Item REDSTONE = item("redstone");
	public static final Item ROTTEN_FLESH = item("rotten_flesh");
	public static final Item STICK = item("stick");
	public static final Item STRING = item("string");
	public static final Item WHEAT = item("wheat");

	public static final ByColor WOOL = new ByColor(item("white_wool"), item("brown_wool"), item("gray_wool"), item("black_wool"));

	/** One item per dye colour (the colours the mod uses). */
	public record ByColor(Item white, Item brown, Item gray, Item black) {
	}

	private Items() {
	}

	private static <T extends Item> T register(T item) {
		BuiltInRegistries.ITEM.register(BuiltInRegistries.ITEM.keyOf(item.path), item);
		return item;
	}

	private static Item item(String path) {
		return register(new Item(path, 64, 0, Set.of(), null, 1.0f));
	}

	private static Item block(String path, Block block) {
		return register(new BlockItem(path, block));
	}

	/** A tool of one family, with the enchantment groups that family takes. */
	private static Item tool(String path, TagKey<Item> family, int enchantability, float speed) {
		Set<TagKey<Item>> tags = new HashSet<>(List.of(family, ItemTags.DURABILITY_ENCHANTABLE));
		TagKey<Block> mineable = null;
		if (family == ItemTags.SWORDS) {
			tags.addAll(List.of(ItemTags.SWORD_ENCHANTABLE, ItemTags.SHARP_WEAPON_ENCHANTABLE));
		} else {
			tags.addAll(List.of(ItemTags.MINING_ENCHANTABLE, ItemTags.MINING_LOOT_ENCHANTABLE));
			if (family == ItemTags.AXES) tags.add(ItemTags.SHARP_WEAPON_ENCHANTABLE);
			// A hoe gets no mineable tag here, so its destroy speed stays 1 on every block, unlike
			// Minecraft, where hoes dig the hoe-mineable blocks at their tool speed.
			mineable = family == ItemTags.PICKAXES ? BlockTags.MINEABLE_WITH_PICKAXE
					: family == ItemTags.AXES ? BlockTags.MINEABLE_WITH_AXE
					: family == ItemTags.SHOVELS ? BlockTags.MINEABLE_WITH_SHOVEL : null;
		}
		return register(new Item(path, 1, enchantability, Set.copyOf(tags), mineable, speed));
	}

	private static Item armour(String path, int enchantability) {
		// Armour gets only the armour and durability groups here, unlike Minecraft, which also
		// puts each piece in its slot's group, such as foot armour.
		return register(new Item(path, 1, enchantability,
				Set.of(ItemTags.ARMOR_ENCHANTABLE, ItemTags.DURABILITY_ENCHANTABLE), null, 1.0f));
	}
}
