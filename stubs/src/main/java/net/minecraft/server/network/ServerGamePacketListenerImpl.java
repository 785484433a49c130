// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player's connection: the payload channels its client registered, and its load/flight state. */
public class ServerGamePacketListenerImpl {
    private final Set<Identifier> channels = new HashSet<>();
    private boolean clientLoaded;
    private int aboveGroundTickCount;

    public ServerGamePacketListenerImpl(Set<Identifier> channels) { this.channels.addAll(channels); }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.contains(type.id()); }

    public void markClientLoaded() { clientLoaded = true; }

    /** Forgets how long the player has been airborne, so flying is not kicked. */
    public void resetFlyingTicks() { aboveGroundTickCount = 0; }
}
