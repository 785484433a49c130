// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** One hit: its damage type and the entity that dealt it directly (may be null). */
public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity) {
        this.type = type;
        this.directEntity = directEntity;
    }

    @Override
    public String toString() { return "DamageSource(" + type + ")"; }
}
