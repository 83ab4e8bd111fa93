// Plain stand-in for Minecraft's MappedRegistry (host stand-in, see README).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry filled once by the stand-in's own element classes. */
public final class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final List<Holder.Reference<T>> byId = new ArrayList<>();
	private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
	private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public ResourceKey<T> keyOf(String path) {
		return ResourceKey.create(key, Identifier.withDefaultNamespace(path));
	}

	/**
	 * A key registered twice is not refused here: it gets a second id and lookups find the later
	 * holder, unlike Minecraft, which throws.
	 */
	public Holder.Reference<T> register(ResourceKey<T> id, T value) {
		Holder.Reference<T> holder = new Holder.Reference<>(id, value);
		byId.add(holder);
		byKey.put(id, holder);
		return holder;
	}

	public void bindTag(TagKey<T> tag, List<Holder<T>> members) {
		tags.put(tag, new HolderSet.Named<>(tag, members));
	}

	@Override
	public Stream<Holder.Reference<T>> listElements() {
		return byId.stream();
	}

	@Override
	public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
		return Optional.ofNullable(tags.get(tag));
	}

	@Override
	public Holder.Reference<T> getOrThrow(ResourceKey<T> id) {
		Holder.Reference<T> holder = byKey.get(id);
		if (holder == null) throw new IllegalStateException("Missing element " + id);
		return holder;
	}

	@Override
	public IdMap<Holder<T>> asHolderIdMap() {
		return byId::indexOf;
	}
}
