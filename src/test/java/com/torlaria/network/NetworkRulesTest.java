/*
 * Checks LocalWeatherPayload.differsFrom: the local helper fills every field with fixed values and
 * varies only cell x, pressure, cloud and storm marks.
 */
package com.torlaria.network;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.atmosphere.RadarSnapshot;
import java.util.List;
import org.junit.jupiter.api.Test;

/** When the weather sync resends: only when something the client shows has moved past its threshold. */
class NetworkRulesTest {

    static LocalWeatherPayload local(int cx, float pressure, float cloud, List<RadarSnapshot.StormMark> storms) {
        return new LocalWeatherPayload(true, false, 64, cx, -3, pressure, 1010f, 12f, 60f, 1f, -2f, cloud, 1, 0.5f,
                3f, 0f, 2, 0.4f, 0f, 0f, storms, List.of());
    }

    @Test
    void theLocalWeatherIsResentOnlyWhenItVisiblyChanges() {
        LocalWeatherPayload p = local(4, 1012f, 50f, List.of());
        assertTrue(p.differsFrom(null));
        // Pressure off by 0.04 and cloud by 0.4 count as the same, while 0.1 and 1 count as
        // changed, so each threshold lies between those pairs.
        assertFalse(p.differsFrom(local(4, 1012.04f, 50.4f, List.of())), "below the thresholds");
        assertTrue(p.differsFrom(local(4, 1012.1f, 50f, List.of())));
        assertTrue(p.differsFrom(local(4, 1012f, 51f, List.of())));
        assertTrue(p.differsFrom(local(-4, 1012f, 50f, List.of())), "another cell");
        assertTrue(p.differsFrom(local(4, 1012f, 50f, List.of(new RadarSnapshot.StormMark(2, 1f, 2f, 3f, 0.5f)))));
        assertTrue(p.differsFrom(LocalWeatherPayload.NONE));
    }
}
