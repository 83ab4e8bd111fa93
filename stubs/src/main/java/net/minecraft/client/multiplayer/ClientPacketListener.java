// Plain stand-in for Minecraft's ClientPacketListener (host stand-in, see README).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/** The connection; it keeps the packets sent, in order, for the host to read. */
public class ClientPacketListener {
	public final List<Packet> sent = new ArrayList<>();

	public void send(Packet packet) {
		sent.add(packet);
	}
}
