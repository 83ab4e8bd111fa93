// Plain stand-in for Minecraft's Block (host stand-in, see README).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block kind with its plain facts; it has one state. */
public class Block {
	/**
	 * @param shape collision: none, part of the cube, or the full cube (all faces sturdy)
	 * @param replaceable whether placing a block may replace it
	 */
	public record Properties(VoxelShape shape, boolean replaceable, FluidState fluid, Set<TagKey<Block>> tags) {
	}

	private final String name;
	private final Properties properties;
	private final BlockState defaultState = new BlockState(this);

	Block(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	public Properties properties() {
		return properties;
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	/** The item this block drops and is placed from; air when it has none. */
	public Item asItem() {
		return Item.byBlock(this);
	}

	@Override
	public String toString() {
		return "Block{minecraft:" + name + "}";
	}
}
