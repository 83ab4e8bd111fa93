// Plain stand-in for Minecraft's Packet (host stand-in, see README).
package net.minecraft.network.protocol;

/** A packet the client sends. */
public interface Packet {
}
