package com.torlaria.api;

import com.torlaria.atmosphere.StormType;

/**
 * Identifier for every disaster Front can trigger.
 *
 * <p>This is the type carried by {@link DisasterStartEvent} / {@link DisasterEndEvent} and the gate/scaling queries.
 */
public enum DisasterKind {
    THUNDERSTORM,
    SUPERCELL,
    TORNADO,
    WATERSPOUT,
    DUST_STORM,
    HABOOB,
    BLIZZARD,
    TYPHOON,
    TSUNAMI,
    METEOR,
    METEOR_SHOWER,
    EARTHQUAKE,
    VOLCANO,
    WILDFIRE,
    FIRE_WHIRL,
    AVALANCHE,
    AURORA,
    APOCALYPSE;

    /**
     * The disaster kind matching a storm type.
     */
    public static DisasterKind of(StormType type) {
        // CYCLONE is the only constant that maps to a differently named kind, TYPHOON. The switch
        // has no default, so a new StormType constant fails to compile until mapped here.
        return switch (type) {
            case THUNDERSTORM -> THUNDERSTORM;
            case SUPERCELL -> SUPERCELL;
            case TORNADO -> TORNADO;
            case WATERSPOUT -> WATERSPOUT;
            case DUST_STORM -> DUST_STORM;
            case HABOOB -> HABOOB;
            case BLIZZARD -> BLIZZARD;
            case CYCLONE -> TYPHOON;
        };
    }
}
