// Plain stand-in for Minecraft's Identifier (host stand-in, see README).
package net.minecraft.resources;

/** A namespaced id such as minecraft:sharpness. */
public record Identifier(String namespace, String path) {
	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
