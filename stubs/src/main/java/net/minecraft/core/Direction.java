// Plain stand-in for Minecraft's Direction (host stand-in, see README).
package net.minecraft.core;

import net.minecraft.util.Mth;

/** The six block faces. */
public enum Direction {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	private final Vec3i unit;

	Direction(int x, int y, int z) {
		this.unit = new Vec3i(x, y, z);
	}

	/** The direction closest to the vector (x, y, z). */
	public static Direction getApproximateNearest(double x, double y, double z) {
		Direction best = NORTH;
		double bestDot = Double.NEGATIVE_INFINITY;
		for (Direction d : values()) {
			double dot = x * d.unit.getX() + y * d.unit.getY() + z * d.unit.getZ();
			if (dot > bestDot) {
				bestDot = dot;
				best = d;
			}
		}
		return best;
	}

	/** The horizontal direction a yaw faces: 0 is south, 90 west, 180 north, 270 east. */
	public static Direction fromYRot(double yRot) {
		return switch (Mth.floor(yRot / 90.0 + 0.5) & 3) {
			case 0 -> SOUTH;
			case 1 -> WEST;
			case 2 -> NORTH;
			default -> EAST;
		};
	}

	public Axis getAxis() {
		return unit.getX() != 0 ? Axis.X : unit.getY() != 0 ? Axis.Y : Axis.Z;
	}

	public Direction getOpposite() {
		return values()[ordinal() ^ 1];
	}

	public Vec3i getUnitVec3i() {
		return unit;
	}

	/** Turned a quarter clockwise seen from above (north to east); only for horizontal directions. */
	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get clockwise direction of " + this);
		};
	}

	public enum Axis {
		X, Y, Z;

		public boolean isHorizontal() {
			return this != Y;
		}
	}
}
