// Plain stand-in for Minecraft's BlockState (host stand-in, see README).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block in the world; its facts come from its block. */
public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public boolean is(TagKey<Block> tag) {
		return block.properties().tags().contains(tag);
	}

	public boolean isAir() {
		return block == Blocks.AIR;
	}

	public boolean canBeReplaced() {
		return block.properties().replaceable();
	}

	/** Only full cubes have sturdy faces. */
	public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
		// Level, position and face are ignored here, and only a full-cube shape counts as sturdy,
		// unlike Minecraft, which checks the shape of the given face.
		return block.properties().shape() == VoxelShape.BLOCK;
	}

	public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) {
		return block.properties().shape() == VoxelShape.BLOCK;
	}

	public VoxelShape getCollisionShape(Level level, BlockPos pos) {
		return block.properties().shape();
	}

	public FluidState getFluidState() {
		return block.properties().fluid();
	}

	@Override
	public String toString() {
		return block.toString();
	}
}
