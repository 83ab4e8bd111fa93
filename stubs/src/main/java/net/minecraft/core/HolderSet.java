// Plain stand-in for Minecraft's HolderSet (host stand-in, see README).
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/** A set of registry elements. */
public interface HolderSet<T> {
	Stream<Holder<T>> stream();

	/** The elements of a tag, in registration order. */
	final class Named<T> implements HolderSet<T> {
		private final TagKey<T> key;
		private final List<Holder<T>> contents;

		Named(TagKey<T> key, List<Holder<T>> contents) {
			this.key = key;
			this.contents = List.copyOf(contents);
		}

		public TagKey<T> key() {
			return key;
		}

		@Override
		public Stream<Holder<T>> stream() {
			return contents.stream();
		}
	}
}
