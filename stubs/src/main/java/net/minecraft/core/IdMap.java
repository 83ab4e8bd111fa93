// Plain stand-in for Minecraft's IdMap (host stand-in, see README).
package net.minecraft.core;

/** Stable integer ids of a registry's elements. */
public interface IdMap<T> {
	/** The element's id, or -1 when it is not in the map. */
	int getId(T value);
}
