// Plain stand-in for Minecraft's Entity (host stand-in, see README).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in the world with an id, a position (feet), a box around it, and maybe a vehicle. */
public abstract class Entity {
	private static int nextId = 1;

	private final int id = nextId++;
	private final float width;
	private final float height;
	private Vec3 position = Vec3.ZERO;
	private boolean removed;
	private Entity vehicle;

	protected Entity(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public Vec3 position() {
		return position;
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(position);
	}

	public AABB getBoundingBox() {
		return new AABB(position.x - width / 2, position.y, position.z - width / 2,
				position.x + width / 2, position.y + height, position.z + width / 2);
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isAlive() {
		return !removed;
	}

	public Entity getVehicle() {
		return vehicle;
	}

	public boolean isPassenger() {
		return vehicle != null;
	}

	/** Host side: moves the entity (its feet) to the point. */
	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	/** Host side: removes the entity from the world (picked up, killed ...). */
	public void discard() {
		removed = true;
	}

	/** Host side: sets the vehicle (null: none). */
	public void setVehicle(Entity vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "#" + id + " at " + position;
	}
}
