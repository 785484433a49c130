/*
 * Builds the mod's English (en_us) language file during data generation. addTranslations runs
 * fixed groups of key and text pairs for blocks, items, entities, enum values, chat messages,
 * screens and advancements, then walks the common and client config specs to derive config-screen
 * labels. Some text is computed rather than written out: sound subtitles, most enum names and
 * every config label go through titleCase or humanize. Plain add is used where the key is written
 * once here, while the config walk goes through addIfAbsent and the shared added set so that keys
 * repeated across sections or specs are written only once.
 */
package com.torlaria.data;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AirMass;
import com.torlaria.atmosphere.FrontType;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.atmosphere.Season;
import com.torlaria.atmosphere.StormType;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontItems;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAdvancements;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.data.LanguageProvider;

/**
 * English strings for the mod's translation keys.
 */
public class FrontLanguageProvider extends LanguageProvider {

    public FrontLanguageProvider(PackOutput output) {
        // The mod id sets the asset namespace the generated en_us file is written under. It has to
        // match the "torlaria" prefixes used in the keys.
        super(output, "torlaria", "en_us");
    }

    @Override
    protected void addTranslations() {
        // The groups write different keys, so their order only matters for the two config calls at
        // the end. Those share the added set, so where both specs produce the same key, the common
        // spec's text is the one kept because it is walked first.
        blocks();
        items();
        entities();
        enums();
        messages();
        screens();
        advancements();
        config("torlaria.common.toml", "Common", FrontConfig.COMMON_SPEC);
        config("torlaria.client.toml", "Client", FrontConfig.CLIENT_SPEC);
    }

    private void blocks() {
        // addBlock takes each key from the block itself, so every block here must be registered
        // when data generation runs. addItem and addEntityType below rely on the same thing.
        addBlock(FrontBlocks.WEATHER_STATION_CORE, "Weather Station Core");
        addBlock(FrontBlocks.BAROMETER_BLOCK, "Barometer");
        addBlock(FrontBlocks.HYGROMETER_BLOCK, "Hygrometer");
        addBlock(FrontBlocks.THERMOMETER_BLOCK, "Thermometer");
        addBlock(FrontBlocks.WIND_VANE, "Wind Vane");
        addBlock(FrontBlocks.RAIN_GAUGE, "Rain Gauge");
        addBlock(FrontBlocks.RADAR_DISH, "Radar Dish");
        addBlock(FrontBlocks.RADAR_CONSOLE, "Radar Console");
        addBlock(FrontBlocks.LIGHTNING_ROD_MAST, "Lightning Rod Mast");
        addBlock(FrontBlocks.STORM_SHUTTER, "Storm Shutter");
        addBlock(FrontBlocks.REINFORCED_GLASS, "Reinforced Glass");
        addBlock(FrontBlocks.INSULATED_PANEL, "Insulated Panel");
        addBlock(FrontBlocks.FROST_ICE_LAYER, "Frost Ice Layer");
        addBlock(FrontBlocks.DUST_LAYER, "Dust Layer");
        addBlock(FrontBlocks.CLOUD_STONE, "Cloud Stone");
        addBlock(FrontBlocks.RIME_BLOCK, "Rime Block");
        addBlock(FrontBlocks.CHARGED_CRYSTAL_BLOCK, "Charged Crystal Block");
        addBlock(FrontBlocks.UPPER_AIR_PORTAL_FRAME, "Upper Air Portal Frame");
        addBlock(FrontBlocks.METEORITE, "Meteorite");
    }

    private void items() {
        addItem(FrontItems.HANDHELD_BAROMETER, "Handheld Barometer");
        addItem(FrontItems.HANDHELD_HYGROMETER, "Handheld Hygrometer");
        addItem(FrontItems.HANDHELD_THERMOMETER, "Handheld Thermometer");
        addItem(FrontItems.POCKET_ANEMOMETER, "Pocket Anemometer");
        addItem(FrontItems.FORECAST_SLIP, "Forecast Slip");
        addItem(FrontItems.RADAR_MAP, "Radar Map");
        addItem(FrontItems.SOUNDING_DATA, "Sounding Data");
        addItem(FrontItems.STORM_GLASS, "Storm Glass");
        addItem(FrontItems.RAIN_CLOAK, "Rain Cloak");
        addItem(FrontItems.INSULATED_COAT, "Insulated Coat");
        addItem(FrontItems.INSULATED_LEGGINGS, "Insulated Leggings");
        addItem(FrontItems.INSULATED_BOOTS, "Insulated Boots");
        addItem(FrontItems.INSULATED_HOOD, "Insulated Hood");
        addItem(FrontItems.ICE_CORE_SAMPLE, "Ice Core Sample");
        addItem(FrontItems.CHARGED_CRYSTAL, "Charged Crystal");
        addItem(FrontItems.RIME_DUST, "Rime Dust");
        addItem(FrontItems.UPPER_AIR_KEY, "Upper Air Key");
        addItem(FrontItems.COPPER_WIRE_COIL, "Copper Wire Coil");
        addItem(FrontItems.RAW_METEORIC_IRON, "Raw Meteoric Iron");
        addItem(FrontItems.METEORIC_IRON_INGOT, "Meteoric Iron Ingot");
        addItem(FrontItems.METEORIC_JETPACK, "Meteoric Jetpack");
    }

    private void entities() {
        addEntityType(FrontEntities.TORNADO, "Tornado");
        addEntityType(FrontEntities.DUST_DEVIL, "Dust Devil");
        addEntityType(FrontEntities.HAIL_CLUSTER, "Hail Cluster");
        addEntityType(FrontEntities.WIND_DEBRIS, "Wind Debris");
        addEntityType(FrontEntities.RADAR_DRONE, "Radar Drone");
        addEntityType(FrontEntities.STORM_CELL_MARKER, "Storm Cell");
        addEntityType(FrontEntities.FLOOD_SURGE, "Flood Surge");
        addEntityType(FrontEntities.RAIN_CURTAIN, "Rain Curtain");
        addEntityType(FrontEntities.TSUNAMI, "Tsunami");
        addEntityType(FrontEntities.HABOOB, "Haboob");
        addEntityType(FrontEntities.FIRE_WHIRL, "Fire Whirl");
        addEntityType(FrontEntities.METEOR, "Meteor");
        addEntityType(FrontEntities.LAVA_BOMB, "Lava Bomb");
        addEntityType(FrontEntities.AVALANCHE, "Avalanche");
        addDimension(FrontDimensions.UPPER_AIR_LEVEL, "Upper Air");
        addBiome(FrontDimensions.UPPER_AIR_EXPANSE, "Upper Air Expanse");
        addBiome(FrontDimensions.RIME_FIELDS, "Rime Fields");

        // Each damage type has a plain message with the victim as %1$s and a ".player" variant
        // that also names the other party as %2$s. Where a call sits in this list does not change
        // which key gets which text, so the meteor pair being split is harmless.
        add("death.attack.torlaria.hail", "%1$s was pelted by hail");
        add("death.attack.torlaria.hail.player", "%1$s was pelted by hail while fighting %2$s");
        add("death.attack.torlaria.tornado", "%1$s was caught in a tornado");
        add("death.attack.torlaria.tornado.player", "%1$s was caught in a tornado while fighting %2$s");
        add("death.attack.torlaria.wind_debris", "%1$s was struck by wind blown debris");
        add("death.attack.torlaria.wind_debris.player", "%1$s was struck by wind blown debris while fighting %2$s");
        add("death.attack.torlaria.frostbite", "%1$s succumbed to the cold");
        add("death.attack.torlaria.frostbite.player", "%1$s succumbed to the cold while fighting %2$s");
        add("death.attack.torlaria.storm_lightning", "%1$s was struck by lightning");
        add("death.attack.torlaria.storm_lightning.player", "%1$s was struck by lightning while fighting %2$s");
        add("death.attack.torlaria.tsunami", "%1$s was swept away by a tsunami");
        add("death.attack.torlaria.tsunami.player", "%1$s was swept away by a tsunami while fighting %2$s");
        add("death.attack.torlaria.fire_whirl", "%1$s was caught in a fire whirl");
        add("death.attack.torlaria.fire_whirl.player", "%1$s was caught in a fire whirl while fighting %2$s");
        add("death.attack.torlaria.meteor", "%1$s was flattened by a meteor");
        add("death.attack.torlaria.avalanche", "%1$s was swept away by an avalanche");
        add("death.attack.torlaria.avalanche.player", "%1$s was swept away by an avalanche while fighting %2$s");
        add("death.attack.torlaria.lava_bomb", "%1$s was struck by a lava bomb");
        add("death.attack.torlaria.lava_bomb.player", "%1$s was struck by a lava bomb while fighting %2$s");
        add("death.attack.torlaria.meteor.player", "%1$s was flattened by a meteor while fighting %2$s");

        // Subtitle text for every registered sound, named after its id path.
        FrontSounds.all().forEach(sound -> {
            // Only the id path is used, so the subtitle key is "subtitles.torlaria.<path>"
            // whatever the id's namespace. A path of "tornado.roar" is shown as "Tornado Roar".
            String path = sound.getId().getPath();
            add("subtitles.torlaria." + path, titleCase(path));
        });
    }

    private void enums() {
        for (AirMass mass : AirMass.values()) {
            // A switch expression over an enum with no default must name every constant or the
            // class fails to compile, so adding an AirMass value forces a matching string here.
            add(mass.translationKey(), switch (mass) {
                case WARM_MOIST -> "Warm moist air";
                case WARM_DRY -> "Warm dry air";
                case COLD_MOIST -> "Cold moist air";
                case COLD_DRY -> "Cold dry air";
            });
        }
        for (FrontType front : FrontType.values()) {
            // The constant name is lowercased before titleCase, because titleCase only raises the
            // first letter of each word and keeps the rest as given. A constant named WARM would
            // give "Warm front".
            add(front.translationKey(), titleCase(front.name().toLowerCase(Locale.ROOT)) + " front");
        }
        for (PrecipType precip : PrecipType.values()) {
            // NONE is the one precipitation value whose text does not come from its name. Every
            // other value is title-cased from its constant name.
            add(precip.translationKey(), precip == PrecipType.NONE
                    ? "Dry" : titleCase(precip.name().toLowerCase(Locale.ROOT)));
        }
        for (StormType storm : StormType.values()) {
            // CYCLONE is shown as "Typhoon" rather than its own name, matching the typhoon
            // messages below. Every other storm type is title-cased from its constant name.
            add(storm.translationKey(), storm == StormType.CYCLONE
                    ? "Typhoon" : titleCase(storm.name().toLowerCase(Locale.ROOT)));
        }
        for (Season season : Season.values()) {
            add(season.translationKey(), titleCase(season.name().toLowerCase(Locale.ROOT)));
        }
        // Each row pairs the key suffix with its display text. "ne" produces the key
        // "torlaria.compass.ne" shown as "NE".
        for (String[] dir : COMPASS) {
            add("torlaria.compass." + dir[0], dir[1]);
        }
        // Each unit wraps an already formatted number in %s. In "%s%%" the doubled percent is the
        // format escape for a literal sign, so 40 is shown as "40%".
        add("torlaria.unit.hpa", "%s hPa");
        add("torlaria.unit.percent", "%s%%");
        add("torlaria.unit.celsius", "%s °C");
        add("torlaria.unit.ms", "%s m/s");
        add("torlaria.unit.mm", "%s mm");
    }

    private void messages() {
        add("torlaria.tab", "Earth Breaker Apocalypse");

        // Instrument readouts
        add("torlaria.readout.barometer", "Pressure %s");
        add("torlaria.readout.hygrometer", "Humidity %s");
        add("torlaria.readout.thermometer", "Temperature %s");
        add("torlaria.readout.wind_vane", "Wind %s");
        add("torlaria.readout.rain_gauge", "Rainfall %s");
        add("torlaria.readout.heading", "toward %s");
        add("torlaria.instrument.history", "Now %s; recent history: %s");
        add("torlaria.instrument.history.empty", "no readings recorded yet");
        add("torlaria.instrument.history.range", "%s readings between %s and %s");

        // Forecast
        add("torlaria.forecast.confidence", "Forecast confidence %s%%");
        // The six placeholders are filled in order: lead hours, temperature, pressure,
        // precipitation text, its chance, and storm risk. The arguments 6, 12, 1013, "Rain", 70
        // and 20 give "+6h 12°C 1013 hPa, Rain (70%), storm risk 20%".
        add("torlaria.forecast.line",
                "+%sh %s°C %s hPa, %s (%s%%), storm risk %s%%");

        // Alerts
        add("torlaria.torlaria.passing", "A %s is passing overhead");
        add("torlaria.storm.formed", "The barometer drops: a %s is forming nearby");
        add("torlaria.volcano.erupting", "The volcano is erupting!");
        // Placeholders are positional, category first and name second. A wording that puts the
        // name first would need %2$s and %1$s rather than a reordered plain %s.
        add("torlaria.typhoon.formed", "Category %s Typhoon %s is forming nearby!");
        add("torlaria.typhoon.eye", "The wind drops away: you are in the eye of Typhoon %s");
        add("torlaria.earthquake.felt", "Earthquake! Magnitude %s, %s blocks away");
        add("torlaria.earthquake.aftershock", "Aftershock: magnitude %s");

        // Jetpack
        add("torlaria.jetpack.need_crystal", "Carry a Charged Crystal to refuel the jetpack");
        add("torlaria.jetpack.empty", "Jetpack out of fuel");
        add("torlaria.jetpack.lightning", "Lightning surges through the jetpack: fully charged!");
        add("torlaria.tooltip.jetpack.fuel", "Fuel %s%%");
        add("torlaria.tooltip.jetpack.controls", "Worn: hold jump to fly, add sneak to hover, forward to cruise");
        add("torlaria.tooltip.jetpack.refuel", "Sneak-use with a Charged Crystal to refuel, or stand near a lightning strike");
        add("torlaria.tsunami.warning", "The ground shakes and the sea draws back from the shore. Get to high ground!");

        // Machines
        add("torlaria.station.need_paper", "You need paper to print a forecast");
        add("torlaria.station.no_forecast", "No forecast is available yet");
        add("torlaria.station.printed", "Forecast printed");
        add("torlaria.radar.no_dish", "No radar dish connected");
        add("torlaria.radar.map_recorded", "Radar sweep recorded on the map");
        add("torlaria.radar.range", "Range %s blocks");
        add("torlaria.radar.light_rain", "Light rain");
        add("torlaria.radar.moderate_rain", "Moderate rain");
        add("torlaria.radar.heavy_rain", "Heavy rain");
        add("torlaria.radar.fronts_storms", "Fronts %s, storms %s");
        add("torlaria.radar.map_centre", "Centred on %s, %s");
        add("torlaria.radar_drone.recharging", "The drone's survey is still recharging");
        add("torlaria.radar_drone.no_signal", "The drone has nothing to survey here");

        // Portals
        add("torlaria.portal.incomplete", "Lay eight frames flat in a ring around one centre block");
        add("torlaria.upper_air.disabled", "Travel to the upper air is disabled");

        // Items
        add("torlaria.ice_core.recorded", "Ice core dated to this location");
        add("torlaria.ice_core.reading", "Core from %s, %s: baseline %s°C, %s%% humidity, now %s°C from baseline");
        add("torlaria.sounding.header", "Sounding launched at %s, %s");
        add("torlaria.sounding.level", "%s m: %s hPa, %s°C, %s%%, wind %s m/s toward %s°");
        add("torlaria.storm_glass.rising", "Clear solution: pressure rising");
        add("torlaria.storm_glass.steady", "Feathery crystals: pressure steady");
        add("torlaria.storm_glass.falling", "Clouded crystals: pressure falling");
        add("torlaria.tooltip.handheld_instrument", "Use to read the conditions in your cell");
        add("torlaria.tooltip.forecast_slip.blank", "Blank");
        add("torlaria.tooltip.forecast_slip.read", "Use to read the full forecast");
        add("torlaria.tooltip.radar_map.blank", "Blank: use on a connected Radar Console or a Radar Drone");
        add("torlaria.tooltip.radar_map.recorded", "Sweep centred on %s, %s with %s fronts and %s storms");
        add("torlaria.tooltip.sounding_data.blank", "No measurements recorded");
        add("torlaria.tooltip.upper_air_key", "Use on a complete ring of Upper Air Portal Frames");
        add("torlaria.tooltip.ice_core.blank", "Use to date this core to your location");

        // Commands
        add("torlaria.command.not_simulated", "This dimension has no atmospheric simulation");
        add("torlaria.command.debug", "Last step %s ms, %s active cells, %s fronts, %s storms");
        add("torlaria.command.debug.detail", "Active radius %s of %s cells, %s stored cells, %s steps completed, cell size %s");
        add("torlaria.command.cell", "Cell %s, %s (%s): %s");
        add("torlaria.command.storm_started", "Started a %s here");
        add("torlaria.command.unknown_storm", "Unknown storm type %s");
        add("torlaria.command.tsunami.started", "A %s block tsunami is heading for the nearest coast");
        add("torlaria.command.tsunami.active", "A tsunami is already under way in this dimension");
        add("torlaria.command.tsunami.no_sea", "No open sea within range to raise a tsunami from");
        add("torlaria.command.fire_whirl", "A fire whirl spins up nearby");
        add("torlaria.command.aurora", "Strong aurora activity for %s seconds; it shows on clear nights");
        add("torlaria.command.aurora.cleared", "Forced aurora activity cleared");
        add("torlaria.command.meteor", "Incoming: a meteor that will leave a %s block crater. Look up!");
        add("torlaria.command.meteor.need_entity", "Run this as a player or entity: the meteor falls toward whoever called it");
        add("torlaria.command.meteors", "A meteor shower lights up the night sky for %s seconds");
        add("torlaria.command.meteors.cleared", "Forced meteor shower cleared");
        add("torlaria.command.earthquake", "A magnitude %s earthquake strikes");
        add("torlaria.command.wildfire", "A wildfire breaks out");
        add("torlaria.command.wildfire.no_fuel", "Nothing here will burn; aim at grass, brush or forest");
        add("torlaria.command.avalanche", "An avalanche breaks loose on the slope %s blocks away");
        add("torlaria.command.avalanche.none", "No steep snowy slope within 96 blocks");
        add("torlaria.command.typhoon", "Category %s Typhoon %s is bearing down on you");
        add("torlaria.command.volcano.build", "A volcano is rising %s blocks ahead");
        add("torlaria.command.volcano.erupt", "The volcano %s blocks away erupts");
        add("torlaria.command.volcano.none", "No known volcano within range. Build one with /front volcano build");
        // The last %s sits right after "play" with no space before it, which is why the
        // ".erupting" text below starts with its own leading space.
        add("torlaria.command.volcano.info", "Volcano %s blocks away at %s, %s: next eruption in about %s minutes of nearby play%s");
        add("torlaria.command.volcano.info.erupting", " (erupting now)");
        add("torlaria.command.apocalypse", "Every disaster at once, for %s seconds. Good luck.");
        add("torlaria.command.apocalypse.stopped", "The apocalypse is over; the storms will blow themselves out");
        add("torlaria.command.apocalypse.extended", "The apocalypse is already raging; it now runs for at least %s more seconds");
        add("torlaria.command.apocalypse.none", "No apocalypse is running here");
        add("torlaria.command.benchmark.start", "Benchmark: the apocalypse runs for %s seconds while server tick times are measured. Play normally.");
        // Every literal percent sign in these format strings is written as %%. A single % followed
        // by text would be read as a format specifier when the message is filled in.
        add("torlaria.command.benchmark.done", "Benchmark done: average tick %s ms, 95%% of ticks under %s ms, worst %s ms, %s of %s ticks over 50 ms, %s entities. Under 50 ms means no server lag.");
        add("torlaria.command.benchmark.busy", "A benchmark is already running");
        add("torlaria.command.apocalypse.global", "Every disaster, everywhere, for everyone, for %s seconds");
        add("torlaria.command.apocalypse.forever", "The world has fallen. The apocalypse will never end.");
        add("torlaria.command.benchmark.started", "Benchmarking %s cells for %s steps on the simulation thread...");
        add("torlaria.command.benchmark.result", "Benchmark: %s cells, %s steps, step time min/avg/max %s ms, seeding %s ms, %s fronts, %s storms");
    }

    private void screens() {
        add("torlaria.screen.weather_station", "Weather Station");
        add("torlaria.screen.radar_console", "Radar Console");
        add("torlaria.screen.print_forecast", "Print Forecast");
        add("torlaria.screen.current_conditions", "Current conditions");
        add("torlaria.screen.cloud_cover", "Cloud cover %s%%");
        add("torlaria.screen.instruments", "Instruments %s/%s");
        add("torlaria.screen.forecast", "Forecast, confidence %s%%");
        add("torlaria.screen.computing", "Computing...");
        add("torlaria.screen.no_forecast", "No forecast yet. Connect instruments and wait for the next run.");
        // The runs of spaces are part of the text and set the gaps between the column headings.
        // Changing a heading's length shifts the headings after it.
        add("torlaria.screen.forecast_header", "Lead   Temp   hPa    RH    Wind      Precip    Chance Storm");
        add("container.torlaria.weather_station_menu", "Weather Station");
        add("container.torlaria.radar_console_menu", "Radar Console");
    }

    private void advancements() {
        // Each advancement gets a title and a description key from the path of its id, through adv
        // below.
        adv(FrontAdvancements.ROOT, "Earth Breaker Apocalypse", "Start watching the weather");
        adv(FrontAdvancements.READ_THE_SKY, "Read the Sky", "Take a reading with an instrument");
        adv(FrontAdvancements.FRONT_LINE, "Front Line", "Be present as a weather front passes over you");
        adv(FrontAdvancements.TAKE_COVER, "Take Cover", "Shelter under a roof while hail falls");
        adv(FrontAdvancements.HAILSTORM, "Hailstorm", "Get hit by hail");
        adv(FrontAdvancements.HIGH_AND_DRY, "High and Dry", "Watch a breaking tsunami pass below you from high ground");
        adv(FrontAdvancements.GROUNDED, "Grounded", "Watch a Lightning Rod Mast intercept a strike");
        adv(FrontAdvancements.UP_THERE, "Up There", "Travel to the upper air");
        adv(FrontAdvancements.FULL_SEASON, "Full Season", "Live through all four seasons");
        adv(FrontAdvancements.STORM_CHASER, "Storm Chaser", "Get close to an EF3 or stronger tornado");
        adv(FrontAdvancements.FINGER_OF_GOD, "Off the Scale", "Witness an EF5 tornado");
        adv(FrontAdvancements.SPOUT, "Spout", "Watch a waterspout at sea");
        adv(FrontAdvancements.WALL_OF_DUST, "Wall of Dust", "Be swallowed by a haboob");
        adv(FrontAdvancements.FIRE_WHIRL, "Fire Whirl", "Stand near a spinning column of fire");
        adv(FrontAdvancements.NORTHERN_LIGHTS, "Northern Lights", "See an aurora on a clear, cold night");
        adv(FrontAdvancements.SHOOTING_STARS, "Make a Wish", "Watch a meteor shower");
        adv(FrontAdvancements.IMPACT, "Impact", "Witness a meteor strike");
        adv(FrontAdvancements.SPACE_ROCK, "Space Rock", "Mine raw meteoric iron from a fallen meteorite");
        adv(FrontAdvancements.LIFTOFF, "Liftoff", "Take off with a meteoric jetpack");
        adv(FrontAdvancements.TREMOR, "Tremor", "Feel the ground shake beneath you");
        adv(FrontAdvancements.FIRESTORM, "Firestorm", "Stand near a raging wildfire");
        adv(FrontAdvancements.AVALANCHE, "Avalanche!", "Watch an avalanche come down a mountain");
        adv(FrontAdvancements.SNOWBOUND, "Snowbound", "Get caught in an avalanche and live");
        adv(FrontAdvancements.EYE_OF_THE_STORM, "Eye of the Storm", "Stand in the calm eye of a category 4 or 5 typhoon");
        adv(FrontAdvancements.ERUPTION, "Ring of Fire", "Witness a volcano erupting");
        adv(FrontAdvancements.OFFERING, "Offering", "Set off a volcano by dropping something into its lava");
        adv(FrontAdvancements.THE_BIG_ONE, "The Big One", "Live through a magnitude 8 earthquake");
    }

    /**
     * Only the path of the Identifier goes into the key, so its namespace is ignored and the key
     * is always under "advancements.torlaria.".
     */
    private void adv(Identifier id, String title, String description) {
        // An id whose path is "read_the_sky" would give "advancements.torlaria.read_the_sky.title"
        // and "advancements.torlaria.read_the_sky.description".
        add("advancements.torlaria." + id.getPath() + ".title", title);
        add("advancements.torlaria." + id.getPath() + ".description", description);
    }

    /**
     * Eight rows, each a key suffix and its display text, starting at north and going clockwise.
     * The enums loop reads them in this order, but the order does not change which key gets which
     * text.
     */
    private static final String[][] COMPASS = {
            {"n", "N"}, {"ne", "NE"}, {"e", "E"}, {"se", "SE"},
            {"s", "S"}, {"sw", "SW"}, {"w", "W"}, {"nw", "NW"}};

    /** Config screen keys for one spec: sections, fields and their comments. */
    private void config(String fileName, String label, ModConfigSpec spec) {
        // config runs once for each spec, and both runs reach this shared title key, so it goes
        // through addIfAbsent. The text from the first run is the one kept.
        addIfAbsent("torlaria.configuration.title", "Earth Breaker Apocalypse: Core");
        // These section keys include the file name, so they differ between the two specs and plain
        // add is enough. A label of "Common" gives "Common Settings" and "Earth Breaker Apocalypse
        // Common Settings".
        add("torlaria.configuration.section." + fileName, label + " Settings");
        add("torlaria.configuration.section." + fileName + ".title", "Earth Breaker Apocalypse " + label + " Settings");
        // The walk starts at the spec's root config and goes down through every nested section.
        walk(spec.getSpec(), spec);
    }

    private void walk(UnmodifiableConfig config, ModConfigSpec spec) {
        // Only the bare entry name goes into each key, not its section path. Entries that are
        // neither a nested section nor a ValueSpec add no keys.
        for (Map.Entry<String, Object> entry : config.valueMap().entrySet()) {
            String name = entry.getKey();
            // A nested section gets a label, a tooltip and an edit-button key, all built from its
            // title-cased name. A section named "radar_display" would get "Radar Display", "Radar
            // Display settings" and "Edit Radar Display".
            if (entry.getValue() instanceof UnmodifiableConfig nested) {
                addIfAbsent("torlaria.configuration." + name, titleCase(name));
                addIfAbsent("torlaria.configuration." + name + ".tooltip", titleCase(name) + " settings");
                addIfAbsent("torlaria.configuration." + name + ".button", "Edit " + titleCase(name));
                // The section's keys are added before its children are walked, so the walk goes
                // depth first. A section and a value that share a name also share their label key,
                // and whichever the iteration reaches first keeps its text.
                walk(nested, spec);
            } else if (entry.getValue() instanceof ModConfigSpec.ValueSpec value) {
                // The key drops the section path, so "radarRange" in any section maps to the same
                // "torlaria.configuration.radarRange" entry.
                addIfAbsent("torlaria.configuration." + name, humanize(name));
                // A value's tooltip is its spec comment when it has one. Otherwise the tooltip
                // repeats the humanized name, so every value ends up with a tooltip key.
                String comment = value.getComment();
                addIfAbsent("torlaria.configuration." + name + ".tooltip",
                        comment == null ? humanize(name) : comment);
            }
        }
    }

    /**
     * Holds every key passed through addIfAbsent in this provider instance. Keys written with
     * plain add are not recorded here, so only repeats among addIfAbsent calls are caught.
     */
    private final Set<String> added = new HashSet<>();

    private void addIfAbsent(String key, String value) {
        // Set.add returns false when the key is already present, so a repeated key is skipped and
        // the first text given for it is kept.
        if (added.add(key)) {
            add(key, value);
        }
    }

    /**
     * Splits on underscores and dots, capitalises the first letter of each part and joins the
     * parts with single spaces. "tornado.roar" becomes "Tornado Roar" and "heavy_rain" becomes
     * "Heavy Rain".
     */
    private static String titleCase(String snake) {
        StringBuilder out = new StringBuilder();
        // Leading, trailing or doubled separators make empty parts, which are skipped.
        // "_snow__ice" gives "Snow Ice", and an empty string gives an empty result.
        for (String part : snake.split("[_.]")) {
            if (part.isEmpty()) {
                continue;
            }
            // A space goes in only after something has been written, so the result never starts
            // with a space, even when leading parts were empty.
            if (!out.isEmpty()) {
                out.append(' ');
            }
            // Only the first character of each part is changed and the rest is copied as is.
            // "HEAVY_RAIN" would stay "HEAVY RAIN", which is why the enum callers lowercase their
            // names first.
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    /** Sentence case from a camelCase key. */
    private static String humanize(String camel) {
        // A space goes in only where a lowercase letter is followed by an uppercase one. So
        // "radarRange" becomes "radar Range", and "useHTTPProxy" becomes "use HTTPProxy" because
        // the capitals after the first are not split.
        String spaced = camel.replaceAll("([a-z])([A-Z])", "$1 $2");
        // The first character is raised and everything after it is lowercased, so "radar Range"
        // ends as "Radar range". An empty name would make charAt(0) throw, so config names must be
        // non-empty.
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1).toLowerCase(Locale.ROOT);
    }
}
