// Plain stand-in for Minecraft's Holder (host stand-in, see README).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A registry element. Each element has one Reference, so holders compare by identity. */
public interface Holder<T> {
	T value();

	Optional<ResourceKey<T>> unwrapKey();

	/** The element's id, e.g. "minecraft:sharpness". */
	String getRegisteredName();

	final class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private final T value;

		Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() {
			return key;
		}

		@Override
		public T value() {
			return value;
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.of(key);
		}

		@Override
		public String getRegisteredName() {
			return key.location().toString();
		}

		@Override
		public String toString() {
			return "Reference{" + key.location() + "}";
		}
	}
}
