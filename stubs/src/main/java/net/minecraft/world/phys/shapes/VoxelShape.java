// Plain stand-in for Minecraft's VoxelShape (host stand-in, see README).
package net.minecraft.world.phys.shapes;

/** A block's collision shape, kept as one of three: none, part of the cube, or the full cube. */
public final class VoxelShape {
	public static final VoxelShape EMPTY = new VoxelShape();
	public static final VoxelShape PARTIAL = new VoxelShape();
	public static final VoxelShape BLOCK = new VoxelShape();

	private VoxelShape() {
	}

	public boolean isEmpty() {
		return this == EMPTY;
	}
}
