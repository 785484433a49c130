/*
 * Registers the item data components that store weather readings on item stacks, each with a
 * persistent codec for saving and a stream codec for client sync. Four components carry record
 * values and two carry plain integers. The integer components check their range only when loading
 * saved data: Codec.intRange(-1, 1) rejects a saved trend of 2, and saved fuel must lie between 0
 * and 100000, while the VAR_INT network codec accepts any int.
 */
package com.torlaria.registry;

import com.torlaria.atmosphere.Forecast;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.atmosphere.SoundingReport;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The data components that carry Front's meteorological state on items — forecasts,
 * radar snapshots, sounding data, ice cores, pressure trend and jetpack fuel.
 */
public final class FrontDataComponents {

    /**
     * Declared ahead of every holder so it is already set when their static initializers call
     * registerComponentType. The holders resolve only after this register has been added to the
     * mod event bus and registration has run.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "torlaria");

    private FrontDataComponents() {
    }

    /**
     * A record gives value equality, which matters because item stacks compare component values
     * when deciding whether they can merge. The fields are exact floats, so two cores whose
     * temperatures differ by any amount do not match.
     */
    public record IceCore(int x, int z, float baseTemperature, float baseHumidity, float currentTemperature) {

        /**
         * Saved as a map with snake_case keys, and every field is required, so saved data missing
         * one, such as current_temperature, fails to decode.
         */
        public static final Codec<IceCore> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("x").forGetter(IceCore::x),
                Codec.INT.fieldOf("z").forGetter(IceCore::z),
                Codec.FLOAT.fieldOf("base_temperature").forGetter(IceCore::baseTemperature),
                Codec.FLOAT.fieldOf("base_humidity").forGetter(IceCore::baseHumidity),
                Codec.FLOAT.fieldOf("current_temperature").forGetter(IceCore::currentTemperature)
        ).apply(i, IceCore::new));

        /**
         * Writes fields by position, not by name: x, z, then the three floats, each as a fixed
         * four-byte value, for 20 bytes per core. The order here must therefore match the
         * constructor's parameter order.
         */
        public static final StreamCodec<ByteBuf, IceCore> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, IceCore::x,
                ByteBufCodecs.INT, IceCore::z,
                ByteBufCodecs.FLOAT, IceCore::baseTemperature,
                ByteBufCodecs.FLOAT, IceCore::baseHumidity,
                ByteBufCodecs.FLOAT, IceCore::currentTemperature,
                IceCore::new
        );
    }

    /** Stored forecast read-out. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Forecast>> FORECAST =
            COMPONENTS.registerComponentType("forecast", b -> b
                    .persistent(Forecast.CODEC)
                    .networkSynchronized(Forecast.STREAM_CODEC));

    /** Stored radar snapshot. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RadarSnapshot>> RADAR_SNAPSHOT =
            COMPONENTS.registerComponentType("radar_snapshot", b -> b
                    .persistent(RadarSnapshot.CODEC)
                    .networkSynchronized(RadarSnapshot.STREAM_CODEC));

    /** Stored sounding report. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SoundingReport>> SOUNDING =
            COMPONENTS.registerComponentType("sounding", b -> b
                    .persistent(SoundingReport.CODEC)
                    .networkSynchronized(SoundingReport.STREAM_CODEC));

    /** Position and climate values recorded in an ice core. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<IceCore>> ICE_CORE =
            COMPONENTS.registerComponentType("ice_core", b -> b
                    .persistent(IceCore.CODEC)
                    .networkSynchronized(IceCore.STREAM_CODEC));

    /** Cached barometric trend (-1 / 0 / 1). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PRESSURE_TREND =
            COMPONENTS.registerComponentType("pressure_trend", b -> b
                    .persistent(Codec.intRange(-1, 1))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Fuel left in a jetpack. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> JETPACK_FUEL =
            COMPONENTS.registerComponentType("jetpack_fuel", b -> b
                    .persistent(Codec.intRange(0, 100_000))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));
}
