/*
 * Lists the weather structure kinds and the fixed numbers each one carries: footprint width in X
 * and Z, whether it sits in the upper air, spacing, separation and salt values, and whether it has
 * a chest. The codec and the loot table key are both built from the lowercase constant name, so
 * renaming a constant changes both its saved name and its chest table id.
 */
package com.torlaria.worldgen;

import com.torlaria.Front;
import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

public enum StructureKind implements StringRepresentable {

    /**
     * Constructor arguments in order are sizeX, sizeZ, upperAir, spacing, separation, salt,
     * hasChest; COLLAPSED_WIND_FARM, for example, is 21 blocks in X by 13 in Z.
     */
    ABANDONED_WEATHER_STATION(9, 9, false, 34, 12, 4649377, true),

    STORM_SHELTER(7, 7, false, 30, 10, 2841619, true),

    COLLAPSED_WIND_FARM(21, 13, false, 40, 16, 8131040, true),

    FLOOD_MARKER_POST(3, 3, false, 24, 8, 987349, false),

    BALLOON_WRECK(11, 11, false, 32, 12, 5354408, true),

    RADAR_OUTPOST(9, 9, false, 44, 16, 6950451, true),

    CLOUD_PLATFORM(17, 17, true, 16, 6, 3989025, true),

    RIME_SPIRE(7, 7, true, 14, 5, 1996740, false);

    /**
     * Reads and writes the lowercase names from getSerializedName, for example "rime_spire", so
     * stored data depends on constant names.
     */
    public static final Codec<StructureKind> CODEC = StringRepresentable.fromEnum(StructureKind::values);

    private final int sizeX;
    private final int sizeZ;
    private final boolean upperAir;
    private final int spacing;
    private final int separation;
    private final int salt;

    private final boolean hasChest;

    StructureKind(int sizeX, int sizeZ, boolean upperAir, int spacing, int separation, int salt, boolean hasChest) {
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.upperAir = upperAir;
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
        this.hasChest = hasChest;
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeZ() {
        return sizeZ;
    }

    public boolean upperAir() {
        return upperAir;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public int salt() {
        return salt;
    }

    @Nullable
    public ResourceKey<LootTable> lootTable() {
        // A new key is created on each call; BALLOON_WRECK gives Front.id("chests/balloon_wreck"),
        // while FLOOD_MARKER_POST and RIME_SPIRE give null.
        return hasChest ? ResourceKey.create(Registries.LOOT_TABLE, Front.id("chests/" + getSerializedName())) : null;
    }

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the lowercasing the same whatever the default locale of the machine
        // is.
        return name().toLowerCase(Locale.ROOT);
    }
}
