// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves its world or server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
