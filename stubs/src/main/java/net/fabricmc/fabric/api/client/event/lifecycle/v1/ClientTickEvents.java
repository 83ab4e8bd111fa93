// Plain stand-in for Fabric API's ClientTickEvents (host stand-in, see README).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Runs at the end of each client tick (Minecraft.tick()). */
public final class ClientTickEvents {
	public interface EndTick {
		void onEndTick(Minecraft client);
	}

	public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
		for (EndTick listener : listeners) listener.onEndTick(client);
	});

	private ClientTickEvents() {
	}
}
