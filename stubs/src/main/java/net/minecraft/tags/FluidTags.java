// Plain stand-in for Minecraft's FluidTags (host stand-in, see README).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
	public static final TagKey<Fluid> LAVA = TagKey.of(Registries.FLUID, "lava");

	private FluidTags() {
	}
}
