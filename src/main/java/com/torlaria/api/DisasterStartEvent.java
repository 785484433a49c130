package com.torlaria.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Posted on the {@link NeoForge#EVENT_BUS} before a disaster begins at a position. Cancel to block the start of
 * this disaster.
 */
public class DisasterStartEvent extends Event implements ICancellableEvent {

    private final ServerLevel level;
    private final DisasterKind kind;
    private final BlockPos pos;
    private final boolean natural;

    /**
     * FrontApi.naturalStart passes true only after every gate allowed. FrontApi.trigger passes
     * false and skips gates. Cancelling makes either caller return false before anything starts.
     */
    public DisasterStartEvent(ServerLevel level, DisasterKind kind, BlockPos pos, boolean natural) {
        this.level = level;
        this.kind = kind;
        this.pos = pos;
        this.natural = natural;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public DisasterKind getKind() {
        return kind;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * @return {@code true} for natural in-simulation hotspots, {@code false} for API triggers
     */
    public boolean isNatural() {
        return natural;
    }
}
