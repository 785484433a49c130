// Stand-in for Minecraft's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The game server: its levels (overworld first), players, weather clock and main-thread task queue.
 * {@link #tickServer()} runs one tick.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final WeatherData weatherData = new WeatherData();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private int tickCount;

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> all = new ArrayList<>();
        for (ServerLevel l : levels.values()) all.addAll(l.players());
        return all;
    }

    public WeatherData getWeatherData() { return weatherData; }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        weatherData.set(clearTime, weatherTime, raining, thundering);
    }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public Commands getCommands() { return commands; }

    /** The server console as a command source (permission 4); its feedback is printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(m -> System.out.println(m.getString()), overworld(), Vec3.ZERO, null, 4);
    }

    /** Queues a task for the main thread; it runs at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: queued tasks, the weather clock, then every level. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        weatherData.tick(overworld().getRandom());
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
