// Plain stand-in for Minecraft's ExperienceOrb (host stand-in, see README).
package net.minecraft.world.entity;

/** An experience orb; the host adds and discards them. */
public class ExperienceOrb extends Entity {
	public ExperienceOrb(double x, double y, double z) {
		super(0.5f, 0.5f);
		setPos(x, y, z);
	}
}
