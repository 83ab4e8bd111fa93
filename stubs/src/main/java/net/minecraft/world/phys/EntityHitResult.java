// Plain stand-in for Minecraft's EntityHitResult (host stand-in, see README).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A click on an entity at a point. */
public class EntityHitResult {
	private final Entity entity;
	private final Vec3 location;

	public EntityHitResult(Entity entity, Vec3 location) {
		this.entity = entity;
		this.location = location;
	}

	public Entity getEntity() {
		return entity;
	}

	public Vec3 getLocation() {
		return location;
	}
}
