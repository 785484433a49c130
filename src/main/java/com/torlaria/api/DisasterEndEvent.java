/*
 * Carries the level, disaster kind and position of a disaster that has ended.
 */
package com.torlaria.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

/**
 * Posted on the {@link NeoForge#EVENT_BUS} when a disaster ends. Not cancellable.
 */
public class DisasterEndEvent extends Event {

    private final ServerLevel level;
    private final DisasterKind kind;
    private final BlockPos pos;

    /**
     * The fields are final and set only here, so every listener reads the same values.
     */
    public DisasterEndEvent(ServerLevel level, DisasterKind kind, BlockPos pos) {
        this.level = level;
        this.kind = kind;
        this.pos = pos;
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
}
