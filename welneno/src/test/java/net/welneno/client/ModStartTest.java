/*
 * Starts a server, which runs the client mod's initializer. It then checks what the initializer
 * registered: the G plan key, one end-of-tick listener, the banner HUD element and one after-init
 * screen listener. Opening an enchanting screen then adds two after-extract listeners and exposes
 * leftPos through the accessor interface. The final render passes as long as it completes without
 * throwing.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.welneno.client.mixin.ContainerScreenAccessor;

import org.junit.jupiter.api.Test;

/** The mod as the stand-in's loader starts it: what onInitializeClient registered. */
class ModStartTest {

	@Test
	void loaderStartsTheModAndItRegistersKeyTickHudAndScreenHooks() {
		// Everything asserted below must have been registered while this constructor ran.
		TestServer server = new TestServer(15, 1);

		// orElseThrow fails the test if no mapping with this name was registered.
		KeyMapping key = KeyMappingHelper.keyMappings().stream()
				.filter(k -> k.getName().equals("key.welneno.plan")).findFirst().orElseThrow();
		assertEquals("G", key.getTranslatedKeyMessage().getString());
		assertEquals("G", WelneNoClient.planKeyName().getString());
		// Exactly one listener, so running the initializer twice would show as 2.
		assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());
		assertNotNull(HudElementRegistry.get(Identifier.fromNamespaceAndPath(WelneNoClient.MOD_ID, "bot_banner")));
		assertEquals(1, ScreenEvents.AFTER_INIT.listeners().size());

		// An enchanting screen gets the banner and the overlay, through the accessor mixin.
		EnchantmentScreen screen = new EnchantmentScreen(new EnchantmentMenu(1, server.player.getInventory()));
		server.client.gui.setScreen(screen);
		// These listeners are attached per screen, after setScreen runs the after-init hook.
		assertEquals(2, ScreenEvents.afterExtract(screen).listeners().size());
		assertInstanceOf(ContainerScreenAccessor.class, screen);
		assertTrue(((ContainerScreenAccessor) screen).welneno$leftPos() > 0);
		// No assertion follows: this checks only that a frame with both hooks renders without an
		// exception.
		server.client.render();
	}
}
