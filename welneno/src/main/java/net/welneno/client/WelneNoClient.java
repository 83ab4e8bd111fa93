package net.welneno.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.OptionalInt;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point. It registers the plan key, a per-tick driver for the session and the
 * automated jobs, a bot banner on the HUD and over screens, and the overlay for the enchanting
 * table.
 *
 * Client-only entry point: registers the plan key, ticks the session and the executors, and hooks the overlay into
 * the enchanting screen. {@link #onPlanKey} aborts whichever executor is running, or opens the plan screen.
 *
 * <p><b>Tick order:</b> {@link OracleSession#watchWorld} runs <i>first</i> each tick, before the session update and
 * the executors.</p>
 */
public class WelneNoClient implements ClientModInitializer {
	public static final String MOD_ID = "welneno";
	public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

	private static KeyMapping planKey;

	@Override
	public void onInitializeClient() {
		planKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.welneno.plan", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, KeyMapping.Category.MISC));

		// Runs once per client tick, in a fixed order. The session watches the world first and
		// reads the open table menu next. The four jobs tick after that, and plan-key presses are
		// handled last, after every job has ticked.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Runs before the screen update and the executors, so they see whatever it handles
			// this tick.
			OracleSession.INSTANCE.watchWorld(client);
			// The session reads the menu only while an enchanting screen is open.
			if (Compat.screen(client) instanceof EnchantmentScreen es) {
				OracleSession.INSTANCE.update(client, es.getMenu());
			}
			// Executors tick every client tick, screen or not. Plan-key clicks are drained after
			// them, so a keypress abort lands after this tick's executor steps.
			PlanExecutor.INSTANCE.tick(client);
			AutoCalibrator.INSTANCE.tick(client);
			AnvilCombiner.INSTANCE.tick(client);
			VillagerReroller.INSTANCE.tick(client);
			while (planKey.consumeClick()) onPlanKey(client);
		});

		// Attached before vanilla's chat element, which keeps it underneath
		// the chat box when the two ever meet.
		HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
				Identifier.fromNamespaceAndPath(MOD_ID, "bot_banner"),
				(graphics, tickCounter) -> {
					// This is the HUD path, used while no screen is open.
					var client = Minecraft.getInstance();
					BotBanner.render(graphics, client.font, client.getWindow().getGuiScaledWidth());
				});

		// The banner is also drawn after every screen, so a running job stays named over an open
		// GUI. Enchanting screens also get the oracle overlay.
		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			ScreenEvents.afterExtract(screen).register(
					(s, graphics, mx, my, dt) -> BotBanner.render(graphics,
							Minecraft.getInstance().font, s.width));
			if (screen instanceof EnchantmentScreen es) {
				ScreenEvents.afterExtract(screen).register((s, graphics, mx, my, dt) -> {
					OracleOverlay.render(es, graphics, Minecraft.getInstance().font);
				});
			}
		});

		LOG.info("WelneNo ready");
	}

	/** The key the player has actually bound. */
	static Component planKeyName() {
		// This is null until onInitializeClient has run, so "?" stands in for the key name.
		return planKey == null ? Component.literal("?")
				: planKey.getTranslatedKeyMessage();
	}

	/**
	 * Each press either stops exactly one running job or opens the planner, never both. Jobs are
	 * checked in a fixed priority order.
	 */
	private static void onPlanKey(Minecraft client) {
		// Stopping is the one thing a key press must always do, whatever is
		// running - and it routes back to the right job rather than assuming.
		if (PlanExecutor.INSTANCE.isRunning()) {
			PlanExecutor.INSTANCE.abort(client, "cancelled by keypress");
			return;
		}
		if (AutoCalibrator.INSTANCE.isRunning()) {
			AutoCalibrator.INSTANCE.cancel(client);
			return;
		}
		if (AnvilCombiner.INSTANCE.isRunning()) {
			AnvilCombiner.INSTANCE.abort(client, "cancelled by keypress");
			return;
		}
		if (VillagerReroller.INSTANCE.isRunning()) {
			VillagerReroller.INSTANCE.abort(client, "cancelled by keypress");
			return;
		}

		// With nothing running, the key opens the planner for the held item.
		if (client.player == null || client.level == null) return;
		// The plan is made for whatever stack is in the selected hotbar slot, even if that slot is
		// empty.
		ItemStack target = client.player.getInventory().getSelectedItem();
		// With no table found near the player, the planner is opened with power 0.
		OptionalInt power = TableSurvey.powerNear(client.level, client.player);
		Compat.setScreen(client, new OraclePlanScreen(target, power.orElse(0), client.player.experienceLevel));
	}
}
