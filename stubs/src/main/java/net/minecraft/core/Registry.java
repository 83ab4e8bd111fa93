// Plain stand-in for Minecraft's Registry (host stand-in, see README).
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** The elements of one kind, by key and by id, and its tags. */
public interface Registry<T> {
	/** Every element in registration order. */
	Stream<Holder.Reference<T>> listElements();

	/** The tag's elements; empty when the tag is not bound. */
	Optional<HolderSet.Named<T>> get(TagKey<T> tag);

	Holder.Reference<T> getOrThrow(ResourceKey<T> key);

	/** Ids are the registration order, from 0. */
	IdMap<Holder<T>> asHolderIdMap();
}
