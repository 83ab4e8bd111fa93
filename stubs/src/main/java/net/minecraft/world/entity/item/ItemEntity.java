// Plain stand-in for Minecraft's ItemEntity (host stand-in, see README).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** A dropped stack lying in the world. */
public class ItemEntity extends Entity {
	private final ItemStack item;
	/** Host side: the entity that threw it, or null. */
	public Entity thrower;

	public ItemEntity(double x, double y, double z, ItemStack item) {
		super(0.25f, 0.25f);
		this.item = item;
		setPos(x, y, z);
	}

	public ItemStack getItem() {
		return item;
	}

	@Override
	public String toString() {
		return super.toString() + " " + item;
	}
}
