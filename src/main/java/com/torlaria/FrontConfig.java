/*
 * Declares the mod's settings as two NeoForge ModConfigSpec trees: a common spec for the weather
 * simulation and its hazards, and a client spec for rendering and visibility. A static initializer
 * gives each inner holder class its own fresh builder. The holder's constructor defines every key,
 * grouped into named sections by push and pop, and only then is the spec built from that builder.
 * After class initialization, COMMON_SPEC and CLIENT_SPEC are the objects handed to the mod's
 * config registration. Other code reads individual settings through the typed value handles that
 * COMMON and CLIENT expose as public final fields.
 */
package com.torlaria;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Static-only holder: all state lives in the four static finals below, which are assigned exactly
 * once in the static block when the class first initializes.
 */
public final class FrontConfig {
    /**
     * Built from the same builder that the Common constructor filled, so it contains exactly the
     * keys Common defined and nothing from Client.
     */
    public static final ModConfigSpec COMMON_SPEC;
    /**
     * Handle holder paired with COMMON_SPEC; its fields read values out of that spec, not out of
     * CLIENT_SPEC.
     */
    public static final Common COMMON;
    /**
     * Separate spec so that client-only rendering keys live in their own tree and never mix with
     * the common simulation keys.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        // Order matters here: the holder constructor must finish defining its keys before build()
        // is called, because build() captures only what the builder holds at that moment.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        COMMON = new Common(builder);
        // Built only after Common's constructor has run, so every define call inside it is part of
        // this spec.
        COMMON_SPEC = builder.build();
        // A new builder rather than the common one, which keeps the client keys out of COMMON_SPEC
        // and gives the client spec its own section paths starting from the root.
        ModConfigSpec.Builder clientBuilder = new ModConfigSpec.Builder();
        CLIENT = new Client(clientBuilder);
        // Same define-then-build order as the common spec; CLIENT and CLIENT_SPEC are therefore
        // always consistent with each other.
        CLIENT_SPEC = clientBuilder.build();
    }

    /**
     * Private so the class is never instantiated; everything is reached through the static fields.
     */
    private FrontConfig() {}

    /**
     * Each field is a typed handle into COMMON_SPEC rather than a plain value. The section a key
     * lands in is decided by where the constructor defines it, not by the order of these field
     * declarations.
     */
    public static final class Common {
        public final ModConfigSpec.BooleanValue simulationEnabled;
        /**
         * Integer handle; the constructor bounds it to 16..256 blocks.
         */
        public final ModConfigSpec.IntValue cellSize;
        /**
         * Integer tick count between steps. Other per-step settings below, such as the storm
         * chances and the flood recede rate, are counted in these steps.
         */
        public final ModConfigSpec.IntValue simulationIntervalTicks;
        /**
         * Measured in cells, so the block distance depends on cellSize: at the defaults, 24 cells
         * times 64 blocks gives 1536 blocks around each player.
         */
        public final ModConfigSpec.IntValue activeCellRadius;
        /**
         * Double handle holding the step time limit that governs shrinking of the active radius.
         */
        public final ModConfigSpec.DoubleValue simulationBudgetMs;
        /**
         * Pairs with cellSeedBudgetMs: one caps the seeding count, the other caps the seeding
         * time.
         */
        public final ModConfigSpec.IntValue cellSeedsPerTick;
        public final ModConfigSpec.DoubleValue cellSeedBudgetMs;
        public final ModConfigSpec.BooleanValue overrideVanillaWeather;
        public final ModConfigSpec.DoubleValue airMassTemperatureThreshold;
        public final ModConfigSpec.DoubleValue airMassHumidityThreshold;
        public final ModConfigSpec.DoubleValue frontTemperatureThreshold;
        public final ModConfigSpec.IntValue maxFronts;

        public final ModConfigSpec.BooleanValue seasonsEnabled;
        public final ModConfigSpec.IntValue seasonLengthDays;

        public final ModConfigSpec.BooleanValue precipitationEnabled;
        public final ModConfigSpec.DoubleValue precipitationHumidityThreshold;
        public final ModConfigSpec.DoubleValue precipitationCloudThreshold;
        public final ModConfigSpec.DoubleValue precipitationPressureThreshold;
        public final ModConfigSpec.BooleanValue hailDamageEnabled;
        public final ModConfigSpec.BooleanValue freezingRainEnabled;
        public final ModConfigSpec.IntValue precipitationBlocksPerTick;

        public final ModConfigSpec.BooleanValue stormsEnabled;
        public final ModConfigSpec.IntValue maxStorms;
        public final ModConfigSpec.DoubleValue thunderstormChance;
        public final ModConfigSpec.DoubleValue supercellChance;
        public final ModConfigSpec.DoubleValue tornadoChance;
        public final ModConfigSpec.DoubleValue dustStormChance;
        public final ModConfigSpec.DoubleValue blizzardChance;
        public final ModConfigSpec.DoubleValue cycloneChance;
        public final ModConfigSpec.DoubleValue waterspoutChance;
        public final ModConfigSpec.DoubleValue haboobChance;
        public final ModConfigSpec.DoubleValue fireWhirlChance;
        public final ModConfigSpec.DoubleValue thunderstormCloudCover;
        public final ModConfigSpec.DoubleValue thunderstormHumidity;
        public final ModConfigSpec.DoubleValue thunderstormPressure;
        public final ModConfigSpec.DoubleValue supercellWindShear;
        public final ModConfigSpec.DoubleValue dustStormHumidity;
        public final ModConfigSpec.DoubleValue dustStormWindSpeed;
        public final ModConfigSpec.DoubleValue blizzardTemperature;
        public final ModConfigSpec.DoubleValue blizzardWindSpeed;
        public final ModConfigSpec.DoubleValue cycloneSeaTemperature;
        public final ModConfigSpec.DoubleValue tornadoRadius;
        public final ModConfigSpec.DoubleValue tornadoStrength;
        public final ModConfigSpec.DoubleValue tornadoLiftHardness;
        public final ModConfigSpec.BooleanValue stormBlockDamageEnabled;
        public final ModConfigSpec.DoubleValue typhoonWindStrength;

        public final ModConfigSpec.BooleanValue tsunamisEnabled;
        public final ModConfigSpec.DoubleValue tsunamiChancePerDay;
        public final ModConfigSpec.IntValue tsunamiMaxHeight;

        public final ModConfigSpec.BooleanValue auroraEnabled;
        public final ModConfigSpec.DoubleValue auroraChancePerNight;
        public final ModConfigSpec.BooleanValue meteorsEnabled;
        public final ModConfigSpec.DoubleValue meteorChancePerDay;
        public final ModConfigSpec.BooleanValue earthquakesEnabled;
        public final ModConfigSpec.DoubleValue earthquakeChancePerDay;
        /**
         * Declared among the aurora and meteor fields but defined inside the tsunamis section by
         * the constructor, so its key path is tsunamis.tsunamiBlocksPerTick.
         */
        public final ModConfigSpec.IntValue tsunamiBlocksPerTick;
        /**
         * Also defined in the tsunamis section despite its position in this list.
         */
        public final ModConfigSpec.IntValue tsunamiFloodHoldTicks;
        public final ModConfigSpec.DoubleValue meteorShowerChancePerNight;
        public final ModConfigSpec.DoubleValue earthquakeMaxMagnitude;
        public final ModConfigSpec.DoubleValue earthquakeTsunamiMagnitude;
        public final ModConfigSpec.IntValue meteorMaxCraterRadius;
        public final ModConfigSpec.IntValue meteorBlocksPerTick;
        public final ModConfigSpec.IntValue earthquakeBlocksPerTick;
        public final ModConfigSpec.BooleanValue wildfiresEnabled;
        public final ModConfigSpec.DoubleValue wildfireChance;
        public final ModConfigSpec.IntValue wildfireColumnsPerStep;
        public final ModConfigSpec.IntValue wildfireMaxFront;
        /**
         * Defined inside the meteors section, so its config path is meteors.jetpackFuelTicks.
         */
        public final ModConfigSpec.IntValue jetpackFuelTicks;
        public final ModConfigSpec.BooleanValue avalanchesEnabled;
        public final ModConfigSpec.IntValue avalancheBlocksPerTick;

        public final ModConfigSpec.BooleanValue volcanoesEnabled;
        public final ModConfigSpec.DoubleValue volcanoEruptionIntervalHours;
        public final ModConfigSpec.DoubleValue volcanoTriggerChance;
        public final ModConfigSpec.IntValue volcanoBuildBlocksPerTick;

        public final ModConfigSpec.BooleanValue lightningEnabled;
        public final ModConfigSpec.DoubleValue lightningStrikeRate;
        public final ModConfigSpec.BooleanValue lightningFireEnabled;
        public final ModConfigSpec.IntValue lightningRodRadius;
        public final ModConfigSpec.DoubleValue lightningDamageMultiplier;

        public final ModConfigSpec.BooleanValue floodingEnabled;
        public final ModConfigSpec.DoubleValue floodThreshold;
        public final ModConfigSpec.IntValue floodBlocksPerTick;
        public final ModConfigSpec.DoubleValue floodRecedeRate;

        public final ModConfigSpec.BooleanValue visibilityReductionEnabled;
        public final ModConfigSpec.BooleanValue cropWeatherEnabled;
        public final ModConfigSpec.BooleanValue exposureEnabled;
        public final ModConfigSpec.IntValue insulationMaxVolume;

        public final ModConfigSpec.IntValue forecastHours;
        public final ModConfigSpec.DoubleValue forecastNoiseFactor;
        public final ModConfigSpec.IntValue radarRadiusCells;
        public final ModConfigSpec.IntValue weatherStationScanRadius;

        public final ModConfigSpec.BooleanValue upperAirEnabled;
        public final ModConfigSpec.DoubleValue upperAirWindStrength;

        /**
         * Package-private so that only FrontConfig's static block creates the single instance.
         * Every field is assigned here with define for booleans and defineInRange for bounded
         * numbers, each call passing the default and then the minimum and maximum. Each of the
         * sixteen sections is opened with push and closed with pop before the next one opens.
         */
        Common(ModConfigSpec.Builder builder) {
            // Keys defined until the matching pop get paths under this section name, for example
            // simulation.cellSize.
            builder.push("simulation");
            this.simulationEnabled = builder.comment("Master switch for the atmospheric simulation.")
                    .define("simulationEnabled", true);
            this.cellSize = builder.comment("Horizontal size of one atmospheric cell in blocks. Changing this resets stored cells.")
                    .defineInRange("cellSize", 64, 16, 256);
            // With the standard 20 ticks per second, the default of 100 ticks means one step every
            // 5 seconds, and the range runs from 1 second to 2 minutes.
            this.simulationIntervalTicks = builder.comment("Ticks between simulation steps.")
                    .defineInRange("simulationIntervalTicks", 100, 20, 2400);
            this.activeCellRadius = builder.comment("Radius in cells around each online player that is simulated.")
                    .defineInRange("activeCellRadius", 24, 2, 64);
            // The D suffixes select the double overload of defineInRange, which returns a
            // DoubleValue. Int literals would pick the int overload, and the assignment to this
            // DoubleValue field would not compile; the same holds for every double setting below.
            this.simulationBudgetMs = builder.comment("If a simulation step takes longer than this many milliseconds, the active radius shrinks for the next step.")
                    .defineInRange("simulationBudgetMs", 8.0D, 0.5D, 1000.0D);
            // At the default, at most 48 cells are seeded in one tick, even if cellSeedBudgetMs
            // has time left.
            this.cellSeedsPerTick = builder.comment("Maximum number of new cells seeded from the world per server tick.")
                    .defineInRange("cellSeedsPerTick", 48, 1, 4096);
            // Works alongside cellSeedsPerTick: seeding is limited both by this time budget and by
            // that count, so whichever limit is reached first ends the tick's seeding.
            this.cellSeedBudgetMs = builder.comment("Server thread time in milliseconds that lazy cell seeding may use per tick; at least one cell is seeded per tick.")
                    .defineInRange("cellSeedBudgetMs", 2.0D, 0.1D, 50.0D);
            this.overrideVanillaWeather = builder.comment("Suppress vanilla rain and thunder and drive weather from cell data.")
                    .define("overrideVanillaWeather", true);
            // Both air-mass thresholds are inclusive ("at or above"), so a mass at exactly 12.0 C
            // counts as warm.
            this.airMassTemperatureThreshold = builder.comment("Temperature in C at or above which an air mass counts as warm.")
                    .defineInRange("airMassTemperatureThreshold", 12.0D, -40.0D, 50.0D);
            this.airMassHumidityThreshold = builder.comment("Humidity at or above which an air mass counts as moist.")
                    .defineInRange("airMassHumidityThreshold", 55.0D, 0.0D, 100.0D);
            // The lower bound of 0.5 keeps this difference strictly positive.
            this.frontTemperatureThreshold = builder.comment("Temperature difference in C between adjacent opposing air masses needed to create a front.")
                    .defineInRange("frontTemperatureThreshold", 8.0D, 0.5D, 60.0D);
            // The range allows 0, which sets the per-dimension cap on fronts to zero.
            this.maxFronts = builder.comment("Maximum number of simultaneous fronts per dimension.")
                    .defineInRange("maxFronts", 24, 0, 256);
            // Closes "simulation"; without this pop, the seasons keys would nest under
            // simulation.seasons.
            builder.pop();
            builder.push("seasons");
            this.seasonsEnabled = builder.comment("Enable the seasonal cycle.").define("seasonsEnabled", true);
            // The bounds run from 4 days up to 100000 days for one full cycle.
            this.seasonLengthDays = builder.comment("Length of a full four season year in in-game days.")
                    .defineInRange("seasonLengthDays", 120, 4, 100000);
            builder.pop();
            // The three thresholds in this section use different directions: humidity and cloud
            // cover must be above theirs, while pressure must be below its own.
            builder.push("precipitation");
            this.precipitationEnabled = builder.comment("Enable precipitation.").define("precipitationEnabled", true);
            this.precipitationHumidityThreshold = builder.comment("Humidity above which precipitation can start.")
                    .defineInRange("precipitationHumidityThreshold", 68.0D, 0.0D, 100.0D);
            this.precipitationCloudThreshold = builder.comment("Cloud cover above which precipitation can start.")
                    .defineInRange("precipitationCloudThreshold", 55.0D, 0.0D, 100.0D);
            // Bounded to 900..1100 hPa, the same range as thunderstormPressure.
            this.precipitationPressureThreshold = builder.comment("Pressure in hPa below which precipitation can start.")
                    .defineInRange("precipitationPressureThreshold", 1011.0D, 900.0D, 1100.0D);
            this.hailDamageEnabled = builder.comment("Hail damages crops, fragile glass and exposed entities.")
                    .define("hailDamageEnabled", true);
            this.freezingRainEnabled = builder.comment("Freezing rain places Frost Ice Layer blocks.")
                    .define("freezingRainEnabled", true);
            // The range allows 0, which gives a budget of zero blocks per tick.
            this.precipitationBlocksPerTick = builder.comment("Budget of surface blocks examined per tick for snow, ice and dust accumulation.")
                    .defineInRange("precipitationBlocksPerTick", 24, 0, 4096);
            builder.pop();
            builder.push("storms");
            this.stormsEnabled = builder.comment("Enable storm formation.").define("stormsEnabled", true);
            // 0 is in range and sets the simultaneous storm cap to zero.
            this.maxStorms = builder.comment("Maximum number of simultaneous storms per dimension.")
                    .defineInRange("maxStorms", 8, 0, 128);
            // This and the chances below are probabilities per simulation step, bounded to 0..1.
            // For example, a cell that stays qualified and is rolled once per step at 0.02 forms a
            // storm after about 50 steps on average, which is 5000 ticks at the default interval
            // of 100.
            this.thunderstormChance = builder.comment("Chance per simulation step that a qualifying cell forms a thunderstorm.")
                    .defineInRange("thunderstormChance", 0.02D, 0.0D, 1.0D);
            this.supercellChance = builder.comment("Chance per step that a qualifying sheared cell forms a supercell.")
                    .defineInRange("supercellChance", 0.01D, 0.0D, 1.0D);
            // Applies only to mature supercells, so the odds of a tornado stack on top of
            // supercellChance.
            this.tornadoChance = builder.comment("Chance per step that a mature supercell spawns a tornado.")
                    .defineInRange("tornadoChance", 0.03D, 0.0D, 1.0D);
            this.dustStormChance = builder.comment("Chance per step that a qualifying arid cell forms a dust storm.")
                    .defineInRange("dustStormChance", 0.01D, 0.0D, 1.0D);
            this.blizzardChance = builder.comment("Chance per step that a qualifying snowing cell forms a blizzard.")
                    .defineInRange("blizzardChance", 0.02D, 0.0D, 1.0D);
            this.cycloneChance = builder.comment("Chance per step that a qualifying ocean cell forms a cyclone.")
                    .defineInRange("cycloneChance", 0.004D, 0.0D, 1.0D);
            this.waterspoutChance = builder.comment("Chance per step that a strong storm over open water drops a waterspout.")
                    .defineInRange("waterspoutChance", 0.03D, 0.0D, 1.0D);
            this.haboobChance = builder.comment("Chance per step that a dry cell with a sharp pressure fall and strong wind forms a haboob.")
                    .defineInRange("haboobChance", 0.01D, 0.0D, 1.0D);
            // Unlike its neighbours, this chance is rolled per lightning fire in a qualifying
            // cell, not per simulation step.
            this.fireWhirlChance = builder.comment("Chance that a lightning fire in a hot, dry and windy cell spins up a fire whirl.")
                    .defineInRange("fireWhirlChance", 0.15D, 0.0D, 1.0D);
            // Cloud cover, humidity and pressure give three separate thresholds for thunderstorm
            // formation.
            this.thunderstormCloudCover = builder.comment("Cloud cover above which thunderstorms can form.")
                    .defineInRange("thunderstormCloudCover", 70.0D, 0.0D, 100.0D);
            this.thunderstormHumidity = builder.comment("Humidity above which thunderstorms can form.")
                    .defineInRange("thunderstormHumidity", 65.0D, 0.0D, 100.0D);
            this.thunderstormPressure = builder.comment("Pressure below which thunderstorms can form.")
                    .defineInRange("thunderstormPressure", 1000.0D, 900.0D, 1100.0D);
            // The shear is measured between adjacent cells, so it depends on the wind values of
            // neighbouring cells.
            this.supercellWindShear = builder.comment("Wind shear in m/s between adjacent cells needed for a supercell.")
                    .defineInRange("supercellWindShear", 6.0D, 0.0D, 100.0D);
            this.dustStormHumidity = builder.comment("Humidity below which dust storms can form.")
                    .defineInRange("dustStormHumidity", 15.0D, 0.0D, 100.0D);
            this.dustStormWindSpeed = builder.comment("Wind speed in m/s above which dust storms can form.")
                    .defineInRange("dustStormWindSpeed", 7.0D, 0.0D, 100.0D);
            // The range reaches up to 20 C, so this threshold can be set above freezing.
            this.blizzardTemperature = builder.comment("Temperature in C below which blizzards can form.")
                    .defineInRange("blizzardTemperature", -5.0D, -80.0D, 20.0D);
            this.blizzardWindSpeed = builder.comment("Wind speed in m/s above which blizzards can form.")
                    .defineInRange("blizzardWindSpeed", 7.0D, 0.0D, 100.0D);
            this.cycloneSeaTemperature = builder.comment("Surface temperature in C above which ocean cells can spin up a cyclone.")
                    .defineInRange("cycloneSeaTemperature", 20.0D, -20.0D, 60.0D);
            this.tornadoRadius = builder.comment("Tornado damage radius in blocks.")
                    .defineInRange("tornadoRadius", 6.0D, 1.0D, 64.0D);
            this.tornadoStrength = builder.comment("Tornado strength multiplier for lift and damage.")
                    .defineInRange("tornadoStrength", 1.0D, 0.0D, 10.0D);
            // The comparison in the description is strict: at the default of 1.0, a block with a
            // destroy time of exactly 1.0 is not lifted.
            this.tornadoLiftHardness = builder.comment("Blocks with a destroy time below this value can be lifted by a tornado.")
                    .defineInRange("tornadoLiftHardness", 1.0D, 0.0D, 50.0D);
            // Also named by the meteor and earthquake descriptions as the switch for their crater
            // and fissure block changes.
            this.stormBlockDamageEnabled = builder.comment("Allow storms to modify or destroy blocks. Visual effects remain when disabled.")
                    .define("stormBlockDamageEnabled", true);
            // Bounded to 0..5; at the bottom of the range, 0, the push is disabled.
            this.typhoonWindStrength = builder.comment("Multiplier on how hard typhoon winds push players and mobs caught in the open. 0 disables the push.")
                    .defineInRange("typhoonWindStrength", 1.0D, 0.0D, 5.0D);
            builder.pop();
            builder.push("tsunamis");
            this.tsunamisEnabled = builder.comment("Allow undersea earthquakes to send tsunamis toward coasts near players.")
                    .define("tsunamisEnabled", true);
            // The chance is per player near a coast, so two players on different coasts each get
            // their own roll per day.
            this.tsunamiChancePerDay = builder.comment("Chance per in-game day, per player standing near a coast, that a tsunami forms offshore.")
                    .defineInRange("tsunamiChancePerDay", 0.02D, 0.0D, 1.0D);
            this.tsunamiMaxHeight = builder.comment("Largest wave height in blocks above sea level for naturally formed tsunamis.")
                    .defineInRange("tsunamiMaxHeight", 12, 2, 48);
            // Caps tsunami water changes per tick; the range allows 0.
            this.tsunamiBlocksPerTick = builder.comment("Maximum water blocks a tsunami places or removes per tick.")
                    .defineInRange("tsunamiBlocksPerTick", 384, 0, 65536);
            // At 20 ticks per second the default holds water for 30 seconds; the maximum of 24000
            // ticks is one in-game day.
            this.tsunamiFloodHoldTicks = builder.comment("Ticks tsunami water stays inland before draining back.")
                    .defineInRange("tsunamiFloodHoldTicks", 600, 0, 24000);
            builder.pop();
            builder.push("aurora");
            this.auroraEnabled = builder.comment("Enable auroras on clear nights in cold regions.")
                    .define("auroraEnabled", true);
            // Rolled per night, separately from auroraEnabled, which switches the feature on or
            // off as a whole.
            this.auroraChancePerNight = builder.comment("Chance that a given night has geomagnetic activity strong enough for auroras.")
                    .defineInRange("auroraChancePerNight", 0.35D, 0.0D, 1.0D);
            builder.pop();
            // Besides the meteor keys, this section also holds jetpackFuelTicks.
            builder.push("meteors");
            this.meteorsEnabled = builder.comment("Allow meteors to fall near players. They carve craters when storm block damage is enabled.")
                    .define("meteorsEnabled", true);
            // During a meteor shower the four-times factor lifts the default of 0.1 to 0.4 per
            // player per day.
            this.meteorChancePerDay = builder.comment("Chance per in-game day, per player, that a meteor strikes somewhere near them. Four times higher during a meteor shower.")
                    .defineInRange("meteorChancePerDay", 0.1D, 0.0D, 1.0D);
            this.meteorShowerChancePerNight = builder.comment("Chance that a night brings a meteor shower of shooting stars.")
                    .defineInRange("meteorShowerChancePerNight", 0.2D, 0.0D, 1.0D);
            this.meteorMaxCraterRadius = builder.comment("Largest crater radius in blocks for naturally falling meteors.")
                    .defineInRange("meteorMaxCraterRadius", 11, 2, 24);
            // Unlike most other per-tick budgets here, the floor is 64 rather than 0, so crater
            // carving cannot be limited to zero blocks per tick.
            this.meteorBlocksPerTick = builder.comment("Maximum blocks changed per tick while a crater is carved.")
                    .defineInRange("meteorBlocksPerTick", 1200, 64, 65536);
            // The default of 1200 ticks is 60 seconds of thrust, and the maximum of 72000 ticks is
            // one hour.
            this.jetpackFuelTicks = builder.comment("Ticks of thrust a fully charged meteoric jetpack holds.")
                    .defineInRange("jetpackFuelTicks", 1200, 20, 72000);
            builder.pop();
            builder.push("earthquakes");
            this.earthquakesEnabled = builder.comment("Allow earthquakes near players. They open fissures and shake loose rock when storm block damage is enabled.")
                    .define("earthquakesEnabled", true);
            this.earthquakeChancePerDay = builder.comment("Chance per in-game day, per player, of an earthquake somewhere nearby. Most are small.")
                    .defineInRange("earthquakeChancePerDay", 0.08D, 0.0D, 1.0D);
            // Bounded to 3.0..9.5.
            this.earthquakeMaxMagnitude = builder.comment("Largest magnitude a natural earthquake can reach.")
                    .defineInRange("earthquakeMaxMagnitude", 8.5D, 3.0D, 9.5D);
            // The range reaches 10.0, above the 9.5 ceiling of earthquakeMaxMagnitude, so the
            // tsunami cutoff can be configured higher than any natural quake can reach.
            this.earthquakeTsunamiMagnitude = builder.comment("Undersea earthquakes at or above this magnitude send a tsunami toward the nearest player's coast.")
                    .defineInRange("earthquakeTsunamiMagnitude", 7.5D, 3.0D, 10.0D);
            // Scaled by quake strength according to its description; the range allows 0.
            this.earthquakeBlocksPerTick = builder.comment("Maximum blocks an earthquake changes or shakes loose per tick at full strength.")
                    .defineInRange("earthquakeBlocksPerTick", 160, 0, 4096);
            builder.pop();
            builder.push("wildfires");
            this.wildfiresEnabled = builder.comment("Allow fires started by lightning, meteors or lava in hot, dry weather to grow into spreading wildfires.")
                    .define("wildfiresEnabled", true);
            this.wildfireChance = builder.comment("Chance that such a fire, in dry enough conditions, becomes a wildfire. Drier, hotter air raises it further.")
                    .defineInRange("wildfireChance", 0.3D, 0.0D, 1.0D);
            // Works with wildfireMaxFront: at the defaults, a full front of 900 columns advanced
            // 400 at a time needs three spread steps to be processed.
            this.wildfireColumnsPerStep = builder.comment("Most burning columns a wildfire advances in one spread step; a larger front waits its turn.")
                    .defineInRange("wildfireColumnsPerStep", 400, 16, 20000);
            // The floor of 16 matches the floor of wildfireColumnsPerStep.
            this.wildfireMaxFront = builder.comment("Largest number of columns a wildfire front may hold at once.")
                    .defineInRange("wildfireMaxFront", 900, 16, 50000);
            builder.pop();
            builder.push("avalanches");
            this.avalanchesEnabled = builder.comment("Allow avalanches on steep snowy slopes, set off by earthquakes, blasts and heavy snow.")
                    .define("avalanchesEnabled", true);
            // The floor is 16 blocks per tick, so avalanches cannot be limited to zero here; only
            // avalanchesEnabled turns them off.
            this.avalancheBlocksPerTick = builder.comment("Most blocks an avalanche strips or deposits per tick.")
                    .defineInRange("avalancheBlocksPerTick", 250, 16, 20000);
            builder.pop();
            builder.push("volcanoes");
            this.volcanoesEnabled = builder.comment("Enable volcano eruptions. Generated volcanoes still appear in the world when disabled.")
                    .define("volcanoesEnabled", true);
            // With the stated +-30% variation, the default of 50 hours gives intervals of roughly
            // 35 to 65 hours.
            this.volcanoEruptionIntervalHours = builder.comment("Real hours of play near a volcano, on average, between its eruptions (varies by +-30%).")
                    .defineInRange("volcanoEruptionIntervalHours", 50.0D, 0.01D, 10000.0D);
            this.volcanoTriggerChance = builder.comment("Chance that something falling into a volcano's lava lake sets off an eruption.")
                    .defineInRange("volcanoTriggerChance", 0.1D, 0.0D, 1.0D);
            // Only governs the build command's placement rate, not natural eruptions.
            this.volcanoBuildBlocksPerTick = builder.comment("Blocks placed per tick while /front volcano build raises a volcano.")
                    .defineInRange("volcanoBuildBlocksPerTick", 2500, 256, 200000);
            builder.pop();
            builder.push("lightning");
            this.lightningEnabled = builder.comment("Enable storm lightning.").define("lightningEnabled", true);
            // The default of 4 strikes per minute averages one strike about every 15 seconds, or
            // 300 ticks, for each qualifying storm.
            this.lightningStrikeRate = builder.comment("Average strikes per minute for each thunderstorm or supercell.")
                    .defineInRange("lightningStrikeRate", 4.0D, 0.0D, 600.0D);
            this.lightningFireEnabled = builder.comment("Lightning strikes can start fires.")
                    .define("lightningFireEnabled", true);
            // Integer radius in blocks, bounded to 1..256.
            this.lightningRodRadius = builder.comment("Radius in blocks within which a Lightning Rod Mast intercepts strikes.")
                    .defineInRange("lightningRodRadius", 32, 1, 256);
            // 0 is in range and scales direct strike damage to zero.
            this.lightningDamageMultiplier = builder.comment("Multiplier on direct strike damage.")
                    .defineInRange("lightningDamageMultiplier", 1.0D, 0.0D, 100.0D);
            builder.pop();
            builder.push("flooding");
            this.floodingEnabled = builder.comment("Enable rainfall flooding.").define("floodingEnabled", true);
            // The floor of 1.0 keeps the threshold positive.
            this.floodThreshold = builder.comment("Accumulated rainfall in a cell above which the flood level starts rising.")
                    .defineInRange("floodThreshold", 40.0D, 1.0D, 10000.0D);
            // Shared budget for both placing and removing flood blocks each tick.
            this.floodBlocksPerTick = builder.comment("Maximum flood blocks placed or removed per tick.")
                    .defineInRange("floodBlocksPerTick", 256, 0, 65536);
            // At the default of 0.05 blocks per step, one block of flood level drains in 20 steps,
            // which is 2000 ticks at the default interval of 100.
            this.floodRecedeRate = builder.comment("Blocks of flood level lost per simulation step once rain stops.")
                    .defineInRange("floodRecedeRate", 0.05D, 0.0D, 10.0D);
            builder.pop();
            builder.push("environment");
            this.visibilityReductionEnabled = builder.comment("Storms reduce client visibility and fog distance.")
                    .define("visibilityReductionEnabled", true);
            this.cropWeatherEnabled = builder.comment("Crops grow according to their temperature and humidity bands.")
                    .define("cropWeatherEnabled", true);
            this.exposureEnabled = builder.comment("Extreme cold and hail affect exposed players, reduced by insulated clothing.")
                    .define("exposureEnabled", true);
            // The default of 512 equals an 8 by 8 by 8 room.
            this.insulationMaxVolume = builder.comment("Largest room volume in blocks that the Insulated Panel room check will flood fill.")
                    .defineInRange("insulationMaxVolume", 512, 8, 32768);
            builder.pop();
            builder.push("instruments");
            this.forecastHours = builder.comment("Hours covered by a weather station forecast.")
                    .defineInRange("forecastHours", 24, 1, 72);
            // Bounded to 0..10; a factor of 0 scales the zero-confidence forecast error to zero.
            this.forecastNoiseFactor = builder.comment("Scale of forecast error at zero confidence.")
                    .defineInRange("forecastNoiseFactor", 1.0D, 0.0D, 10.0D);
            // Counted in cells, so block coverage follows cellSize: 12 cells at the default 64
            // blocks each reach 768 blocks.
            this.radarRadiusCells = builder.comment("Radar console range in cells.")
                    .defineInRange("radarRadiusCells", 12, 2, 32);
            this.weatherStationScanRadius = builder.comment("Radius in blocks the Weather Station Core scans for instruments.")
                    .defineInRange("weatherStationScanRadius", 8, 1, 32);
            builder.pop();
            // The section name uses an underscore, so keys here have paths such as
            // upper_air.upperAirEnabled.
            builder.push("upper_air");
            this.upperAirEnabled = builder.comment("Allow travel to the upper air dimension.")
                    .define("upperAirEnabled", true);
            // Applied per tick, so the default of 0.04 adds up to 0.8 blocks of motion per second
            // at 20 ticks per second.
            this.upperAirWindStrength = builder.comment("Horizontal motion added to entities per tick in the upper air.")
                    .defineInRange("upperAirWindStrength", 0.04D, 0.0D, 1.0D);
            // Last of the sixteen pops, which leaves the builder back at the root before
            // COMMON_SPEC is built.
            builder.pop();
        }
    }

    /**
     * Holder for the client-only keys, built on its own builder into CLIENT_SPEC and covering
     * three sections: clouds, visibility and effects.
     */
    public static final class Client {
        public final ModConfigSpec.BooleanValue cloudLayersEnabled;
        public final ModConfigSpec.IntValue lowCloudAltitude;
        public final ModConfigSpec.IntValue midCloudAltitude;
        public final ModConfigSpec.IntValue highCloudAltitude;
        public final ModConfigSpec.DoubleValue cloudRebuildThreshold;
        public final ModConfigSpec.IntValue cloudQuadBudget;

        public final ModConfigSpec.DoubleValue thunderstormVisibility;
        public final ModConfigSpec.DoubleValue supercellVisibility;
        public final ModConfigSpec.DoubleValue tornadoVisibility;
        public final ModConfigSpec.DoubleValue dustStormVisibility;
        public final ModConfigSpec.DoubleValue blizzardVisibility;
        public final ModConfigSpec.DoubleValue cycloneVisibility;
        public final ModConfigSpec.DoubleValue haboobVisibility;

        public final ModConfigSpec.BooleanValue auroraRendering;
        public final ModConfigSpec.BooleanValue stormSkyRendering;
        public final ModConfigSpec.IntValue stormSkyDetail;
        public final ModConfigSpec.DoubleValue cameraShake;
        public final ModConfigSpec.DoubleValue phenomenonDetail;
        public final ModConfigSpec.BooleanValue meteorShowerRendering;
        public final ModConfigSpec.BooleanValue impactFlash;

        /**
         * Package-private like Common's constructor. It follows the same pattern of section push,
         * define calls and pop, three times over.
         */
        Client(ModConfigSpec.Builder builder) {
            builder.push("clouds");
            this.cloudLayersEnabled = builder.comment("Render the three simulated cloud layers in place of vanilla clouds.")
                    .define("cloudLayersEnabled", true);
            // Each altitude is range-checked on its own, from -64 to 1024, so nothing in this spec
            // keeps the low layer below the mid layer or the mid layer below the high layer.
            this.lowCloudAltitude = builder.comment("Altitude of the low cloud layer.")
                    .defineInRange("lowCloudAltitude", 150, -64, 1024);
            this.midCloudAltitude = builder.comment("Altitude of the middle cloud layer.")
                    .defineInRange("midCloudAltitude", 200, -64, 1024);
            this.highCloudAltitude = builder.comment("Altitude of the high cloud layer.")
                    .defineInRange("highCloudAltitude", 260, -64, 1024);
            // The threshold is measured in the same units as cover; for example, at 5.0 a change
            // from 40 to 44 stays below it.
            this.cloudRebuildThreshold = builder.comment("Change in cloud cover needed before cloud geometry is rebuilt.")
                    .defineInRange("cloudRebuildThreshold", 5.0D, 0.1D, 100.0D);
            // Bounded to 16..20000 puffs per rebuild.
            this.cloudQuadBudget = builder.comment("Maximum cloud puffs generated per rebuild.")
                    .defineInRange("cloudQuadBudget", 1200, 16, 20000);
            builder.pop();
            builder.push("visibility");
            // Each visibility value is the share of fog distance removed, capped at 0.95. For
            // example, 0.35 applied to a fog distance of 200 blocks leaves 130 blocks.
            this.thunderstormVisibility = builder.comment("Fraction of fog distance removed inside a thunderstorm.")
                    .defineInRange("thunderstormVisibility", 0.35D, 0.0D, 0.95D);
            this.supercellVisibility = builder.comment("Fraction of fog distance removed inside a supercell.")
                    .defineInRange("supercellVisibility", 0.5D, 0.0D, 0.95D);
            this.tornadoVisibility = builder.comment("Fraction of fog distance removed near a tornado.")
                    .defineInRange("tornadoVisibility", 0.6D, 0.0D, 0.95D);
            this.dustStormVisibility = builder.comment("Fraction of fog distance removed inside a dust storm.")
                    .defineInRange("dustStormVisibility", 0.8D, 0.0D, 0.95D);
            this.blizzardVisibility = builder.comment("Fraction of fog distance removed inside a blizzard.")
                    .defineInRange("blizzardVisibility", 0.85D, 0.0D, 0.95D);
            this.cycloneVisibility = builder.comment("Fraction of fog distance removed inside a cyclone.")
                    .defineInRange("cycloneVisibility", 0.6D, 0.0D, 0.95D);
            // The default of 0.93 sits just under the shared 0.95 cap, making the haboob the
            // densest of these phenomena out of the box.
            this.haboobVisibility = builder.comment("Fraction of fog distance removed inside a haboob.")
                    .defineInRange("haboobVisibility", 0.93D, 0.0D, 0.95D);
            builder.pop();
            builder.push("effects");
            this.auroraRendering = builder.comment("Draw aurora curtains in the night sky.")
                    .define("auroraRendering", true);
            this.stormSkyRendering = builder.comment("Draw storm cloud structure: dark bases, wall clouds, shelf clouds, mammatus and in-cloud flashes.")
                    .define("stormSkyRendering", true);
            // Bounded to 8..256 segments.
            this.stormSkyDetail = builder.comment("Segments used for storm cloud geometry. Higher looks smoother and costs more.")
                    .defineInRange("stormSkyDetail", 48, 8, 256);
            // Bounded to 0..3; values above 1 make the shake stronger than the default.
            this.cameraShake = builder.comment("Strength of camera shake near tornadoes, tsunamis and close lightning. 0 disables it.")
                    .defineInRange("cameraShake", 1.0D, 0.0D, 3.0D);
            // The floor of 0.25 keeps some geometry even at the lowest setting.
            this.phenomenonDetail = builder.comment("Geometry detail multiplier for tornadoes, waves, dust walls and fire whirls.")
                    .defineInRange("phenomenonDetail", 1.0D, 0.25D, 3.0D);
            this.meteorShowerRendering = builder.comment("Draw shooting stars during meteor showers.")
                    .define("meteorShowerRendering", true);
            this.impactFlash = builder.comment("Flash the screen white when a meteor strikes nearby.")
                    .define("impactFlash", true);
            // Closes "effects", the last of the client's three sections, before CLIENT_SPEC is
            // built in the static block.
            builder.pop();
        }
    }
}
