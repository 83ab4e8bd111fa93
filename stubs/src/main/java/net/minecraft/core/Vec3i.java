// Plain stand-in for Minecraft's Vec3i (host stand-in, see README).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** Three ints, equal by value. */
public class Vec3i {
	private final int x;
	private final int y;
	private final int z;

	public Vec3i(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	/** Squared distance from this block's centre to {@code pos}. */
	public double distToCenterSqr(Vec3 pos) {
		double dx = x + 0.5 - pos.x;
		double dy = y + 0.5 - pos.y;
		double dz = z + 0.5 - pos.z;
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public String toString() {
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
