// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppingEvent.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
    /**
     * The server is dropped here, unlike NeoForge, whose event returns it from getServer.
     */
    public ServerStoppingEvent(MinecraftServer server) {}
}
