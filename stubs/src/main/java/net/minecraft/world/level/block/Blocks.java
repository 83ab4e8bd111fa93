// Plain stand-in for Minecraft's Blocks (host stand-in, see README).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The blocks the mod and its hosts use, with their plain facts: air and other replaceable
 * blocks (which pass enchanting power), solid full cubes, non-full blocks, and the harmful ones.
 */
public final class Blocks {
	public static final Block AIR = replaceable("air", FluidState.EMPTY);
	public static final Block SHORT_GRASS = replaceable("short_grass", FluidState.EMPTY);
	public static final Block LAVA = replaceable("lava", FluidState.LAVA);
	public static final Block FIRE = replaceable("fire", FluidState.EMPTY, BlockTags.FIRE);

	public static final Block STONE = full("stone", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block COBBLESTONE = full("cobblestone", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block DIRT = full("dirt", BlockTags.MINEABLE_WITH_SHOVEL);
	public static final Block BOOKSHELF = full("bookshelf", BlockTags.MINEABLE_WITH_AXE, BlockTags.ENCHANTMENT_POWER_PROVIDER);
	public static final Block MAGMA_BLOCK = full("magma_block", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block BARREL = full("barrel", BlockTags.MINEABLE_WITH_AXE);
	public static final Block BLAST_FURNACE = full("blast_furnace", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block CARTOGRAPHY_TABLE = full("cartography_table", BlockTags.MINEABLE_WITH_AXE);
	public static final Block FLETCHING_TABLE = full("fletching_table", BlockTags.MINEABLE_WITH_AXE);
	public static final Block LOOM = full("loom", BlockTags.MINEABLE_WITH_AXE);
	public static final Block SMITHING_TABLE = full("smithing_table", BlockTags.MINEABLE_WITH_AXE);
	public static final Block SMOKER = full("smoker", BlockTags.MINEABLE_WITH_PICKAXE);

	public static final Block ENCHANTING_TABLE = new EnchantingTableBlock(partialProperties(BlockTags.MINEABLE_WITH_PICKAXE));
	public static final Block ANVIL = partial("anvil", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block CHIPPED_ANVIL = partial("chipped_anvil", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block DAMAGED_ANVIL = partial("damaged_anvil", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block GRINDSTONE = partial("grindstone", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block BREWING_STAND = partial("brewing_stand", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block CAULDRON = partial("cauldron", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block LAVA_CAULDRON = partial("lava_cauldron", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block COMPOSTER = partial("composter", BlockTags.MINEABLE_WITH_AXE);
	public static final Block LECTERN = partial("lectern", BlockTags.MINEABLE_WITH_AXE);
	public static final Block STONECUTTER = partial("stonecutter", BlockTags.MINEABLE_WITH_PICKAXE);
	public static final Block CACTUS = partial("cactus");
	public static final Block CAMPFIRE = partial("campfire", BlockTags.MINEABLE_WITH_AXE, BlockTags.CAMPFIRES);

	// Nothing to collide with, but not replaceable either.
	public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush", properties(VoxelShape.EMPTY, false, FluidState.EMPTY, List.of()));
	public static final Block WITHER_ROSE = new Block("wither_rose", properties(VoxelShape.EMPTY, false, FluidState.EMPTY, List.of()));
	/**
	 * Powder snow never has collision here, unlike Minecraft, where it holds up falling entities
	 * and entities wearing leather boots.
	 */
	public static final Block POWDER_SNOW = new Block("powder_snow", properties(VoxelShape.EMPTY, false, FluidState.EMPTY, List.of()));

	private Blocks() {
	}

	/** Replaceable blocks pass enchanting power between a shelf and the table. */
	@SafeVarargs
	private static Block replaceable(String name, FluidState fluid, TagKey<Block>... tags) {
		List<TagKey<Block>> all = new ArrayList<>(List.of(tags));
		all.add(BlockTags.ENCHANTMENT_POWER_TRANSMITTER);
		return new Block(name, properties(VoxelShape.EMPTY, true, fluid, all));
	}

	@SafeVarargs
	private static Block full(String name, TagKey<Block>... tags) {
		return new Block(name, properties(VoxelShape.BLOCK, false, FluidState.EMPTY, List.of(tags)));
	}

	@SafeVarargs
	private static Block partial(String name, TagKey<Block>... tags) {
		return new Block(name, partialProperties(tags));
	}

	@SafeVarargs
	static Block.Properties partialProperties(TagKey<Block>... tags) {
		return properties(VoxelShape.PARTIAL, false, FluidState.EMPTY, List.of(tags));
	}

	private static Block.Properties properties(VoxelShape shape, boolean replaceable, FluidState fluid, List<TagKey<Block>> tags) {
		return new Block.Properties(shape, replaceable, fluid, Set.copyOf(tags));
	}
}
