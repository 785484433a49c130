// Stand-in for Minecraft's net.minecraft.world.level.saveddata.WeatherData.
package net.minecraft.world.level.saveddata;

/** The server's weather clock: counts down each tick and flips rain/thunder when a timer runs out. */
public class WeatherData extends SavedData {
    int clearTime, rainTime, thunderTime;
    boolean raining, thundering;

    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }
    public int getClearWeatherTime() { return clearTime; }

    public void set(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
        setDirty();
    }

    /** One tick: once the clear time is over, rain and thunder each flip when their timer runs out (every half to whole day). */
    public void tick(net.minecraft.util.RandomSource random) {
        if (clearTime > 0) {
            clearTime--;
            return;
        }
        if (--rainTime <= 0) {
            raining = !raining;
            rainTime = 12000 + random.nextInt(12000);
        }
        if (--thunderTime <= 0) {
            thundering = !thundering;
            thunderTime = 12000 + random.nextInt(12000);
        }
    }
}
