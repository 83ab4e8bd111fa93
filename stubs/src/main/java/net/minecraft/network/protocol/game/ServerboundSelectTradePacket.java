// Plain stand-in for Minecraft's ServerboundSelectTradePacket (host stand-in, see README).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tells the server which merchant offer is selected. */
public record ServerboundSelectTradePacket(int offerIndex) implements Packet {
}
