/*
 * Unit tests with no running game that call the atmosphere's helpers and records directly: season
 * computation, cell key packing and float round trips, storm and front saving and geometry, crop
 * verdicts and step rates. Each pins exact numbers, so a change to any formula shows up as a
 * specific failed value.
 */
package com.torlaria.atmosphere;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.atmosphere.CropWeatherBand.Verdict;
import org.junit.jupiter.api.Test;

/** The atmosphere's plain rules: seasons, cell keys and saved floats, storm and front records, crop bands, rates. */
class AtmosphereRulesTest {

    @Test
    void seasonsWrapTheYearAndBlendIntoTheNextWithoutAJump() {
        // With a 40-day year each season spans 10 days, so day 0 starts spring and day 10 starts
        // summer.
        assertEquals(Season.SPRING, SeasonState.compute(0, 0, 40).season());
        assertEquals(Season.SUMMER, SeasonState.compute(10, 0, 40).season());
        // Day 40 is day 0 of the next year; a negative day counts back from the end of the
        // previous one.
        assertEquals(Season.SPRING, SeasonState.compute(40, 0.5, 40).season(), "the year wraps");
        assertEquals(Season.WINTER, SeasonState.compute(-1, 0, 40).season(), "day -1 is the end of the last year");
        assertEquals(Season.SUMMER, SeasonState.compute(1, 0, 1).season(), "years shorter than 4 days count as 4");
        // Before the last quarter the season's own values hold; at its end they meet the next season's.
        assertEquals(Season.AUTUMN.temperatureOffset(), SeasonState.compute(27, 0, 40).temperatureOffset(), 1e-6);
        // Autumn runs days 20 to 29; fraction 0.9999 of day 29 is its last moment, and every value
        // there must sit within 1e-3 of day 30's.
        SeasonState end = SeasonState.compute(29, 0.9999, 40), start = SeasonState.compute(30, 0, 40);
        assertEquals(Season.AUTUMN, end.season());
        assertEquals(start.temperatureOffset(), end.temperatureOffset(), 1e-3);
        assertEquals(start.temperatureMultiplier(), end.temperatureMultiplier(), 1e-3);
        assertEquals(start.humidityMultiplier(), end.humidityMultiplier(), 1e-3);
        assertEquals(start.stormMultiplier(), end.stormMultiplier(), 1e-3);
        assertEquals(start.heatingMultiplier(), end.heatingMultiplier(), 1e-3);
        // Day 29 lies in autumn's last quarter, so its offset falls strictly between autumn's and
        // winter's.
        float mid = SeasonState.compute(29, 0, 40).temperatureOffset();
        assertTrue(mid < Season.AUTUMN.temperatureOffset() && mid > Season.WINTER.temperatureOffset(), "blending: " + mid);
        // Day 10 is the first day of summer, outside any blend, and turns 20 into 28.
        assertEquals(28f, SeasonState.compute(10, 0, 40).applyTemperature(20f), 1e-4);
    }

    @Test
    void cellKeysAndSavedFloatsRoundTrip() {
        // Mixed signs and both ends of the int range must come back unchanged, and the set size
        // proves all five keys differ, such as (1,-1) against (-1,1).
        int[][] at = {{1, -1}, {-1, 1}, {-1, -1}, {-30000, 29999}, {Integer.MIN_VALUE, Integer.MAX_VALUE}};
        java.util.Set<Long> keys = new java.util.HashSet<>();
        for (int[] p : at) {
            long k = AtmosCell.key(p[0], p[1]);
            assertEquals(p[0], AtmosCell.keyX(k));
            assertEquals(p[1], AtmosCell.keyZ(k));
            keys.add(k);
        }
        assertEquals(at.length, keys.size());

        AtmosCell c = new AtmosCell(3, -4);
        float[] v = new float[AtmosCell.FLOAT_COUNT * 2];
        // The distinct value in every slot makes a field read from the wrong slot show up.
        for (int i = 0; i < v.length; i++) v[i] = i + 0.5f;
        c.readFloats(v, 0);
        c.precip = PrecipType.values()[PrecipType.values().length - 1];
        c.arid = true;
        c.ocean = false;
        // 20,000,001 is above 2^24 = 16,777,216, past which a float cannot hold every integer.
        c.lastFrontPassStep = 20_000_001L;
        c.lastFrontType = FrontType.values()[FrontType.values().length - 1];
        float[] a = new float[AtmosCell.FLOAT_COUNT * 2], b = new float[a.length];
        // Written into the second half, read into a fresh cell and written again to b; a equal to
        // b shows each field is read from the slot it was written to.
        c.writeFloats(a, AtmosCell.FLOAT_COUNT);
        AtmosCell back = new AtmosCell(3, -4);
        back.readFloats(a, AtmosCell.FLOAT_COUNT);
        back.writeFloats(b, AtmosCell.FLOAT_COUNT);
        assertArrayEquals(a, b, "every field reads back into its own slot");
        assertEquals(20_000_001L, back.lastFrontPassStep, "steps past 2^24 keep every bit");
        assertEquals(c.precip, back.precip);
        assertEquals(c.lastFrontType, back.lastFrontType);
        assertTrue(back.arid && !back.ocean);
        c.lastFrontPassStep = -1;
        c.writeFloats(a, 0);
        back.readFloats(a, 0);
        assertEquals(-1L, back.lastFrontPassStep);

        c.temperature = 15f;
        c.humidity = 60f;
        // At exactly 15 and 60 the cell counts as warm and moist; just below both, at 15.1 and
        // 60.1, it is cold and dry.
        assertEquals(AirMass.WARM_MOIST, c.airMass(15, 60), "thresholds are inclusive");
        assertEquals(AirMass.COLD_DRY, c.airMass(15.1, 60.1));
        assertTrue(AirMass.WARM_DRY.opposes(AirMass.COLD_MOIST) && !AirMass.WARM_DRY.opposes(AirMass.WARM_MOIST));
    }

    @Test
    void stormsAndFrontsSaveAndLoadEveryField() {
        StormRecord s = new StormRecord(7, StormType.values()[StormType.values().length - 1], -1234.5, 678.25, 0.8f, 3000, 96f);
        s.ageTicks = 300;
        s.intensity = 0.4f;
        s.tornadoRequested = true;
        s.parentId = 3;
        s.name = "Amara";
        s.chasing = true;
        s.chaseX = s.chaseZ = 5;
        // Comparing save() output covers every saved field at once; the chasing flag is kept but
        // its target is not.
        StormRecord l = StormRecord.load(s.save());
        assertEquals(s.type, l.type);
        assertEquals(s.save(), l.save());
        assertTrue(l.chasing && !l.hasChaseTarget(), "the chase target is not saved");
        StormRecord plain = StormRecord.load(new StormRecord(8, StormType.THUNDERSTORM, 0, 0, 0.5f, 100, 64f).save());
        assertEquals("", plain.name);
        assertEquals(-1, plain.parentId);
        assertFalse(plain.chasing);

        // The life curve: half the peak at 10% of life, full on the plateau, half again at 80%, gone at the end.
        float[] curve = new float[5];
        // With lifetime 3000, 10% is age 300 and 80% is age 2400, and the peak 0.8 halves to 0.4
        // at both.
        int[] ages = {0, 300, 1500, 2400, 3000};
        for (int i = 0; i < 5; i++) {
            s.ageTicks = ages[i];
            curve[i] = s.curve();
        }
        assertArrayEquals(new float[] {0f, 0.4f, 0.8f, 0.4f, 0f}, curve, 1e-5f);
        assertTrue(s.expired());
        assertEquals(5, new StormRecord(0, StormType.TORNADO, 0, 0, 1f, 1, 1).efRating());
        assertEquals(4, new StormRecord(0, StormType.TORNADO, 0, 0, 0.9f, 1, 1).efRating());

        WeatherFront f = new WeatherFront(4, FrontType.values()[FrontType.values().length - 1], 100, -50, 90f, 2.5f, 0.7f, 128f);
        f.distanceTravelled = 33f;
        f.age = 12;
        WeatherFront g = WeatherFront.load(f.save());
        assertEquals(f.type, g.type);
        assertEquals(f.save(), g.save());
        // Heading 90 moves east along a north-south line 128 long.
        assertArrayEquals(new double[] {100, -114, 100, 14}, g.endpoints(), 1e-9);
        // The line is centred on (100, -50), 64 either side, so it runs from z -114 to 14; points
        // east get positive distances, west negative, and z 20 lies past its end.
        assertEquals(10, g.signedDistance(110, -50), 1e-9);
        assertEquals(-10, g.signedDistance(90, 0), 1e-9);
        assertTrue(Double.isNaN(g.signedDistance(100, 20)), "off the end of the line");
    }

    @Test
    void cropBandsJudgeEachAxisWithAStrictTolerance() {
        CropWeatherBand band = new CropWeatherBand(null, new CropWeatherBand.Range(15, 25),
                new CropWeatherBand.Range(40, 80), new CropWeatherBand.Tolerance(10, 25), 0.35f);
        assertEquals(Verdict.OPTIMAL, band.judge(25, 80));
        // 35 is exactly 10 over 25 and only slows, 36 is 11 over and kills; humidity 15 is 25
        // under 40 and slows, 106 is 26 over 80 and kills.
        assertEquals(Verdict.SLOW, band.judge(35, 60));
        assertEquals(Verdict.DIE, band.judge(36, 60));
        assertEquals(Verdict.SLOW, band.judge(20, 15));
        assertEquals(Verdict.DIE, band.judge(20, 106), "humidity alone kills");
        assertEquals(Verdict.DIE, band.judge(4, 50), "too cold kills");
    }

    @Test
    void stepRatesCompoundAndStayBelowOne() {
        // The expected values fit 1 − (1 − p)^n: 1 − 0.9² = 0.19, n = 1 gives p, n = 0 gives 0; a
        // p above 1 must still give a result just below 1.
        assertEquals(0.19, AtmosphereSimulator.rate(0.1, 2), 1e-12);
        assertEquals(0.1, AtmosphereSimulator.rate(0.1, 1), 1e-12);
        double r = AtmosphereSimulator.rate(1.5, 0.5);
        assertTrue(r > 0.9 && r < 1, "capped: " + r);
        assertEquals(0, AtmosphereSimulator.rate(0.3, 0), 1e-12);
    }
}
