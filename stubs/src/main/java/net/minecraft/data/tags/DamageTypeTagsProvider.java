// Stand-in for Minecraft's net.minecraft.data.tags.DamageTypeTagsProvider.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public abstract class DamageTypeTagsProvider extends TagsProvider<DamageType, ResourceKey<DamageType>> {
    protected DamageTypeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup, String modId) {
        super(output, Registries.DAMAGE_TYPE, lookup, modId);
    }
}
