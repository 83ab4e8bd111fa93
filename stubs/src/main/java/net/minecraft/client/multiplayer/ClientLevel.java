// Plain stand-in for Minecraft's ClientLevel (host stand-in, see README).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's level; the host creates it and fills it. */
public class ClientLevel extends Level {
	public ClientLevel() {
	}
}
