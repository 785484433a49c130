/*
 * Registers a serialized per-player weather attachment under the torlaria namespace. The
 * PlayerWeather record is immutable, and each with- method returns a new copy with one field
 * replaced.
 */
package com.torlaria.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachments.
 */
public final class FrontAttachments {

    private FrontAttachments() {}

    /**
     * Attachment types are added to this register; they exist only once it has been registered
     * with the mod event bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "torlaria");

    /**
     * Per-player weather state, copied over on death.
     */
    public record PlayerWeather(int seasonsSeen, long lastFrontPass, float coldExposure) {

        /**
         * These values match the codec's optional-field defaults, so a player with no saved data
         * and a player whose saved data lacks these fields load the same way.
         */
        public static final PlayerWeather DEFAULT = new PlayerWeather(0, -1L, 0f);

        /**
         * Each field is optional and falls back to the DEFAULT value when absent from saved data.
         */
        public static final MapCodec<PlayerWeather> CODEC =
                RecordCodecBuilder.mapCodec(i -> i
                        .group(
                                Codec.INT.optionalFieldOf("seasons_seen", 0)
                                        .forGetter(PlayerWeather::seasonsSeen),
                                Codec.LONG.optionalFieldOf("last_front_pass", -1L)
                                        .forGetter(PlayerWeather::lastFrontPass),
                                Codec.FLOAT.optionalFieldOf("cold_exposure", 0f)
                                        .forGetter(PlayerWeather::coldExposure))
                        .apply(i, PlayerWeather::new));

        /**
         * seasonsSeen is a bitmask. Ordinal 2 sets bit value 4, so seeing seasons 0 and 2 gives 5.
         * Repeating an ordinal leaves the mask unchanged.
         */
        public PlayerWeather withSeason(int ordinal) {
            return new PlayerWeather(seasonsSeen | (1 << ordinal), lastFrontPass, coldExposure);
        }

        public PlayerWeather withFrontPass(long tick) {
            return new PlayerWeather(seasonsSeen, tick, coldExposure);
        }

        public PlayerWeather withColdExposure(float exposure) {
            return new PlayerWeather(seasonsSeen, lastFrontPass, exposure);
        }
    }

    /**
     * New players start from DEFAULT. The value is saved through CODEC and carried over to the
     * respawned player on death.
     */
    public static final Supplier<AttachmentType<PlayerWeather>> PLAYER_WEATHER =
            ATTACHMENTS.register("player_weather",
                    () -> AttachmentType.builder(() -> PlayerWeather.DEFAULT)
                            .serialize(PlayerWeather.CODEC)
                            .copyOnDeath()
                            .build());
}
