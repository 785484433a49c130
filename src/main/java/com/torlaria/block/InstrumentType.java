package com.torlaria.block;

import com.torlaria.atmosphere.AtmosCell;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The meteorological instruments. Each reads one channel of an atmosphere
 * cell; the steady band sets how small a change still counts as steady.
 */
public enum InstrumentType {
    /** Pressure gauge, in hPa. */
    BAROMETER(0.3F),
    /** Humidity gauge, in percent. */
    HYGROMETER(1.0F),
    /** Temperature gauge, in degrees Celsius. */
    THERMOMETER(0.3F),
    /** Wind speed and heading, in m/s. */
    WIND_VANE(0.5F),
    /** Rain gauge, in mm. */
    RAIN_GAUGE(0.5F);

    /**
     * trend() uses one tenth of this value as the real threshold.
     */
    private final float steadyBand;

    InstrumentType(float steadyBand) {
        this.steadyBand = steadyBand;
    }

    public String id() {
        // The lowercase constant name forms the readout translation key, so renaming a constant
        // changes its keys.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The type's channel value on a cell. */
    public float read(AtmosCell cell) {
        return switch (this) {
            case BAROMETER -> cell.pressure;
            case HYGROMETER -> cell.humidity;
            case THERMOMETER -> cell.temperature;
            case WIND_VANE -> cell.windSpeed();
            case RAIN_GAUGE -> cell.rainfall;
        };
    }

    /** The channel's previous value (the trend arrow's baseline). */
    public float readPrevious(AtmosCell cell) {
        return switch (this) {
            case BAROMETER -> cell.prevPressure;
            case HYGROMETER -> cell.prevHumidity;
            case THERMOMETER -> cell.prevTemperature;
            case WIND_VANE -> cell.prevWindSpeed;
            // Baseline excludes the rain from the current precipitation.
            case RAIN_GAUGE -> cell.rainfall - cell.precipIntensity * 4.0F;
        };
    }

    /**
     * Trend arrow for a reading against its previous one.
     * @return -1 falling, 0 steady, 1 rising
     */
    public int trend(float now, float previous) {
        float delta = now - previous;
        // For the barometer the band is 0.03 hPa. A change of 0.02 is steady and 0.05 is rising.
        float band = this.steadyBand * 0.1F;
        // The test is strict, so a change exactly equal to the band counts as a trend.
        if (Math.abs(delta) < band) {
            return 0;
        }
        return delta > 0.0F ? 1 : -1;
    }

    public static Component arrow(int trend) {
        // Any value other than ±1 shows the steady arrow.
        return switch (trend) {
            case 1 -> Component.literal("\u2191").withStyle(ChatFormatting.GREEN);
            case -1 -> Component.literal("\u2193").withStyle(ChatFormatting.RED);
            default -> Component.literal("\u2192").withStyle(ChatFormatting.GRAY);
        };
    }

    public MutableComponent formatValue(float value) {
        return switch (this) {
            case BAROMETER -> Component.translatable("torlaria.unit.hpa", String.format(Locale.ROOT, "%.1f", value));
            case HYGROMETER -> Component.translatable("torlaria.unit.percent", String.format(Locale.ROOT, "%.0f", value));
            case THERMOMETER -> Component.translatable("torlaria.unit.celsius", String.format(Locale.ROOT, "%.1f", value));
            case WIND_VANE -> Component.translatable("torlaria.unit.ms", String.format(Locale.ROOT, "%.1f", value));
            case RAIN_GAUGE -> Component.translatable("torlaria.unit.mm", String.format(Locale.ROOT, "%.1f", value));
        };
    }

    /** The live readout line for a cell. */
    public Component readout(AtmosCell cell) {
        // This reads the live cell. The right-click readout in InstrumentBlock uses the block
        // entity's stored values instead.
        float now = read(cell);
        MutableComponent line = Component.translatable("torlaria.readout." + id(), formatValue(now))
                .append(" ").append(arrow(trend(now, readPrevious(cell))));
        if (this == WIND_VANE) {
            line.append(" ").append(Component.translatable("torlaria.readout.heading", compass(cell.windHeading())));
        } else if (this == RAIN_GAUGE) {
            line.append(" ").append(Component.translatable(cell.precip.translationKey()));
        }
        return line;
    }

    public static Component compass(float heading) {
        String[] names = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // Sectors are 45° wide, starting at north and running clockwise. 350° rounds to 8, which
        // wraps to n; −45° gives −1, which wraps to nw.
        int index = Math.floorMod(Math.round(heading / 45.0F), 8);
        return Component.translatable("torlaria.compass." + names[index]);
    }
}
