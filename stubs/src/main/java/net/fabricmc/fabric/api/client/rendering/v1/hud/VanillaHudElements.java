// Plain stand-in for Fabric API's VanillaHudElements (host stand-in, see README).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/** Ids of the game's own HUD elements, which mods place theirs around. */
public final class VanillaHudElements {
	public static final Identifier CHAT = Identifier.fromNamespaceAndPath("minecraft", "chat");

	private VanillaHudElements() {
	}
}
