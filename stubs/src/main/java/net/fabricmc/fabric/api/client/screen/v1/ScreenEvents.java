// Plain stand-in for Fabric API's ScreenEvents (host stand-in, see README).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/** AFTER_INIT runs each time a screen opens; each screen has its own afterExtract event. */
public final class ScreenEvents {
	public interface AfterInit {
		void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
	}

	public interface AfterExtract {
		void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
	}

	public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
		for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
	});

	private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

	/** Runs after the screen's own extractRenderState. */
	public static Event<AfterExtract> afterExtract(Screen screen) {
		return AFTER_EXTRACT.computeIfAbsent(screen, key -> new Event<>(listeners -> (s, graphics, mouseX, mouseY, tickDelta) -> {
			for (AfterExtract listener : listeners) listener.afterExtract(s, graphics, mouseX, mouseY, tickDelta);
		}));
	}

	/** Host side: drops the screen's own events; the client does it before each init. */
	public static void clear(Screen screen) {
		AFTER_EXTRACT.remove(screen);
	}

	private ScreenEvents() {
	}
}
