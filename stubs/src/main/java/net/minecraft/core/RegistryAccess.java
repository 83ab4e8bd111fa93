// Plain stand-in for Minecraft's RegistryAccess (host stand-in, see README).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Finds a registry by its key. */
public interface RegistryAccess {
	<E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);
}
