package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.registry.FrontAttachments;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontTags;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Cold exposure: a player in a cold enough felt temperature builds up exposure, which slows and
 * finally hurts them. Clothing with {@link FrontTags.Items#INSULATED_CLOTHING insulation} reduces
 * the build-up one slot at a time; outside the cold, exposure thaws away steadily.
 *
 * <p>The temperature and wind come from the {@linkplain AtmosCell atmosphere} cell at the player.
 */
public final class ExposureHandler {

    /** Below this, the body starts losing ground to the air. */
    private static final float COLD_THRESHOLD = -10f;

    private ExposureHandler() {}

    /** Updates one player's cold exposure and its effects. */
    public static void tick(ServerPlayer player) {
        // Creative and spectator players neither build up nor thaw exposure.
        if (!FrontConfig.COMMON.exposureEnabled.get() || player.isCreative() || player.isSpectator()) return;

        AtmosCell cell = WeatherQuery.cellAt(player.level(), player.blockPosition());
        // A roof over your head turns the local climate back into something more survivable.
        float felt = RoomInsulation.effectiveTemperature(player.level(), player.blockPosition(),
                cell.temperature);
        // Wind-chill, the first-order way of feeling it.
        felt -= cell.windSpeed() * 0.4f;
        FrontAttachments.PlayerWeather data = player.getData(FrontAttachments.PLAYER_WEATHER.get());
        float exposure = data.coldExposure();

        if (felt < COLD_THRESHOLD) {
            int insulated = 0;
            for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                if (player.getItemBySlot(slot).is(FrontTags.Items.INSULATED_CLOTHING)) insulated++;
            }
            // Each insulated slot cuts the build-up rate by 24%; none exposes the whole body.
            float protection = 1f - insulated * 0.24f;
            // At a felt -30, an unprotected player gains 20/400 = 0.05 per call and is fully
            // exposed after 20 calls.
            exposure = Math.min(1f, exposure + ((COLD_THRESHOLD - felt) / 400f) * protection);
        } else {
            // Not cold enough: steadily thaw.
            exposure = Math.max(0f, exposure - 0.05f);
        }

        // The attachment is only rewritten when the value changed.
        if (exposure != data.coldExposure()) {
            player.setData(FrontAttachments.PLAYER_WEATHER.get(), data.withColdExposure(exposure));
        }

        // Symptoms, in the order they hurt.
        if (exposure > 0.5f) {
            // Refreshed every call, so the slowness ends about 40 ticks after exposure drops to
            // 0.5; above 0.8 it is level II.
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40,
                    exposure > 0.8f ? 1 : 0, true, false, true));
        }
        if (exposure >= 1f) {
            // One point of frostbite damage per call while exposure stays at full.
            player.hurtServer(player.level(), FrontDamageTypes.source(player.level(), FrontDamageTypes.FROSTBITE), 1f);
        }
    }
}
