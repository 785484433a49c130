/*
 * Defines the mod's game tests for the weather simulation, the disasters and the public API, and
 * registers them with the test framework. The static block puts each test method into a deferred
 * registry of test functions under a name. registerTests then pairs resource keys with those same
 * names with TestData settings, unless a namespace filter excludes the mod; with the benchmark
 * property set it registers only the benchmark. Most tests build blocks or storm records, start a
 * manager directly, then poll with succeedWhen until the result appears and clear the shared state
 * they changed. The api test relies on static event-listener state that persists across runs.
 */
package com.torlaria;

import com.torlaria.api.DisasterEndEvent;
import com.torlaria.api.DisasterGate;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.DisasterScaling;
import com.torlaria.api.DisasterStartEvent;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.AtmosphereSimulator;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.atmosphere.SeasonState;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.atmosphere.Typhoon;
import com.torlaria.entity.AvalancheEntity;
import com.torlaria.entity.FireWhirlEntity;
import com.torlaria.entity.HaboobEntity;
import com.torlaria.entity.LavaBombEntity;
import com.torlaria.entity.StormCellMarkerEntity;
import com.torlaria.entity.TornadoEntity;
import com.torlaria.entity.TsunamiEntity;
import com.torlaria.item.JetpackItem;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontItems;
import com.torlaria.world.ApocalypseData;
import com.torlaria.world.ApocalypseManager;
import com.torlaria.world.AuroraState;
import com.torlaria.world.AvalancheManager;
import com.torlaria.world.EarthquakeManager;
import com.torlaria.world.FrontBenchmark;
import com.torlaria.world.JetpackHandler;
import com.torlaria.world.LightningManager;
import com.torlaria.world.MeteorManager;
import com.torlaria.world.Seismic;
import com.torlaria.world.TyphoonManager;
import com.torlaria.world.VolcanoData;
import com.torlaria.world.VolcanoManager;
import com.torlaria.world.WildfireManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Game tests for the weather simulation, the disasters and the public api.
 */
public final class FrontGameTests {
	/**
	 * Holds the test functions; each name registered in the static block must match the path of
	 * one of the keys below, because each FunctionGameTestInstance refers to its function only
	 * through such a key.
	 */
	public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
			DeferredRegister.create(Registries.TEST_FUNCTION, "torlaria");

	private static final ResourceKey<Consumer<GameTestHelper>> LIVE_SIMULATION =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("live_simulation"));
	private static final ResourceKey<Consumer<GameTestHelper>> DIURNAL =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("diurnal_cycle"));
	private static final ResourceKey<Consumer<GameTestHelper>> METEOR =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("meteor_and_jetpack"));
	private static final ResourceKey<Consumer<GameTestHelper>> EARTHQUAKE =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("earthquake"));
	private static final ResourceKey<Consumer<GameTestHelper>> VOLCANO =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("volcano"));
	private static final ResourceKey<Consumer<GameTestHelper>> TYPHOON =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("typhoon"));
	private static final ResourceKey<Consumer<GameTestHelper>> WILDFIRE =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("wildfire"));
	private static final ResourceKey<Consumer<GameTestHelper>> AVALANCHE =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("avalanche"));
	private static final ResourceKey<Consumer<GameTestHelper>> BENCHMARK =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("apocalypse_benchmark"));
	private static final ResourceKey<Consumer<GameTestHelper>> API =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("api"));
	private static final ResourceKey<Consumer<GameTestHelper>> PHENOMENA =
			ResourceKey.create(Registries.TEST_FUNCTION, Front.id("phenomena"));

	/**
	 * Length of the benchmark run in ticks; it also sets that test's tick limit, which is 400
	 * ticks longer than this.
	 */
	private static final int BENCHMARK_TICKS = 2400;

	/** Kind whose start events the api test cancels. */
	private static DisasterKind cancelKind;
	/**
	 * Kinds seen by the start listener, including kinds whose start it then cancels; static, so
	 * the api test clears it before use.
	 */
	private static final List<DisasterKind> STARTED = new ArrayList<>();
	/**
	 * Kinds seen by the end listener; cleared together with STARTED.
	 */
	private static final List<DisasterKind> ENDED = new ArrayList<>();
	/**
	 * Guards listen() so the two bus listeners are added only once, even if the api test runs
	 * several times in one server.
	 */
	private static boolean listening;

	private FrontGameTests() {
	}

	static {
		// Each supplier returns a method reference, so the test bodies are bound to the registry
		// without running anything here.
		FUNCTIONS.register("live_simulation", () -> FrontGameTests::liveSimulation);
		FUNCTIONS.register("phenomena", () -> FrontGameTests::phenomena);
		FUNCTIONS.register("diurnal_cycle", () -> FrontGameTests::diurnalCycle);
		FUNCTIONS.register("meteor_and_jetpack", () -> FrontGameTests::meteorAndJetpack);
		FUNCTIONS.register("earthquake", () -> FrontGameTests::earthquake);
		FUNCTIONS.register("volcano", () -> FrontGameTests::volcano);
		FUNCTIONS.register("typhoon", () -> FrontGameTests::typhoon);
		FUNCTIONS.register("wildfire", () -> FrontGameTests::wildfire);
		FUNCTIONS.register("avalanche", () -> FrontGameTests::avalanche);
		FUNCTIONS.register("api", () -> FrontGameTests::api);
		FUNCTIONS.register("apocalypse_benchmark", () -> FrontGameTests::apocalypseBenchmark);
	}

	/**
	 * Without the benchmark property this registers the same ten tests each time; with it, only
	 * the benchmark. Tests that share the default data share one environment, while the others
	 * each register a named environment of their own.
	 */
	public static void registerTests(RegisterGameTestsEvent event) {
		// only register when this mod's namespace is enabled, or no filter is set
		String enabled = System.getProperty("neoforge.enabledGameTestNamespaces", "");

		// The list is split on commas without trimming, so an entry matches only when it is
		// exactly "torlaria".
		if (!enabled.isEmpty() && !Arrays.asList(enabled.split(",")).contains("torlaria")) {
			return;
		}

		// Boolean.getBoolean is true only when the system property "torlaria.benchmark" equals
		// "true" in any letter case; the early return then keeps every other test out of the run.
		if (Boolean.getBoolean("torlaria.benchmark")) {
			// The tick limit is BENCHMARK_TICKS + 400 = 2800, which leaves room after the 2400
			// benchmark ticks for the final checks to run.
			event.registerTest(Front.id("apocalypse_benchmark"), new FunctionGameTestInstance(
					BENCHMARK,
					new TestData<>(event.registerEnvironment(Front.id("benchmark")), Front.id("gametest/empty"),
							BENCHMARK_TICKS + 400, 0, true, Rotation.NONE, false, 1, 1, true, 40)));
			return;
		}

		// One environment and one TestData object are reused by live_simulation, phenomena,
		// typhoon and diurnal_cycle, each with a 1200-tick limit.
		Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(Front.id("default"));
		TestData<Holder<TestEnvironmentDefinition<?>>> data =
				new TestData<>(environment, Front.id("gametest/empty"), 1200, 0, true,
						Rotation.NONE, false, 1, 1, true, 0);

		event.registerTest(Front.id("live_simulation"), new FunctionGameTestInstance(LIVE_SIMULATION, data));
		event.registerTest(Front.id("phenomena"), new FunctionGameTestInstance(PHENOMENA, data));
		event.registerTest(Front.id("typhoon"), new FunctionGameTestInstance(TYPHOON, data));
		// wildfire, avalanche and the api tests run in their own environments
		event.registerTest(Front.id("wildfire"), new FunctionGameTestInstance(WILDFIRE, isolated(event, "wildfire")));
		event.registerTest(Front.id("avalanche"), new FunctionGameTestInstance(AVALANCHE, isolated(event, "avalanche")));
		event.registerTest(Front.id("diurnal_cycle"), new FunctionGameTestInstance(DIURNAL, data));
		event.registerTest(Front.id("api"), new FunctionGameTestInstance(API, isolated(event, "api")));

		// its own environment
		Holder<TestEnvironmentDefinition<?>> meteorEnvironment = event.registerEnvironment(Front.id("meteor"));
		// Same settings as isolated() except that the last TestData argument is 40 instead of 60.
		event.registerTest(Front.id("meteor_and_jetpack"), new FunctionGameTestInstance(METEOR,
				new TestData<>(meteorEnvironment, Front.id("gametest/empty"), 1200, 0, true,
						Rotation.NONE, false, 1, 1, true, 40)));

		// its own environment
		Holder<TestEnvironmentDefinition<?>> quakeEnvironment = event.registerEnvironment(Front.id("earthquake"));
		// Shares its final TestData value, 80, with the volcano test below.
		event.registerTest(Front.id("earthquake"), new FunctionGameTestInstance(EARTHQUAKE,
				new TestData<>(quakeEnvironment, Front.id("gametest/empty"), 1200, 0, true,
						Rotation.NONE, false, 1, 1, true, 80)));

		// its own environment
		Holder<TestEnvironmentDefinition<?>> volcanoEnvironment = event.registerEnvironment(Front.id("volcano"));
		event.registerTest(Front.id("volcano"), new FunctionGameTestInstance(VOLCANO,
				new TestData<>(volcanoEnvironment, Front.id("gametest/empty"), 1200, 0, true,
						Rotation.NONE, false, 1, 1, true, 80)));
	}

	/**
	 * Average horizontal distance from the player to the chasing storms that
	 * are not vortices, or -1 when there are none.
	 */
	private static double chaserDistance(ServerLevel level, ServerPlayer player) {
		// Sums the individual distances and divides by their count, so one far storm raises the
		// average without dominating it.
		double sum = 0.0;
		int n = 0;

		for (StormRecord storm : AtmosphereManager.data(level).storms()) {
			// Vortex storms are excluded, so only the non-vortex chasers are measured.
			if (storm.chasing && !storm.type.isVortex()) {
				// Straight-line distance in the x-z plane only; a storm 30 blocks east and 40
				// north of the player counts as 50 whatever its height.
				sum += Math.sqrt((storm.x - player.getX()) * (storm.x - player.getX())
						+ (storm.z - player.getZ()) * (storm.z - player.getZ()));
				n++;
			}
		}

		// Returns -1 when no storm qualifies, which the benchmark's checks treat as a failure.
		return n == 0 ? -1.0 : sum / n;
	}

	/**
	 * Runs an apocalypse around a player for the benchmark length: the chasing
	 * storms have to close in on the player and the average tick time has to
	 * stay under fifty milliseconds.
	 *
	 * Off by default, run by setting -Dtorlaria.benchmark=true on the game test
	 * server.
	 */
	private static void apocalypseBenchmark(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ServerPlayer player = helper.makeMockServerPlayerInLevel();

		// The player stands in the middle of block (2, 1, 2) of the test area; snapTo adds 0.5 to
		// x and z.
		BlockPos ground = helper.absolutePos(new BlockPos(2, 1, 2));
		player.snapTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0, 0);
		// The mock player is marked as loaded and moved into the chunk source, so the server
		// tracks chunks around it as for a real player.
		player.connection.markClientLoaded();
		level.getChunkSource().move(player);

		// keep a 256x256 area around the player loaded
		forceChunks(level, ground.offset(-128, 0, -128), ground.offset(128, 0, 128), true);

		// clear any leftover apocalypse before starting a fresh one
		ApocalypseManager.stop(level);
		ApocalypseManager.start(level, player, 150);

		// One-element arrays let the lambdas below write results that this method and the success
		// check can read.
		FrontBenchmark.Result[] result = new FrontBenchmark.Result[1];
		double[] early = new double[]{ -1.0 };
		// The callback stores the result once the benchmark has run its 2400 ticks; until then
		// result[0] stays null.
		FrontBenchmark.start(BENCHMARK_TICKS, r -> result[0] = r);

		// sample the chasing distance early on
		helper.runAtTickTime(200, () -> early[0] = chaserDistance(level, player));

		// succeedWhen reruns this check every tick while an assertion throws, so the null check
		// makes it wait for the benchmark result.
		helper.succeedWhen(() -> {
			helper.assertTrue(result[0] != null, Component.literal("benchmark still running"));

			double late = chaserDistance(level, player);
			Front.LOGGER.info("Front benchmark: chasing storms averaged {} blocks away at tick 200 and {} at the end",
					Math.round(early[0]), Math.round(late));

			// The apocalypse is stopped and the chunks are released before the final two
			// assertions, so that cleanup happens even when those assertions fail.
			ApocalypseManager.stop(level);
			forceChunks(level, ground.offset(-128, 0, -128), ground.offset(128, 0, 128), false);

			// The check needs at least one chaser at tick 200 and a shorter average at the end:
			// 120 then 40 passes, while -1 at either sample fails.
			helper.assertTrue(early[0] > 0.0 && late >= 0.0 && late < early[0],
					Component.literal("storms did not close in: " + early[0] + " -> " + late));
			// Fifty milliseconds is the budget of one tick at twenty ticks per second.
			helper.assertTrue(result[0].avgMs() < 50.0,
					Component.literal("server could not keep up: " + result[0].describe()));
		});
	}

	private static void listen() {
		if (listening) {
			return;
		}

		listening = true;

		// The kind is recorded before any cancellation, so a cancelled start still shows up in
		// STARTED.
		NeoForge.EVENT_BUS.addListener((DisasterStartEvent event) -> {
			STARTED.add(event.getKind());

			if (event.getKind() == cancelKind) {
				event.setCanceled(true);
			}
		});
		// Records every end event, whatever its kind.
		NeoForge.EVENT_BUS.addListener((DisasterEndEvent event) -> ENDED.add(event.getKind()));
	}

	/**
	 * The public api: gates block kinds, scaling is reported back, cancelled
	 * starts leave no trace, the apocalypse can be started and stopped and the
	 * events fire.
	 */
	private static void api(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// The gate and trigger calls all use the column at y 200 above block (2, 0, 2).
		BlockPos high = sky(helper.absolutePos(new BlockPos(2, 0, 2)));

		// The listeners may already exist from an earlier run; clearing both lists means this
		// run's assertions see only its own events.
		listen();
		STARTED.clear();
		ENDED.clear();

		// a gate blocks quakes and lets everything else through
		DisasterGate noQuakes = (gateLevel, kind, pos) -> kind != DisasterKind.EARTHQUAKE;
		// The gate is removed in the finally block, so a failed assertion cannot leave quakes
		// blocked for later tests.
		FrontApi.registerGate(noQuakes);

		try {
			helper.assertFalse(FrontApi.allowed(level, DisasterKind.EARTHQUAKE, high),
					Component.literal("gate should block earthquakes"));
			helper.assertTrue(FrontApi.allowed(level, DisasterKind.TSUNAMI, high),
					Component.literal("gate should allow tsunamis"));
			helper.assertFalse(FrontApi.naturalStart(level, DisasterKind.EARTHQUAKE, high),
					Component.literal("natural quake passed a closed gate"));
			// This natural wildfire start is the only wildfire start in the test, and the later
			// check that STARTED contains WILDFIRE depends on it.
			helper.assertTrue(FrontApi.naturalStart(level, DisasterKind.WILDFIRE, high),
					Component.literal("natural wildfire was refused"));
		} finally {
			FrontApi.unregisterGate(noQuakes);
		}

		// Checked after removal, so the earthquake must be allowed again once the gate is
		// unregistered.
		helper.assertTrue(FrontApi.allowed(level, DisasterKind.EARTHQUAKE, high),
				Component.literal("gate was not removed"));

		// scaling reaches through
		DisasterScaling doubled = new DisasterScaling() {
			@Override
			public float frequency(ServerLevel l, DisasterKind kind) {
				return 2.0f;
			}

			@Override
			public float strength(ServerLevel l, DisasterKind kind) {
				return kind == DisasterKind.METEOR ? 3.0f : 1.0f;
			}
		};
		// Also removed in a finally block, so a failure cannot leave doubled frequencies in place.
		FrontApi.registerScaling(doubled);

		try {
			helper.assertValueEqual(FrontApi.frequency(level, DisasterKind.AURORA), 2.0f,
					Component.literal("frequency"));
			helper.assertValueEqual(FrontApi.strength(level, DisasterKind.METEOR), 3.0f,
					Component.literal("strength"));
		} finally {
			FrontApi.unregisterScaling(doubled);
		}

		// a cancelled start leaves no trace
		cancelKind = DisasterKind.AURORA;

		// cancelKind is reset in the finally block, so the start listener stops cancelling auroras
		// even if an assertion fails.
		try {
			// The listener cancels the start event, so trigger has to report false and leave the
			// aurora unforced.
			helper.assertFalse(FrontApi.trigger(DisasterKind.AURORA, level, high, 1.0f),
					Component.literal("cancelled trigger still ran"));
			helper.assertFalse(AuroraState.forced(level), Component.literal("cancelled aurora was forced"));
		} finally {
			cancelKind = null;
		}

		// A second, uncancelled trigger, this time with strength 0.5, has to succeed and force the
		// aurora.
		helper.assertTrue(FrontApi.trigger(DisasterKind.AURORA, level, high, 0.5f),
				Component.literal("aurora trigger failed"));
		helper.assertTrue(AuroraState.forced(level), Component.literal("triggered aurora not forced"));
		// The aurora entry can come from either trigger call, because the listener records
		// cancelled starts as well.
		helper.assertTrue(STARTED.contains(DisasterKind.AURORA) && STARTED.contains(DisasterKind.WILDFIRE),
				Component.literal("start events missing"));

		// Forcing with a duration of 0 clears the aurora this test started; the phenomena test
		// uses the same call for cleanup.
		AuroraState.force(level, 0);

		// global and permanent apocalypse start and stop
		FrontApi.stopApocalypse(level);
		FrontApi.globalApocalypse(level, 30);

		helper.assertTrue(FrontApi.apocalypseActive(level), Component.literal("global apocalypse not active"));

		// The saved data has to mark the apocalypse global but not yet permanent; the permanent
		// flag is checked only after permanentApocalypse.
		ApocalypseData saved = ApocalypseManager.globalData(level);
		helper.assertTrue(saved.global() && !saved.permanent(), Component.literal("global apocalypse not saved"));

		FrontApi.permanentApocalypse(level);
		helper.assertTrue(ApocalypseManager.globalData(level).permanent(),
				Component.literal("apocalypse not permanent"));
		// Stopping has to report true, clear the active flag and fire an end event of kind
		// APOCALYPSE.
		helper.assertTrue(FrontApi.stopApocalypse(level), Component.literal("stop failed"));
		helper.assertFalse(FrontApi.apocalypseActive(level), Component.literal("apocalypse still active"));
		helper.assertTrue(ENDED.contains(DisasterKind.APOCALYPSE), Component.literal("no end event"));

		// reset the forced meteor shower
		MeteorManager.forceShower(level, 0);

		helper.succeed();
	}

	private static TestData<Holder<TestEnvironmentDefinition<?>>> isolated(RegisterGameTestsEvent event, String name) {
		// Registers a new environment under the given name; the other settings match the default
		// data except the last argument, 60 instead of 0.
		return new TestData<>(event.registerEnvironment(Front.id(name)), Front.id("gametest/empty"), 1200, 0,
				true, Rotation.NONE, false, 1, 1, true, 60);
	}

	/** The same column at y 200. */
	private static BlockPos sky(BlockPos pos) {
		// Uses the fixed absolute height 200, whatever the y of the input, so the built scenes sit
		// at a known height.
		return new BlockPos(pos.getX(), 200, pos.getZ());
	}

	private static void forceChunks(ServerLevel level, BlockPos from, BlockPos to, boolean forced) {
		// Shifting right by 4 turns block coordinates into chunk coordinates, flooring negative
		// values (x = -1 gives chunk -1). min and max let the corners come in any order, and both
		// ends are inclusive.
		for (int cx = Math.min(from.getX(), to.getX()) >> 4; cx <= Math.max(from.getX(), to.getX()) >> 4; cx++) {
			for (int cz = Math.min(from.getZ(), to.getZ()) >> 4; cz <= Math.max(from.getZ(), to.getZ()) >> 4; cz++) {
				// The same loop with forced false releases the chunks, so each caller must pass
				// the same corners twice.
				level.setChunkForced(cx, cz, forced);
			}
		}
	}

	/** Air or fire counts as carved out. */
	private static boolean hollow(BlockState state) {
		// Fire counts as carved because the crater check would otherwise fail wherever a burning
		// block sits inside the bowl.
		return state.isAir() || state.is(BlockTags.FIRE);
	}

	private static void ground(ServerLevel level, BlockPos top, int radius, int depth, BlockState surface, BlockState below) {
		// Fills a square (2·radius+1) wide from top down through depth more layers; radius 14 and
		// depth 3 give 29 by 29 columns, 4 blocks deep.
		for (BlockPos pos : BlockPos.betweenClosed(top.offset(-radius, -depth, -radius), top.offset(radius, 0, radius))) {
			// Flag 2 sends the change to clients without neighbour updates, so the placed blocks
			// do not react to each other while the scene is built.
			level.setBlock(pos, pos.getY() == top.getY() ? surface : below, 2);
		}
	}

	private static void wildfire(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		BlockPos top = sky(helper.absolutePos(new BlockPos(2, 0, 2)));

		// a grassland with a few oaks
		ground(level, top, 14, 3, Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState());

		// One layer of short grass covers every surface block, which gives the fire fuel across
		// the whole 29 by 29 patch.
		for (BlockPos pos : BlockPos.betweenClosed(top.offset(-14, 1, -14), top.offset(14, 1, 14))) {
			level.setBlock(pos, Blocks.SHORT_GRASS.defaultBlockState(), 2);
		}

		// x takes 4, 8 and 12 and z takes -8 to 8 in steps of 4, giving 15 oaks on the east half
		// of the patch.
		for (int x = 4; x <= 12; x += 4) {
			for (int z = -8; z <= 8; z += 4) {
				BlockPos trunk = top.offset(x, 1, z);

				for (int y = 0; y < 4; y++) {
					level.setBlock(trunk.above(y), Blocks.OAK_LOG.defaultBlockState(), 2);
				}

				// A 3 by 3 by 3 leaf block from trunk height 3 to 5; only air is replaced, so the
				// top log at height 3 stays.
				for (BlockPos leaf : BlockPos.betweenClosed(trunk.offset(-1, 3, -1), trunk.offset(1, 5, 1))) {
					if (level.getBlockState(leaf).isAir()) {
						level.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState(), 2);
					}
				}
			}
		}

		// dry, hot and rainless air in the cells at the centre and the corners
		for (BlockPos corner : new BlockPos[] {
				top, top.offset(-14, 0, -14), top.offset(14, 0, 14),
				top.offset(-14, 0, 14), top.offset(14, 0, -14)
		}) {
			// peekCell may return null, in which case that spot keeps its own weather and is
			// skipped.
			AtmosCell cell = AtmosphereManager.peekCell(level, corner);

			if (cell != null) {
				cell.humidity = 12f;
				cell.temperature = 32f;
				cell.precip = PrecipType.NONE;
				cell.precipIntensity = 0f;
			}
		}

		// ignite has to report success at once; the spread is checked afterwards.
		helper.assertTrue(WildfireManager.ignite(level, top), Component.literal("the grassland should catch"));

		helper.succeedWhen(() -> {
			int scorched = 0;

			// The box has zero height, so only the original grass surface layer is examined, one
			// block per column.
			for (BlockPos pos : BlockPos.betweenClosed(top.offset(-14, 0, -14), top.offset(14, 0, 14))) {
				BlockState state = level.getBlockState(pos);

				if (state.is(Blocks.COARSE_DIRT) || state.is(Blocks.DIRT)) {
					scorched++;
				}
			}

			// Needs 25 of the 841 columns to have turned to dirt or coarse dirt; until then the
			// check throws and is retried.
			if (scorched < 25) {
				throw helper.assertionException(
						Component.literal("the fire has scorched " + scorched + " columns so far"));
			}

			Front.LOGGER.info("Front gametest: wildfire scorched {} columns of grassland", scorched);
		});
	}

	/**
	 * A snow-topped stone slope high in the sky, released on purpose and
	 * followed until the avalanche has stopped.
	 */
	private static void avalanche(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		BlockPos foot = sky(helper.absolutePos(new BlockPos(2, 0, 2)));

		// the slope rises one block per step along -x
		int length = 28;
		int width = 7;

		// Step s sets the column at x = -s from y -2 up to y s, with snow on top, so the slope
		// climbs one block per block westward to a snow top at y 28.
		for (int step = 0; step <= length; step++) {
			for (int dz = -width; dz <= width; dz++) {
				for (int y = -2; y <= step; y++) {
					BlockPos pos = foot.offset(-step, y, dz);
					level.setBlock(pos, y == step ? Blocks.SNOW_BLOCK.defaultBlockState()
							: Blocks.STONE.defaultBlockState(), 2);
				}
			}
		}

		// flat stone runout below the slope
		ground(level, foot.offset(14, 0, 0), 14, 2, Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState());

		// keep the slope and the runout loaded
		forceChunks(level, foot.offset(-length - 8, 0, -16), foot.offset(40, 0, 16), true);

		// Above step 27, one block west of the crest; release.above() sits at y 29, two blocks
		// over that step's snow top.
		BlockPos release = foot.offset(-length + 1, length, 0);
		AvalancheEntity slide = AvalancheManager.release(level,
				new AvalancheManager.Release(release.above(), 1.0, 0.0), 0.3f);

		// A null slide fails here, before succeedWhen, so the lambda below never sees a null
		// entity.
		helper.assertTrue(slide != null, Component.literal("the avalanche could not be released"));

		helper.succeedWhen(() -> {
			// While the entity lives, the check throws with its position, age, speed and heading,
			// and is retried next tick.
			if (slide.isAlive()) {
				throw helper.assertionException(Component.literal("still sliding at "
						+ slide.blockPosition().toShortString() + " (released at " + release.toShortString()
						+ ", foot " + foot.toShortString() + ", age " + slide.tickCount
						+ ", speed " + String.format(Locale.ROOT, "%.2f", slide.slideSpeed())
						+ ", heading " + Math.round(slide.heading()) + ")"));
			}

			// The slide has stopped, so the chunks are released before the checks below, even
			// when one of them fails.
			forceChunks(level, foot.offset(-length - 8, 0, -16), foot.offset(40, 0, 16), false);

			// the upper half of the slope is gone and the snow is lying below
			int stripped = 0;

			// Examines steps 14 to 28 along the centre line z = 0, 15 spots that each began as the
			// snow top; at least 5 must no longer be snow.
			for (int step = length / 2; step <= length; step++) {
				if (!level.getBlockState(foot.offset(-step, step, 0)).is(Blocks.SNOW_BLOCK)) {
					stripped++;
				}
			}

			int piled = 0;

			// Counts every block in BlockTags.SNOW inside x -4 to 28, y 1 to 6 and z -12 to 12
			// relative to the foot.
			for (BlockPos pos : BlockPos.betweenClosed(foot.offset(-4, 1, -12), foot.offset(28, 6, 12))) {
				if (level.getBlockState(pos).is(BlockTags.SNOW)) {
					piled++;
				}
			}

			if (stripped < 5 || piled < 10) {
				throw helper.assertionException(Component.literal("slope stripped " + stripped
						+ ", snow piled below " + piled));
			}

			Front.LOGGER.info("Front gametest: avalanche stripped {} steps of the slope and piled {} snow blocks below",
					stripped, piled);
		});
	}

	/**
	 * A category 5 typhoon placed so its eyewall lies over the player: the eye
	 * has to be calm, the eyewall has to blow at full force and a stick on the
	 * ground has to be blown at least a block. The storm record is removed
	 * afterwards.
	 */
	private static void typhoon(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		BlockPos origin = helper.absolutePos(new BlockPos(2, 1, 2));
		player.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0, 0);

		// Spawning the centre 1.3 eye radii west of the player puts the player, and the stick one
		// block east of it, in the eyewall band the windAt checks test.
		float eye = Typhoon.eyeRadius(5);

		StormRecord betty = TyphoonManager.spawn(level, player.position().add(-eye * 1.3, 0.0, 0.0), 5, "Betty");

		// Checks that spawn kept the requested category and name.
		helper.assertTrue(betty.category() == 5 && betty.displayName().equals("Betty"),
				Component.literal("expected category 5 Betty, got category " + betty.category()
						+ " " + betty.displayName()));
		// the player stands 1.3 eye radii from the centre
		helper.assertTrue(Typhoon.windAt(5, eye * 0.4, betty.radius) < 0.1f, Component.literal("the eye should be calm"));
		// Requires exactly 1.0 at 1.3 eye radii, so the full-force band has to include that
		// distance.
		helper.assertTrue(Typhoon.windAt(5, eye * 1.3, betty.radius) == 1.0f, Component.literal("the eyewall should blow at full force"));

		// a loose stick next to the player in the eyewall
		ItemEntity loose = new ItemEntity(level, origin.getX() + 1.5, origin.getY(), origin.getZ() + 0.5,
				new ItemStack(Items.STICK));
		// The stick cannot be picked up, so the mock player standing one block away cannot collect
		// it before it is measured.
		loose.setNeverPickUp();
		level.addFreshEntity(loose);

		// Only horizontal movement from this start counts, so falling or bouncing alone cannot
		// satisfy the one-block check.
		Vec3 start = loose.position();

		helper.succeedWhen(() -> {
			double moved = loose.position().subtract(start).horizontalDistance();

			if (moved < 1.0) {
				throw helper.assertionException(Component.literal("the wind has moved the stick only "
						+ String.format(Locale.ROOT, "%.2f", moved)));
			}

			// Runs the mod's "front debug" command from the server's command source once the stick
			// has moved.
			level.getServer().getCommands().performPrefixedCommand(level.getServer().createCommandSourceStack(),
					"front debug");

			Front.LOGGER.info("Front gametest: category {} typhoon {} blew a stick {} blocks across the eyewall",
					betty.category(), betty.displayName(), String.format(Locale.ROOT, "%.1f", moved));

			// Removes the storm record only after the check passes, so a failed run leaves the
			// typhoon in the atmosphere data.
			AtmosphereManager.data(level).storms().remove(betty);
		});
	}

	/**
	 * Builds a volcano, waits for its lava lake and forces an eruption, which
	 * has to throw lava bombs and lay at least three cooling lava blocks.
	 */
	private static void volcano(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		BlockPos origin = helper.absolutePos(BlockPos.ZERO);
		player.snapTo(origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 0, 0);

		// The volcano is built over later ticks, so the checks below poll until it can be found.
		VolcanoManager.build(level, origin);

		// Arrays carry the eruption flag and the baseline count between runs of the polling
		// lambda.
		boolean[] erupted = { false };
		int[] coolingAtEruption = { 0 };

		helper.succeedWhen(() -> {
			// Looks for a volcano within 16 blocks of the player; null means it is not ready yet.
			VolcanoData.Volcano volcano = VolcanoManager.nearest(level, player.position(), 16.0);

			if (volcano == null) {
				throw helper.assertionException(Component.literal("volcano still being built"));
			}

			BlockPos lake = new BlockPos(volcano.centre.getX(), volcano.lakeY(), volcano.centre.getZ());

			// The eruption waits until the computed lake position actually holds lava.
			if (!level.getBlockState(lake).is(Blocks.LAVA)) {
				throw helper.assertionException(Component.literal("no lava lake at " + lake.toShortString()));
			}

			// erupt once, counting cooling lava from that point on
			if (!erupted[0]) {
				// Records the cooling-list size before erupting, so lava that was already cooling
				// does not count; 4 before and 9 later gives 5 new blocks.
				coolingAtEruption[0] = VolcanoManager.data(level).cooling().size();
				// The flag makes sure this runs only on the first poll that finds the lake; later
				// polls only count.
				VolcanoManager.erupt(level, volcano, null);
				erupted[0] = true;
			}

			// Counts bombs in a box reaching 200 blocks out from the lake block.
			int bombs = level.getEntitiesOfClass(LavaBombEntity.class, new AABB(lake).inflate(200.0)).size();
			int lava = VolcanoManager.data(level).cooling().size() - coolingAtEruption[0];

			// Keeps polling until at least one bomb is in the air and three new cooling blocks
			// exist at the same moment.
			if (bombs == 0 || lava < 3) {
				throw helper.assertionException(Component.literal("eruption under way: " + bombs
						+ " bombs in the air, " + lava + " lava blocks laid"));
			}

			Front.LOGGER.info("Front gametest: volcano built with its lake at y {}, rim y {}; erupting with {} lava bombs aloft and {} lava blocks flowing",
					volcano.lakeY(), volcano.rimY(), bombs, lava);
		});
	}

	/**
	 * A magnitude 6.5 earthquake: the shaking model is checked first, then the
	 * quake is started and has to lower the surface of at least five columns.
	 */
	private static void earthquake(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		BlockPos origin = helper.absolutePos(BlockPos.ZERO);
		player.snapTo(origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 0, 0);

		float magnitude = 6.5f;

		// strong at the epicentre, and the shaking takes time to travel 50 blocks
		helper.assertTrue(Seismic.local(magnitude, 0.0, Seismic.duration(magnitude) * 0.5) > 0.5f,
				Component.literal("a magnitude 6.5 quake should shake its epicentre hard"));
		// At 50 blocks and time 1.0 the value must be exactly 0, meaning the shaking has not yet
		// arrived there.
		helper.assertTrue(Seismic.local(magnitude, 50.0, 1.0) == 0.0f,
				Component.literal("the shaking should take time to travel 50 blocks"));

		// Records 97 by 97 = 9409 columns around the origin; adding span maps offsets -48 to 48
		// onto indices 0 to 96.
		int span = 48;
		// surface heights before the quake
		int[][] before = new int[span * 2 + 1][span * 2 + 1];

		for (int dx = -span; dx <= span; dx++) {
			for (int dz = -span; dz <= span; dz++) {
				// MOTION_BLOCKING_NO_LEAVES ignores leaves, so only ground dropping changes the
				// recorded height.
				before[dx + span][dz + span] = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						origin.getX() + dx, origin.getZ() + dz);
			}
		}

		// Heights are captured before the start so any lowering caused by the quake shows up in
		// the comparison.
		EarthquakeManager.start(level, origin, magnitude, false);

		helper.succeedWhen(() -> {
			int lowered = 0;

			for (int dx = -span; dx <= span; dx++) {
				for (int dz = -span; dz <= span; dz++) {
					int now = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX() + dx, origin.getZ() + dz);

					// Only columns that dropped are counted; columns that rose or stayed level are
					// ignored.
					if (now < before[dx + span][dz + span]) {
						lowered++;
					}
				}
			}

			// Succeeds once at least 5 columns are lower than before; otherwise retried each tick.
			if (lowered < 5) {
				throw helper.assertionException(Component.literal("fissure has opened " + lowered + " columns so far"));
			}

			Front.LOGGER.info("Front gametest: magnitude {} earthquake opened a fissure across {} columns",
					magnitude, lowered);
		});
	}

	/**
	 * A meteor impact on a patch of ground in the sky has to carve a crater
	 * and leave a meteorite in it. The jetpack has to start full, burn one
	 * fuel per tick of thrust and be refilled by nearby lightning.
	 */
	private static void meteorAndJetpack(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		BlockPos origin = helper.absolutePos(BlockPos.ZERO);
		BlockPos strike = sky(origin.offset(24, 0, 24));

		// The strike point is a 25 by 25 patch of grass over 8 layers of dirt at y 200, 24 blocks
		// east and south of the origin.
		ground(level, strike, 12, 8, Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState());

		BlockPos centre = strike;
		int radius = 4;
		// Kept only for the final log, to show what stood at the centre before the impact.
		BlockState before = level.getBlockState(centre);

		// the impact directly, not the shower scheduler
		MeteorManager.impact(level, centre, radius);

		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		player.snapTo(origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 0, 0);
		player.setGameMode(GameType.SURVIVAL);

		// a new jetpack starts full
		ItemStack pack = new ItemStack(FrontItems.METEORIC_JETPACK.get());
		player.setItemSlot(EquipmentSlot.CHEST, pack);

		// The jetpack checks run synchronously before polling starts, so a failure here ends the
		// test at once.
		int full = JetpackItem.fuel(player.getItemBySlot(EquipmentSlot.CHEST));
		helper.assertTrue(full == JetpackItem.maxFuel(), Component.literal("a new jetpack should be full, was " + full));

		// thrust burns fuel
		JetpackHandler.setThrusting(player, true);

		// Ten direct ticks with thrust on have to take exactly ten fuel from the full amount.
		for (int i = 0; i < 10; i++) {
			JetpackHandler.tick(player);
		}

		int burned = JetpackItem.fuel(player.getItemBySlot(EquipmentSlot.CHEST));
		helper.assertTrue(burned == full - 10, Component.literal("ten ticks of thrust should burn ten fuel, left " + burned));

		JetpackHandler.setThrusting(player, false);

		// lightning near the player refills the jetpack
		JetpackHandler.lightningNear(level, player.position());

		int refilled = JetpackItem.fuel(player.getItemBySlot(EquipmentSlot.CHEST));
		helper.assertTrue(refilled == JetpackItem.maxFuel(), Component.literal("lightning should refill the jetpack, left " + refilled));

		helper.succeedWhen(() -> {
			// Used only in the log: round(4 × 0.55) = round(2.2) = 2, so the floor is two blocks
			// below the centre.
			int floor = centre.getY() - (int) Math.round(radius * 0.55);

			// look for the meteorite around and below the strike point
			BlockPos found = null;

			// Searches x and z within 2 of the centre and y from 4 below to 1 above, 150
			// positions, stopping at the first meteorite.
			for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-2, -radius, -2), centre.offset(2, 1, 2))) {
				if (level.getBlockState(pos).is(FrontBlocks.METEORITE.get())) {
					found = pos;
					break;
				}
			}

			if (found == null) {
				throw helper.assertionException(Component.literal("no meteorite in the crater yet; at the strike point "
						+ level.getBlockState(centre).getBlock().getName().getString()
						+ " over " + level.getBlockState(centre.below()).getBlock().getName().getString()
						+ " and " + level.getBlockState(centre.below(2)).getBlock().getName().getString()
						+ ", strike was " + centre.toShortString()
						+ ", chunk loaded " + level.hasChunkAt(centre)));
			}

			// the bowl is open above the centre and towards the rim
			boolean hollow = hollow(level.getBlockState(centre.above()))
					&& hollow(level.getBlockState(centre.offset(radius - 1, 0, 0)));

			if (!hollow) {
				throw helper.assertionException(Component.literal("the crater bowl was not carved: above centre "
						+ level.getBlockState(centre.above()).getBlock().getName().getString()
						+ ", rim side "
						+ level.getBlockState(centre.offset(radius - 1, 0, 0)).getBlock().getName().getString()
						+ ", centre " + centre.toShortString()));
			}

			Front.LOGGER.info("Front gametest: meteor crater carved at {} (was {}), floor y {}, hot meteorite placed; jetpack fuel {} -> {} -> {}",
					centre.toShortString(), before.getBlock().getName().getString(), floor, full, burned, refilled);
		});
	}

	/**
	 * The diurnal temperature swing: a dry desert runs a large range, cloud
	 * cuts daytime heating and holds warmth at night, wind keeps nights
	 * milder, and the sea barely changes.
	 */
	private static void diurnalCycle(GameTestHelper helper) {
		// A pure calculation on detached cells with no world involved, so all checks run at once
		// and the test succeeds without polling.
		SeasonState season = SeasonState.NEUTRAL;
		double afternoon = 0.29;
		double predawn = 0.79;

		// a dry desert cell; the cloudy and windy cases are copies of it
		AtmosCell spot = new AtmosCell(0, 0);
		spot.arid = true;
		spot.humidity = 15f;

		double dayClear = AtmosphereSimulator.diurnal(afternoon, spot, season);
		double nightClear = AtmosphereSimulator.diurnal(predawn, spot, season);

		// covered and windy are made with spot.copy(), each then given one change, cloud or wind,
		// compared against the clear desert.
		AtmosCell covered = spot.copy();
		covered.cloudCover = 90f;

		AtmosCell windy = spot.copy();
		windy.windX = 15f;

		// A full-water ocean cell with high humidity; its afternoon-minus-predawn difference must
		// stay under 5.
		AtmosCell ocean = new AtmosCell(1, 0);
		ocean.waterFraction = 1f;
		ocean.ocean = true;
		ocean.humidity = 85f;

		double oceanRange = AtmosphereSimulator.diurnal(afternoon, ocean, season)
				- AtmosphereSimulator.diurnal(predawn, ocean, season);

		// The report is built before any assertion so every failure message carries all the
		// computed values.
		String report = String.format(Locale.ROOT,
				"desert %+.1f / %+.1f, cloudy %+.1f / %+.1f, windy night %+.1f, sea range %.1f",
				dayClear, nightClear,
				AtmosphereSimulator.diurnal(afternoon, covered, season),
				AtmosphereSimulator.diurnal(predawn, covered, season),
				AtmosphereSimulator.diurnal(predawn, windy, season),
				oceanRange);

		helper.assertTrue(dayClear - nightClear > 15.0, Component.literal("desert day-night range too small: " + report));
		// Likewise for daytime: a clear afternoon of +14 needs the cloudy afternoon below +7.
		helper.assertTrue(AtmosphereSimulator.diurnal(afternoon, covered, season) < dayClear * 0.5,
				Component.literal("cloud should cut daytime heating: " + report));
		// Night offsets can be negative: if nightClear is -12, the cloudy predawn value must be
		// above -6.
		helper.assertTrue(AtmosphereSimulator.diurnal(predawn, covered, season) > nightClear * 0.5,
				Component.literal("cloud should hold warmth at night: " + report));
		helper.assertTrue(AtmosphereSimulator.diurnal(predawn, windy, season) > nightClear,
				Component.literal("wind should keep nights milder: " + report));
		helper.assertTrue(oceanRange < 5.0, Component.literal("the sea should barely change: " + report));

		Front.LOGGER.info("Front gametest: diurnal cycle {}", report);
		helper.succeed();
	}

	/**
	 * Several phenomena at once: an EF5 tornado, a waterspout and a haboob
	 * wall have to spawn from their storm records, a tsunami has to advance,
	 * a fire whirl has to stay alive and a forced aurora has to be at full
	 * activity.
	 */
	private static void phenomena(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		BlockPos origin = helper.absolutePos(BlockPos.ZERO);
		player.snapTo(origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 0, 0);

		// Storm records added to this data are picked up by the running simulation, which has to
		// spawn entities for them.
		AtmosphereData data = AtmosphereManager.get(level).data();
		int size = data.cellSize();

		// a supercell parent for the tornado and the waterspout
		StormRecord parent = new StormRecord(data.allocateId(), StormType.SUPERCELL,
				origin.getX(), origin.getZ(), 1.0f, StormType.SUPERCELL.baseLifetimeTicks() * 4,
				StormType.SUPERCELL.radiusCells() * size);
		// Each record starts a fifth of the way through its lifetime, with its intensity set from
		// curve() after that change, so it is not created at zero strength.
		parent.ageTicks = parent.lifetimeTicks / 5;
		parent.intensity = parent.curve();

		// The tornado is 40 blocks east and the waterspout 40 blocks west, so the two vortices
		// spawn apart.
		StormRecord tornado = new StormRecord(data.allocateId(), StormType.TORNADO,
				origin.getX() + 40, origin.getZ(), 1.0f, StormType.TORNADO.baseLifetimeTicks() * 4,
				StormType.TORNADO.radiusCells() * size);
		tornado.parentId = parent.id;

		StormRecord spout = new StormRecord(data.allocateId(), StormType.WATERSPOUT,
				origin.getX() - 40, origin.getZ(), 0.8f, StormType.WATERSPOUT.baseLifetimeTicks() * 4,
				StormType.WATERSPOUT.radiusCells() * size);
		spout.parentId = parent.id;

		// Unlike the others, the haboob radius is a fixed 20 blocks rather than a cell count times
		// the cell size.
		StormRecord haboob = new StormRecord(data.allocateId(), StormType.HABOOB,
				origin.getX(), origin.getZ(), 0.9f, StormType.HABOOB.baseLifetimeTicks() * 4,
				20f);

		for (StormRecord r : new StormRecord[] { tornado, spout, haboob }) {
			r.ageTicks = r.lifetimeTicks / 5;
			r.intensity = r.curve();
		}

		data.storms().add(parent);
		data.storms().add(tornado);
		data.storms().add(spout);
		data.storms().add(haboob);

		// create may return null, so the wave is checked before it is positioned or set up.
		TsunamiEntity wave = FrontEntities.TSUNAMI.get().create(level, EntitySpawnReason.EVENT);

		helper.assertTrue(wave != null, Component.literal("tsunami entity could not be created"));
		wave.setPos(origin.getX() + 0.5, level.getSeaLevel(), origin.getZ() + 0.5);
		wave.setup(1.0, 0.0, 6.0f);
		level.addFreshEntity(wave);

		double startX = wave.getX();
		// Keeps the highest phase seen across polls while the wave lives, so a wave that dies
		// after advancing still passes.
		int[] furthestPhase = new int[] { 0 };

		FireWhirlEntity whirl = LightningManager.spawnFireWhirl(level, origin.above(), 0.8f);

		helper.assertTrue(whirl != null, Component.literal("fire whirl could not be created"));

		AuroraState.force(level, 1200);
		// Forcing for 1200 ticks has to give an activity of exactly 1.0 straight away.
		helper.assertTrue(AuroraState.activity(level) == 1.0f, Component.literal("forced aurora activity should be full"));

		helper.succeedWhen(() -> {
			if (wave.isAlive()) {
				furthestPhase[0] = Math.max(furthestPhase[0], wave.phase());
			}

			// Searches 160 blocks around the origin horizontally and 200 vertically; entities are
			// matched by storm id, so other storms' entities do not count.
			AABB area = new AABB(origin).inflate(160.0, 200.0, 160.0);
			List<TornadoEntity> vortices = level.getEntitiesOfClass(TornadoEntity.class, area);

			// The tornado entity must report rating 5 and not be a waterspout.
			boolean ef5 = vortices.stream().anyMatch(t -> t.stormId() == tornado.id && t.rating() == 5 && !t.isWaterspout());
			boolean waterspout = vortices.stream().anyMatch(t -> t.stormId() == spout.id && t.isWaterspout());
			boolean wall = !level.getEntitiesOfClass(HaboobEntity.class, area, h -> h.stormId() == haboob.id).isEmpty();

			if (!ef5 || !waterspout || !wall) {
				throw helper.assertionException(Component.literal("waiting for phenomena: ef5=" + ef5
						+ " waterspout=" + waterspout + " haboob=" + wall));
			}

			// the wave has reached at least phase 1 and has either died or
			// moved 8 blocks from where it started
			if (furthestPhase[0] < TsunamiEntity.APPROACH || wave.isAlive() && Math.abs(wave.getX() - startX) < 8.0) {
				throw helper.assertionException(Component.literal("tsunami still building, phase " + furthestPhase[0]));
			}

			// The whirl only has to be alive at the moment every other check passes.
			if (!whirl.isAlive()) {
				throw helper.assertionException(Component.literal("fire whirl died early"));
			}

			Front.LOGGER.info("Front gametest: EF5 tornado, waterspout, haboob wall, tsunami (phase {}), fire whirl and aurora all verified",
					furthestPhase[0]);

			// The whirl, the aurora and the storm records are cleared only once every check has passed.
			whirl.discard();
			AuroraState.force(level, 0);
			data.storms().remove(tornado);
			data.storms().remove(spout);
			data.storms().remove(haboob);
			data.storms().remove(parent);
		});
	}

	/**
	 * The live simulation: at least two steps have to complete, an added
	 * storm has to survive them and get its marker entity, and the player's
	 * cell has to be seeded.
	 */
	private static void liveSimulation(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		BlockPos origin = helper.absolutePos(BlockPos.ZERO);
		player.snapTo(origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 0, 0);

		AtmosphereManager.LevelAtmosphere state = AtmosphereManager.get(level);
		// The completed-step count is read before the storm is added, so the check below waits for
		// two new steps after this point.
		int startSteps = state.stepsCompleted();
		AtmosphereData data = state.data();
		StormRecord storm = new StormRecord(data.allocateId(), StormType.THUNDERSTORM,
				origin.getX(), origin.getZ(), 0.9f, StormType.THUNDERSTORM.baseLifetimeTicks() * 4,
				StormType.THUNDERSTORM.radiusCells() * data.cellSize());

		// As in the phenomena test, the storm starts a fifth into its lifetime with its intensity
		// taken from curve().
		storm.ageTicks = storm.lifetimeTicks / 5;
		storm.intensity = storm.curve();
		data.storms().add(storm);

		helper.succeedWhen(() -> {
			// The storm survival and the marker are checked only after two steps have completed.
			if (state.stepsCompleted() < startSteps + 2) {
				throw helper.assertionException(Component.literal("waiting for simulation steps, completed "
						+ state.stepsCompleted()));
			}

			// The search box reaches the storm radius plus 64 blocks horizontally and 400 blocks
			// vertically, matching the marker by storm id.
			AABB area = new AABB(origin).inflate(storm.radius + 64.0, 400.0, storm.radius + 64.0);
			List<StormCellMarkerEntity> markers = level.getEntitiesOfClass(StormCellMarkerEntity.class, area,
					m -> m.stormId() == storm.id);

			// The record must still be in the data after those steps; a null here means the
			// simulation dropped it.
			if (data.storm(storm.id) == null) {
				throw helper.assertionException(Component.literal("storm record was lost while a step was pending"));
			}

			if (markers.isEmpty()) {
				throw helper.assertionException(Component.literal("storm marker not spawned yet"));
			}

			// The player's cell has to exist by now; peekCell returning null means it was never
			// seeded.
			if (AtmosphereManager.peekCell(level, player.blockPosition()) == null) {
				throw helper.assertionException(Component.literal("player cell not seeded"));
			}

			// Runs the "front debug" command once all checks have passed; the storm record is left
			// in the data afterwards.
			level.getServer().getCommands().performPrefixedCommand(level.getServer().createCommandSourceStack(), "front debug");

			Front.LOGGER.info("Front gametest: {} steps applied, last step {} ms over {} active cells, {} fronts, {} storms",
					state.stepsCompleted() - startSteps, String.format(Locale.ROOT, "%.3f", state.lastStepMillis()),
					state.lastActiveCells(), data.fronts().size(), data.storms().size());
		});
	}
}
