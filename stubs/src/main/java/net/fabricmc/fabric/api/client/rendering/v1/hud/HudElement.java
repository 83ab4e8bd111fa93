// Plain stand-in for Fabric API's HudElement (host stand-in, see README).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Something drawn on the HUD each frame while no screen is open. */
public interface HudElement {
	void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker tickCounter);
}
