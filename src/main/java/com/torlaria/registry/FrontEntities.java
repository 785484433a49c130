/*
 * Registers the mod's fourteen entity types on one deferred register, each built from its entity
 * constructor in the MISC category with no loot table. In each builder, sized gives hitbox width
 * and height in blocks, clientTrackingRange is measured in chunks, and updateInterval is the
 * number of ticks between position updates sent to clients. Eleven types are fire immune; the hail
 * cluster, wind debris and radar drone are not.
 */
package com.torlaria.registry;

import com.torlaria.entity.AvalancheEntity;
import com.torlaria.entity.DustDevilEntity;
import com.torlaria.entity.FireWhirlEntity;
import com.torlaria.entity.FloodSurgeEntity;
import com.torlaria.entity.HaboobEntity;
import com.torlaria.entity.HailClusterEntity;
import com.torlaria.entity.LavaBombEntity;
import com.torlaria.entity.MeteorEntity;
import com.torlaria.entity.RadarDroneEntity;
import com.torlaria.entity.RainCurtainEntity;
import com.torlaria.entity.StormCellMarkerEntity;
import com.torlaria.entity.TornadoEntity;
import com.torlaria.entity.TsunamiEntity;
import com.torlaria.entity.WindDebrisEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FrontEntities {

    /**
     * Declared before all entity holders so it is non-null when their static initializers register
     * through it.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("torlaria");

    private FrontEntities() {
    }

    /**
     * A 4 by 24 block hitbox, tracked by clients up to 16 chunks (256 blocks) away and updated
     * every 2 ticks, which is ten times a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TornadoEntity>> TORNADO =
            ENTITIES.registerEntityType("tornado", TornadoEntity::new, MobCategory.MISC,
                    b -> b.sized(4f, 24f).clientTrackingRange(16).updateInterval(2).fireImmune().noLootTable());

    public static final DeferredHolder<EntityType<?>, EntityType<DustDevilEntity>> DUST_DEVIL =
            ENTITIES.registerEntityType("dust_devil", DustDevilEntity::new, MobCategory.MISC,
                    b -> b.sized(1.5f, 8f).clientTrackingRange(10).updateInterval(2).fireImmune().noLootTable());

    /**
     * The smallest hitbox here, with a tracking range of 6 chunks (96 blocks) and an update every
     * 4 ticks. Clients therefore see it only nearby, at five updates a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HailClusterEntity>> HAIL_CLUSTER =
            ENTITIES.registerEntityType("hail_cluster", HailClusterEntity::new, MobCategory.MISC,
                    b -> b.sized(0.35f, 0.35f).clientTrackingRange(6).updateInterval(4).noLootTable());

    public static final DeferredHolder<EntityType<?>, EntityType<WindDebrisEntity>> WIND_DEBRIS =
            ENTITIES.registerEntityType("wind_debris", WindDebrisEntity::new, MobCategory.MISC,
                    b -> b.sized(0.9f, 0.9f).clientTrackingRange(10).updateInterval(2).noLootTable());

    public static final DeferredHolder<EntityType<?>, EntityType<RadarDroneEntity>> RADAR_DRONE =
            ENTITIES.registerEntityType("radar_drone", RadarDroneEntity::new, MobCategory.MISC,
                    b -> b.sized(0.8f, 0.5f).clientTrackingRange(10).updateInterval(2).noLootTable());

    /**
     * Updated every 20 ticks, once a second, the slowest interval here. It is tracked from 32
     * chunks (512 blocks) away, the widest range, shared with the haboob and the meteor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StormCellMarkerEntity>> STORM_CELL_MARKER =
            ENTITIES.registerEntityType("storm_cell_marker", StormCellMarkerEntity::new, MobCategory.MISC,
                    b -> b.sized(0.5f, 0.5f).clientTrackingRange(32).updateInterval(20).fireImmune().noLootTable());

    public static final DeferredHolder<EntityType<?>, EntityType<FloodSurgeEntity>> FLOOD_SURGE =
            ENTITIES.registerEntityType("flood_surge", FloodSurgeEntity::new, MobCategory.MISC,
                    b -> b.sized(3f, 2f).clientTrackingRange(10).updateInterval(2).fireImmune().noLootTable());

    /**
     * Tall and narrow at 2 by 16 blocks, and updated every 4 ticks like the hail cluster.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RainCurtainEntity>> RAIN_CURTAIN =
            ENTITIES.registerEntityType("rain_curtain", RainCurtainEntity::new, MobCategory.MISC,
                    b -> b.sized(2f, 16f).clientTrackingRange(16).updateInterval(4).fireImmune().noLootTable());

    /**
     * An interval of 1 sends its position every tick, as do the meteor, avalanche and lava bomb.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TsunamiEntity>> TSUNAMI =
            ENTITIES.registerEntityType("tsunami", TsunamiEntity::new, MobCategory.MISC,
                    b -> b.sized(8f, 8f).clientTrackingRange(24).updateInterval(1).fireImmune().noLootTable());

    /**
     * At 32 blocks, this is the tallest hitbox registered here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HaboobEntity>> HABOOB =
            ENTITIES.registerEntityType("haboob", HaboobEntity::new, MobCategory.MISC,
                    b -> b.sized(8f, 32f).clientTrackingRange(32).updateInterval(2).fireImmune().noLootTable());

    public static final DeferredHolder<EntityType<?>, EntityType<MeteorEntity>> METEOR =
            ENTITIES.registerEntityType("meteor", MeteorEntity::new, MobCategory.MISC,
                    b -> b.sized(2f, 2f).clientTrackingRange(32).updateInterval(1).fireImmune().noLootTable());

    public static final DeferredHolder<EntityType<?>, EntityType<AvalancheEntity>> AVALANCHE =
            ENTITIES.registerEntityType("avalanche", AvalancheEntity::new, MobCategory.MISC,
                    b -> b.sized(4f, 4f).clientTrackingRange(24).updateInterval(1).fireImmune().noLootTable());

    public static final DeferredHolder<EntityType<?>, EntityType<LavaBombEntity>> LAVA_BOMB =
            ENTITIES.registerEntityType("lava_bomb", LavaBombEntity::new, MobCategory.MISC,
                    b -> b.sized(0.8f, 0.8f).clientTrackingRange(24).updateInterval(1).fireImmune().noLootTable());

    /**
     * Sized 3 by 20, a smaller footprint than the 4 by 24 tornado, with the same 16-chunk range
     * and 2-tick interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FireWhirlEntity>> FIRE_WHIRL =
            ENTITIES.registerEntityType("fire_whirl", FireWhirlEntity::new, MobCategory.MISC,
                    b -> b.sized(3f, 20f).clientTrackingRange(16).updateInterval(2).fireImmune().noLootTable());
}
