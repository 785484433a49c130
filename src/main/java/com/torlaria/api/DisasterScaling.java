package com.torlaria.api;

import net.minecraft.server.level.ServerLevel;

/**
 * Scales how often a disaster fires and how strong it runs per level. The multipliers of all registered scalings are
 * multiplied together, negative values counting as zero.
 */
public interface DisasterScaling {

    /**
     * @return multiplier on disaster frequency for the level; {@code 1.0} leaves spawn chance unchanged
     */
    default float frequency(ServerLevel level, DisasterKind kind) {
        // Each default is 1.0 so an implementation may override only one method without changing
        // the other product in FrontApi.
        return 1.0F;
    }

    /**
     * @return multiplier on disaster strength; {@code 1.0} leaves strength unchanged
     */
    default float strength(ServerLevel level, DisasterKind kind) {
        return 1.0F;
    }
}
