// Plain stand-in for Minecraft's TagKey (host stand-in, see README).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A named tag of one registry. Each tag is one constant, so tags compare with ==. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
	public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		return new TagKey<>(registry, location);
	}

	static <T> TagKey<T> of(ResourceKey<? extends Registry<T>> registry, String path) {
		return create(registry, Identifier.withDefaultNamespace(path));
	}

	@Override
	public String toString() {
		return "#" + location;
	}
}
