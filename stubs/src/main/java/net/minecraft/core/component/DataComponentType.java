// Plain stand-in for Minecraft's DataComponentType (host stand-in, see README).
package net.minecraft.core.component;

/** The kind of one item stack component, holding a T. */
public final class DataComponentType<T> {
	private final String name;

	DataComponentType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "minecraft:" + name;
	}
}
