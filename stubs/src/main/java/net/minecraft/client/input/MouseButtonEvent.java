// Plain stand-in for Minecraft's MouseButtonEvent (host stand-in, see README).
package net.minecraft.client.input;

/** A mouse click at (x, y) in gui-scaled pixels; button 0 is the left one. */
public record MouseButtonEvent(double x, double y, int button) {
}
