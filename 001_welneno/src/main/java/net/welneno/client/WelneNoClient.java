package net.welneno.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.OptionalInt;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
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
				"key.welneno.plan",
				InputConstants.Type.KEYSYM,
				InputConstants.KEY_G,
				KeyMapping.Category.MISC));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Runs before the screen update and the executors, so they see whatever it handles
			// this tick.
			OracleSession.INSTANCE.watchWorld(client);
			if (client.gui.screen() instanceof EnchantmentScreen screen) {
				OracleSession.INSTANCE.update(client, screen.getMenu());
			}
			// Executors tick every client tick, screen or not. Plan-key clicks are drained after
			// them, so a keypress abort lands after this tick's executor steps.
			PlanExecutor.INSTANCE.tick(client);
			AutoCalibrator.INSTANCE.tick(client);
			AnvilCombiner.INSTANCE.tick(client);
			VillagerReroller.INSTANCE.tick(client);
			while (planKey.consumeClick()) onPlanKey(client);
		});

		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			if (screen instanceof EnchantmentScreen enchantScreen) {
				ScreenEvents.afterExtract(screen).register((s, graphics, mouseX, mouseY, tickDelta) ->
						OracleOverlay.render(enchantScreen, graphics, Minecraft.getInstance().font));
			}
		});

		LOG.info("WelneNo ready");
	}

	private static void onPlanKey(Minecraft client) {
		// One press aborts at most one executor, checked in this order, and never opens the plan
		// screen while one of these three runs.
		if (PlanExecutor.INSTANCE.isRunning()) {
			PlanExecutor.INSTANCE.abort(client, "cancelled by keypress");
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
		if (client.player == null || client.level == null) return;
		ItemStack held = client.player.getInventory().getSelectedItem();
		OptionalInt power = TableSurvey.powerNear(client.level, client.player);
		// Power 0 when no table is found near the player.
		client.gui.setScreen(new OraclePlanScreen(held, power.orElse(0), client.player.experienceLevel));
	}
}
