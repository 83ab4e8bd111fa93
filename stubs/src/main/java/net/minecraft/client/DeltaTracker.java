// Plain stand-in for Minecraft's DeltaTracker (host stand-in, see README).
package net.minecraft.client;

/** The frame timing handed to HUD elements; the mod reads nothing from it. */
public interface DeltaTracker {
}
