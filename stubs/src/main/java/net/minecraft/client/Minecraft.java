// Plain stand-in for Minecraft's client (host stand-in, see README).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

/** The one client. The host sets its player, level, game mode and connection, and ticks and renders it. */
public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public LocalPlayer player;
	public ClientLevel level;
	public MultiPlayerGameMode gameMode;
	public ClientPacketListener connection = new ClientPacketListener();
	public final Gui gui = new Gui();
	public final Font font = new Font();
	private final Window window = new Window();
	private final DeltaTracker deltaTracker = new DeltaTracker() {
	};

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	public Window getWindow() {
		return window;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	/** Host side: one client tick, which runs the END_CLIENT_TICK listeners. */
	public void tick() {
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/**
	 * Host side: one frame. The open screen and its afterExtract listeners draw, or the HUD
	 * elements when no screen is open. The mouse is off the window.
	 */
	public GuiGraphicsExtractor render() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		Screen screen = gui.screen();
		if (screen == null) {
			for (Identifier id : HudElementRegistry.order()) {
				HudElement element = HudElementRegistry.get(id);
				if (element != null) element.extractRenderState(graphics, deltaTracker);
			}
		} else {
			screen.extractRenderState(graphics, -1, -1, 0);
			ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, -1, -1, 0);
		}
		return graphics;
	}

	/** Host side: drops the player, level, game mode and open screen, and starts a fresh connection. */
	public void reset() {
		player = null;
		level = null;
		gameMode = null;
		connection = new ClientPacketListener();
		gui.setScreen(null);
	}
}
