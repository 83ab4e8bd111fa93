// Plain stand-in for Minecraft's Vec2 (host stand-in, see README).
package net.minecraft.world.phys;

/** Two floats; as a move vector, x is strafe and y is forward. */
public class Vec2 {
	public static final Vec2 ZERO = new Vec2(0, 0);

	public final float x;
	public final float y;

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
