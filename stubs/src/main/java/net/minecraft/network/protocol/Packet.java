// Stand-in for Minecraft's net.minecraft.network.protocol.Packet.
package net.minecraft.network.protocol;

/** A packet for a listener of type T; the stand-in sends none over a connection. */
public interface Packet<T> {}
