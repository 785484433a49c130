package com.torlaria.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Allows or vetoes a disaster. All registered gates must allow before a natural disaster starts; after that,
 * {@code DisasterStartEvent} is the cancellable veto point.
 */
@FunctionalInterface
public interface DisasterGate {

    /**
     * @param pos the disaster epicenter, or {@code null} when the disaster is not position-bound
     * @return {@code false} to veto this disaster, {@code true} to let it proceed
     */
    boolean allows(ServerLevel level, DisasterKind kind, @Nullable BlockPos pos);
}
