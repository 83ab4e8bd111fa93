// Plain stand-in for Minecraft's ClientInput (host stand-in, see README).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/** The player's movement input. The host reads it to move the player; tick() refreshes it (here: nothing). */
public class ClientInput {
	public Input keyPresses = Input.EMPTY;
	public Vec2 moveVector = Vec2.ZERO;

	public ClientInput() {
	}

	public void tick() {
	}
}
