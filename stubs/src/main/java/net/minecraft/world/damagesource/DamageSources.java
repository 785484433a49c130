// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** Factory for a level's damage sources. */
public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(key, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct) {
        return new DamageSource(key, direct);
    }
}
