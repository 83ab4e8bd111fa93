// Plain stand-in for Minecraft's FluidState (host stand-in, see README).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

/** The fluid in a block: none, or lava. */
public final class FluidState {
	public static final FluidState EMPTY = new FluidState(Set.of());
	public static final FluidState LAVA = new FluidState(Set.of(FluidTags.LAVA));

	private final Set<TagKey<Fluid>> tags;

	private FluidState(Set<TagKey<Fluid>> tags) {
		this.tags = tags;
	}

	public boolean is(TagKey<Fluid> tag) {
		return tags.contains(tag);
	}
}
