// Plain stand-in for Minecraft's Fluid (host stand-in, see README).
package net.minecraft.world.level.material;

/** A fluid kind; only used as the type of fluid tags here. */
public abstract class Fluid {
	private Fluid() {
	}
}
