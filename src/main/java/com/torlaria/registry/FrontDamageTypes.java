/*
 * Defines the ResourceKeys for the mod's ten damage types and two helpers that turn a key into a
 * DamageSource for a given level. A key is only an identifier, and the damage type itself comes
 * from data loaded into the level's registries. A key with no matching definition therefore
 * surfaces only when source() looks it up, not when this class loads.
 */
package com.torlaria.registry;

import com.torlaria.Front;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Damage type keys backing {@code data/torlaria/damage_type/*.json}.
 */
public final class FrontDamageTypes {

    public static final ResourceKey<DamageType> HAIL = key("hail");
    public static final ResourceKey<DamageType> TORNADO = key("tornado");
    public static final ResourceKey<DamageType> WIND_DEBRIS = key("wind_debris");
    public static final ResourceKey<DamageType> FROSTBITE = key("frostbite");
    public static final ResourceKey<DamageType> STORM_LIGHTNING = key("storm_lightning");
    public static final ResourceKey<DamageType> TSUNAMI = key("tsunami");
    public static final ResourceKey<DamageType> FIRE_WHIRL = key("fire_whirl");
    public static final ResourceKey<DamageType> METEOR = key("meteor");
    public static final ResourceKey<DamageType> LAVA_BOMB = key("lava_bomb");
    public static final ResourceKey<DamageType> AVALANCHE = key("avalanche");

    private FrontDamageTypes() {
    }

    /**
     * Builds each key in the damage type registry from the id that Front.id returns for the given
     * name.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Front.id(name));
    }

    /** Convenience builder for a world-sourced (environmental) damage source. */
    public static DamageSource source(Level level, ResourceKey<DamageType> key) {
        return level.damageSources().source(key);
    }

    /** Convenience builder for an entity-sourced damage source. */
    public static DamageSource source(Level level, ResourceKey<DamageType> key, @Nullable Entity direct) {
        // With a null direct entity this gives a source tied to no entity, the same as the
        // two-argument overload.
        return level.damageSources().source(key, direct);
    }
}
