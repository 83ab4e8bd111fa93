// Plain stand-in for Fabric API's HudElementRegistry (host stand-in, see README).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The HUD's drawing order. The game's own elements hold their places in it but draw nothing
 * here; the elements mods attach are drawn in this order.
 */
public final class HudElementRegistry {
	private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.CHAT));
	private static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>();

	public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
		ORDER.add(ORDER.indexOf(before), id);
		ELEMENTS.put(id, element);
	}

	/** Host side: every id in drawing order, the game's own included. */
	public static List<Identifier> order() {
		return Collections.unmodifiableList(ORDER);
	}

	/** Host side: the element a mod attached under id, or null. */
	public static HudElement get(Identifier id) {
		return ELEMENTS.get(id);
	}

	private HudElementRegistry() {
	}
}
