/*
 * Registers the /front command tree and carries out each subcommand as a static method acting at
 * the caller's level or position. Every reply is a translated message under the torlaria.command
 * key prefix. Atmosphere readouts, storms and typhoons first check that the dimension is
 * simulated. Disasters are handed to their managers, and a null or false return from a manager
 * becomes result 0, with or without a failure message. Optional numeric arguments share one
 * builder whose default is read each time the command runs. The two benchmarks start measurements
 * whose results come back later through callbacks.
 */
package com.torlaria.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.atmosphere.Typhoon;
import com.torlaria.block.InstrumentType;
import com.torlaria.world.ApocalypseManager;
import com.torlaria.world.AuroraState;
import com.torlaria.world.AvalancheManager;
import com.torlaria.world.EarthquakeManager;
import com.torlaria.world.FrontBenchmark;
import com.torlaria.world.LightningManager;
import com.torlaria.world.MeteorManager;
import com.torlaria.world.TsunamiManager;
import com.torlaria.world.TyphoonManager;
import com.torlaria.world.VolcanoData;
import com.torlaria.world.VolcanoManager;
import com.torlaria.world.WeatherQuery;
import com.torlaria.world.WildfireManager;

import java.util.Locale;
import java.util.function.IntSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The operator-only {@code /front} command: simulation readouts and forced weather and disasters
 * at the caller's position.
 */
public final class FrontCommand {

    /** How far a volcano is searched for, and how far ahead one is built. */
    private static final double VOLCANO_RANGE = 600.0;
    /**
     * This is the distance in blocks from the caller to the centre of a built volcano, measured
     * along the horizontal look direction.
     */
    private static final int VOLCANO_AHEAD = 100;
    /**
     * Forced disasters take FrontApi.trigger's full-strength values (the storm subcommand triggers at full
     * strength): 600 seconds of forced sky or apocalypse, a category 5 typhoon; sizes take the configured maxima.
     */
    private static final int FORCED_SECONDS = 600;

    private FrontCommand() {
    }

    /** A subcommand with one optional whole-number argument; the default is read when it runs. */
    private interface IntCommand {
        /**
         * Returns the Brigadier result: 1 for done, 0 for nothing done. It throws where a player
         * is required but the source is not one.
         */
        int run(CommandSourceStack source, int value) throws CommandSyntaxException;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand needs level 2.
        dispatcher.register(Commands.literal("front")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("debug").executes(c -> debug(c.getSource())))
                .then(Commands.literal("cell").executes(c -> cell(c.getSource())))
                .then(Commands.literal("storm").then(Commands.argument("type", StringArgumentType.word())
                        .executes(c -> storm(c.getSource(), StringArgumentType.getString(c, "type")))))
                .then(optional("tsunami", "height", 2, 48, FrontConfig.COMMON.tsunamiMaxHeight::get, FrontCommand::tsunami))
                .then(Commands.literal("firewhirl").executes(c -> fireWhirl(c.getSource())))
                .then(optional("aurora", "seconds", 1, 86400, () -> FORCED_SECONDS, FrontCommand::aurora)
                        .then(Commands.literal("clear").executes(c -> aurora(c.getSource(), 0))))
                .then(optional("meteor", "radius", 2, 24, FrontConfig.COMMON.meteorMaxCraterRadius::get, FrontCommand::meteor))
                .then(optional("meteors", "seconds", 1, 86400, () -> FORCED_SECONDS, FrontCommand::meteors)
                        .then(Commands.literal("clear").executes(c -> meteors(c.getSource(), 0))))
                .then(Commands.literal("earthquake").executes(c -> earthquake(c.getSource(),
                                FrontConfig.COMMON.earthquakeMaxMagnitude.get().floatValue()))
                        .then(Commands.argument("magnitude", FloatArgumentType.floatArg(3F, 9.8F))
                                .executes(c -> earthquake(c.getSource(), FloatArgumentType.getFloat(c, "magnitude")))))
                .then(Commands.literal("wildfire").executes(c -> wildfire(c.getSource())))
                .then(Commands.literal("avalanche").executes(c -> avalanche(c.getSource())))
                .then(Commands.literal("typhoon").executes(c -> typhoon(c.getSource(), 5, ""))
                        .then(Commands.argument("category", IntegerArgumentType.integer(1, 5))
                                .executes(c -> typhoon(c.getSource(), integer(c, "category"), ""))
                                .then(Commands.argument("name", StringArgumentType.word()).executes(c ->
                                        typhoon(c.getSource(), integer(c, "category"), StringArgumentType.getString(c, "name"))))))
                .then(Commands.literal("volcano")
                        .then(Commands.literal("build").executes(c -> volcanoBuild(c.getSource())))
                        .then(Commands.literal("erupt").executes(c -> volcanoErupt(c.getSource())))
                        .then(Commands.literal("info").executes(c -> volcanoInfo(c.getSource()))))
                .then(optional("apocalypse", "seconds", 1, 86400, () -> FORCED_SECONDS, FrontCommand::apocalypse)
                        .then(Commands.literal("stop").executes(c -> apocalypseStop(c.getSource())))
                        .then(optional("global", "seconds", 1, 86400, () -> FORCED_SECONDS, FrontCommand::apocalypseGlobal))
                        .then(Commands.literal("forever").executes(c -> apocalypseGlobal(c.getSource(), -1))))
                // 120 seconds, the length of the benchmark game test.
                .then(optional("benchmark", "seconds", 1, 3600, () -> 120, FrontCommand::benchmark)
                        .then(Commands.literal("sim")
                                .executes(c -> simBenchmark(c.getSource(), FrontConfig.COMMON.activeCellRadius.get(), 10))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 64))
                                        .executes(c -> simBenchmark(c.getSource(), integer(c, "radius"), 10))
                                        .then(Commands.argument("steps", IntegerArgumentType.integer(1, 1000))
                                                .executes(c -> simBenchmark(c.getSource(), integer(c, "radius"), integer(c, "steps"))))))));
    }

    /**
     * Builds two branches: "name", which runs with fallback.getAsInt(), and "name <argument>",
     * which runs with the parsed value. Brigadier rejects values outside [min, max] rather than
     * clamping them. The supplier is called inside the executor, so a config change applies on the
     * next run without registering again. For example, /front tsunami uses the configured maximum
     * height, /front tsunami 10 uses 10, and /front tsunami 60 is refused as above 48.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> optional(String name, String argument, int min, int max,
            IntSupplier fallback, IntCommand command) {
        return Commands.literal(name)
                .executes(c -> command.run(c.getSource(), fallback.getAsInt()))
                .then(Commands.argument(argument, IntegerArgumentType.integer(min, max))
                        .executes(c -> command.run(c.getSource(), integer(c, argument))));
    }

    private static int integer(CommandContext<CommandSourceStack> context, String name) {
        return IntegerArgumentType.getInteger(context, name);
    }

    // ---- helpers ----

    private static void success(CommandSourceStack source, String key, Object... args) {
        // The true flag also sends the message to other operators and the log, not just to the
        // caller.
        source.sendSuccess(() -> Component.translatable("torlaria.command." + key, args), true);
    }

    /** Sends the failure and returns 0, the command result for "nothing done". */
    private static int fail(CommandSourceStack source, String key, Object... args) {
        source.sendFailure(Component.translatable("torlaria.command." + key, args));
        return 0;
    }

    /** False, with the failure sent, where the dimension carries no atmosphere. */
    private static boolean simulated(CommandSourceStack source) {
        // Reports not_simulated once here, so callers just return 0 when this is false.
        if (AtmosphereManager.isSimulated(source.getLevel())) return true;
        fail(source, "not_simulated");
        return false;
    }

    private static BlockPos pos(CommandSourceStack source) {
        // Rounds the caller's exact position down to the block that contains it.
        return BlockPos.containing(source.getPosition());
    }

    private static String ms(double millis) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale, so 1.234
        // prints as 1.23.
        return String.format(Locale.ROOT, "%.2f", millis);
    }

    /** Horizontal distance in whole blocks. */
    private static long distance(CommandSourceStack source, BlockPos to) {
        // Distance is measured to the block's centre, hence the 0.5 offsets, and height is
        // ignored. Example: a caller at (0.5, 0.5) and a block at (3, 4) give dx 3, dz 4 and 5
        // blocks.
        double dx = to.getX() + 0.5 - source.getPosition().x;
        double dz = to.getZ() + 0.5 - source.getPosition().z;
        return Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    // ---- atmosphere ----

    private static int debug(CommandSourceStack source) {
        if (!simulated(source)) return 0;
        ServerLevel level = source.getLevel();
        AtmosphereManager.LevelAtmosphere state = AtmosphereManager.get(level);
        AtmosphereData data = state.data();
        // The first line gives the last step time in ms, the cells active in that step, and the
        // counts of fronts and storms.
        success(source, "debug", ms(state.lastStepMillis()), state.lastActiveCells(), data.fronts().size(),
                data.storms().size());
        // The second line gives the effective against the configured active radius, the stored
        // cell count, the steps completed and the cell size.
        success(source, "debug.detail", state.effectiveRadius(), FrontConfig.COMMON.activeCellRadius.get(),
                data.cells().size(), state.stepsCompleted(), AtmosphereManager.cellSize(level));
        return 1;
    }

    private static int cell(CommandSourceStack source) {
        if (!simulated(source)) return 0;
        ServerLevel level = source.getLevel();
        // This single cell feeds every instrument readout and the air mass classification below.
        AtmosCell cell = WeatherQuery.cellAt(level, pos(source));
        MutableComponent readout = Component.literal("");
        for (InstrumentType type : InstrumentType.values()) {
            // A separator goes before every entry except the one with ordinal 0, which is the
            // first value iterated.
            if (type.ordinal() > 0) readout.append(", ");
            readout.append(type.readout(cell));
        }
        Component mass = Component.translatable(cell.airMass(FrontConfig.COMMON.airMassTemperatureThreshold.get(),
                FrontConfig.COMMON.airMassHumidityThreshold.get()).translationKey());
        // Reports the caller's cell grid coordinates, not block coordinates.
        success(source, "cell", AtmosphereManager.cellCoord(level, source.getPosition().x),
                AtmosphereManager.cellCoord(level, source.getPosition().z), mass, readout);
        return 1;
    }

    private static int storm(CommandSourceStack source, String name) {
        StormType type = null;
        // The match ignores case. An unknown name fails before the simulation check, so it is
        // reported even in dimensions that are not simulated.
        for (StormType candidate : StormType.values()) {
            if (candidate.name().equalsIgnoreCase(name)) type = candidate;
        }
        if (type == null) return fail(source, "unknown_storm", name);
        if (!simulated(source)) return 0;
        // Full strength; a cyclone is the typhoon disaster.
        DisasterKind kind = type == StormType.CYCLONE ? DisasterKind.TYPHOON : DisasterKind.valueOf(type.name());
        // Every type other than CYCLONE is looked up by name in DisasterKind, and valueOf throws
        // for a name with no such constant. A false trigger returns 0 with no message from this
        // command.
        if (!FrontApi.trigger(kind, source.getLevel(), pos(source), 1F)) return 0;
        success(source, "storm_started", Component.translatable(type.translationKey()));
        return 1;
    }

    // ---- disasters ----

    private static int tsunami(CommandSourceStack source, int height) {
        ServerLevel level = source.getLevel();
        // Only one tsunami runs at a time in a level. A null launch is reported with the no_sea
        // message.
        if (TsunamiManager.active(level)) return fail(source, "tsunami.active");
        if (TsunamiManager.launchToward(level, pos(source), height) == null) return fail(source, "tsunami.no_sea");
        success(source, "tsunami.started", height);
        return 1;
    }

    private static int fireWhirl(CommandSourceStack source) {
        // Spawns at full strength (1F). A null result ends with 0 and no message here.
        if (LightningManager.spawnFireWhirl(source.getLevel(), pos(source), 1F) == null) return 0;
        success(source, "fire_whirl");
        return 1;
    }

    private static int aurora(CommandSourceStack source, int seconds) {
        // Seconds become ticks at 20 per second, so 600 gives 12000. The clear literal passes 0,
        // which this reports as cleared.
        AuroraState.force(source.getLevel(), seconds * 20);
        if (seconds > 0) success(source, "aurora", seconds);
        else success(source, "aurora.cleared");
        return 1;
    }

    private static int meteor(CommandSourceStack source, int radius) {
        Entity entity = source.getEntity();
        // An entity is needed because the meteor is launched with it and aimed at its column,
        // which the position alone does not give.
        if (entity == null) return fail(source, "meteor.need_entity");
        ServerLevel level = source.getLevel();
        int x = entity.getBlockX();
        int z = entity.getBlockZ();
        // MOTION_BLOCKING height is the first free block above the surface, so subtracting 1 aims
        // at the top surface block itself.
        BlockPos target = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
        if (MeteorManager.launch(level, entity, target, radius) == null) return 0;
        success(source, "meteor", radius);
        return 1;
    }

    private static int meteors(CommandSourceStack source, int seconds) {
        // Converts seconds to ticks the same way as the aurora, and 0 from the clear literal is
        // reported as cleared.
        MeteorManager.forceShower(source.getLevel(), seconds * 20);
        if (seconds > 0) success(source, "meteors", seconds);
        else success(source, "meteors.cleared");
        return 1;
    }

    private static int earthquake(CommandSourceStack source, float magnitude) {
        // A typed magnitude is already bounded to 3 to 9.8. The bare form uses the configured
        // maximum instead.
        EarthquakeManager.start(source.getLevel(), pos(source), magnitude, false);
        // Shown to one decimal place, so a magnitude of 7.25 prints as 7.3.
        success(source, "earthquake", String.format(Locale.ROOT, "%.1f", magnitude));
        return 1;
    }

    private static int wildfire(CommandSourceStack source) {
        if (!WildfireManager.ignite(source.getLevel(), pos(source))) return fail(source, "wildfire.no_fuel");
        success(source, "wildfire");
        return 1;
    }

    private static int avalanche(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // Passes 96 and the level's random source to the search, so repeated calls can choose
        // different release sites.
        AvalancheManager.Release release = AvalancheManager.findRelease(level, pos(source), 96, level.getRandom());
        // A missing release site and a failed full-strength release give the same avalanche.none
        // failure.
        if (release == null || AvalancheManager.release(level, release, 1F) == null) {
            return fail(source, "avalanche.none");
        }
        success(source, "avalanche", distance(source, release.pos()));
        return 1;
    }

    private static int typhoon(CommandSourceStack source, int category, String name) {
        if (!simulated(source)) return 0;
        // Just beyond its eyewall to the east, as the apocalypse places one.
        StormRecord storm = TyphoonManager.spawn(source.getLevel(),
                source.getPosition().add(Typhoon.wallRadius(category) + 20.0, 0.0, 0.0), category, name);
        // The reply uses the storm's display name. The bare forms pass an empty name to spawn.
        success(source, "typhoon", category, storm.displayName());
        return 1;
    }

    // ---- volcanoes ----

    private static int volcanoBuild(CommandSourceStack source) {
        Entity entity = source.getEntity();
        // Ahead along the caller's horizontal look; east without one, or when looking straight up or down.
        Vec3 dir = entity == null ? Vec3.ZERO : entity.getLookAngle().multiply(1, 0, 1).normalize();
        if (dir.lengthSqr() == 0.0) dir = new Vec3(1, 0, 0);
        // Example: a caller at x = 10 looking due east gets a centre at x = 110.
        BlockPos centre = BlockPos.containing(source.getPosition().add(dir.scale(VOLCANO_AHEAD)));
        VolcanoManager.build(source.getLevel(), centre);
        success(source, "volcano.build", VOLCANO_AHEAD);
        return 1;
    }

    private static int volcanoErupt(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // Only volcanoes within VOLCANO_RANGE, 600 blocks, are considered.
        VolcanoData.Volcano volcano = VolcanoManager.nearest(level, source.getPosition(), VOLCANO_RANGE);
        if (volcano == null) return fail(source, "volcano.none");
        // A volcano already erupting is shown with the info readout instead of being erupted
        // again.
        if (VolcanoManager.erupting(level, volcano)) return volcanoInfo(source);
        // getPlayer is null when the source is not a player, such as the server console, and that
        // null is passed on as is.
        VolcanoManager.erupt(level, volcano, source.getPlayer());
        success(source, "volcano.erupt", distance(source, volcano.centre));
        return 1;
    }

    private static int volcanoInfo(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        VolcanoData.Volcano volcano = VolcanoManager.nearest(level, source.getPosition(), VOLCANO_RANGE);
        if (volcano == null) return fail(source, "volcano.none");
        // Erupting adds a translated marker, and an empty component otherwise fills that slot. The
        // wait is rounded to whole minutes and never negative, so 1800 ticks shows as 2.
        Component erupting = VolcanoManager.erupting(level, volcano)
                ? Component.translatable("torlaria.command.volcano.info.erupting") : Component.literal("");
        // 1200 ticks to the minute.
        success(source, "volcano.info", distance(source, volcano.centre), volcano.centre.getX(), volcano.centre.getZ(),
                Math.max(0L, Math.round(volcano.untilEruption / 1200.0)), erupting);
        return 1;
    }

    // ---- apocalypse and benchmarks ----

    private static int apocalypse(CommandSourceStack source, int seconds) throws CommandSyntaxException {
        // A false start is reported as an extension; either way the command succeeds.
        boolean started = ApocalypseManager.start(source.getLevel(), source.getPlayerOrException(), seconds);
        success(source, started ? "apocalypse" : "apocalypse.extended", seconds);
        return 1;
    }

    private static int apocalypseGlobal(CommandSourceStack source, int seconds) {
        // The forever literal passes -1, so a negative value reaches startGlobal unchanged.
        ApocalypseManager.startGlobal(source.getLevel(), seconds);
        if (seconds < 0) success(source, "apocalypse.forever");
        else success(source, "apocalypse.global", seconds);
        return 1;
    }

    private static int apocalypseStop(CommandSourceStack source) {
        // A benchmark measures the apocalypse, so it ends with it.
        FrontBenchmark.cancel();
        // The benchmark is cancelled even when no apocalypse is running, so the failure path ends
        // it too.
        if (!ApocalypseManager.stop(source.getLevel())) return fail(source, "apocalypse.none");
        success(source, "apocalypse.stopped");
        return 1;
    }

    /** Times whole server ticks while the apocalypse runs around the caller, as the benchmark game test does. */
    private static int benchmark(CommandSourceStack source, int seconds) throws CommandSyntaxException {
        // Only one benchmark at a time; a second request fails without touching the apocalypse.
        if (FrontBenchmark.running()) return fail(source, "benchmark.busy");
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Stopping first makes the measured apocalypse start fresh and run the full duration.
        ApocalypseManager.stop(level);
        ApocalypseManager.start(level, player, seconds);
        // Measures for seconds times 20 ticks. The callback stops the apocalypse, then reports
        // average, 95th percentile and maximum tick time, slow ticks, ticks measured and entities.
        FrontBenchmark.start(seconds * 20, result -> {
            ApocalypseManager.stop(level);
            success(source, "benchmark.done", ms(result.avgMs()), ms(result.p95Ms()), ms(result.maxMs()),
                    result.slowTicks(), result.ticks(), result.entities());
        });
        // This start message goes out at once; the result arrives later through the callback.
        success(source, "benchmark.start", seconds);
        return 1;
    }

    private static int simBenchmark(CommandSourceStack source, int radius, int steps) {
        if (!simulated(source)) return 0;
        // The minimum, average and maximum step times are joined into one slash-separated
        // argument, such as 1.20/1.80/3.05.
        AtmosphereManager.benchmark(source.getLevel(), pos(source), radius, steps, result ->
                success(source, "benchmark.result", result.cells(), result.steps(),
                        ms(result.minMillis()) + "/" + ms(result.avgMillis()) + "/" + ms(result.maxMillis()),
                        ms(result.seedMillis()), result.fronts(), result.storms()));
        // Reports (2 × radius + 1) squared cells, so radius 10 gives 441.
        success(source, "benchmark.started", (2 * radius + 1) * (2 * radius + 1), steps);
        return 1;
    }
}
