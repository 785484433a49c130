/*
 * Round-trips one value of each payload through its stream codec, requiring an equal copy back.
 */
package com.torlaria.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torlaria.atmosphere.Forecast;
import com.torlaria.atmosphere.ForecastEntry;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.atmosphere.RadarSnapshot;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

/** The two hand-written codecs: every field distinct, so a swapped or dropped field shows. */
class PayloadCodecTest {

    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // A fresh buffer per call; after decoding no readable bytes may remain, which catches a
        // decoder that reads less than the encoder wrote even when the decoded value compares
        // equal.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, value);
        assertEquals(value, codec.decode(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void localWeatherRoundTrips() {
        roundTrip(LocalWeatherPayload.STREAM_CODEC, new LocalWeatherPayload(true, true, 300, -7, 12,
                1001.5f, 1002.5f, 21f, 66f, -3.5f, 4.5f, 77f, 3, 0.8f, -9f, 0.25f, 2, 0.4f, 0.6f, 0.7f,
                List.of(new RadarSnapshot.StormMark(2, -150f, 90f, 120f, 0.9f)),
                List.of(new RadarSnapshot.FrontLine(1, 1f, 2f, 3f, 4f, 5f, 0.5f))));
    }

    @Test
    void stationDataRoundTrips() {
        // values()[1] picks the second PrecipType constant, so a codec that lost the type and
        // decoded the first constant would fail the equality.
        Forecast forecast = new Forecast(List.of(new ForecastEntry(3, 18f, 1009f, 70f, 55f,
                PrecipType.values()[1], 0.3f, 0.1f, 7f)), 0.75f, 123456L);
        roundTrip(StationData.STREAM_CODEC, new StationData(1005f, 1007f, 12f, 80f, 9f, 270f, 65f,
                2, 0.45f, 3, 4, List.of(1, 5, 9), forecast, true));
    }
}
