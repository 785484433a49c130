// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** The receiving side's player: the server player for serverbound payloads, the client player for clientbound ones. */
public interface IPayloadContext {
    Player player();
}
