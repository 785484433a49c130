/*
 * Runs the mod's data-generation mode into a temporary directory. It then checks one generated
 * texture's size and that each listed output file contains an expected JSON fragment.
 */
package com.torlaria.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs no running game, only the data run and the files it writes.
 */
class DataRunTest {
    /** The data mode writes every kind of output the mod generates, each with the content the game reads. */
    @Test
    void dataModeWritesEveryKindOfOutput(@TempDir Path out) throws Exception {
        // Writes every generated asset and data file under out.
        host.DataRun.run(out);
        // The cloud stone texture must be written as a real 16 x 16 image.
        BufferedImage png = ImageIO.read(out.resolve("assets/torlaria/textures/block/cloud_stone.png").toFile());
        assertEquals(16, png.getWidth());
        assertEquals(16, png.getHeight());
        // Each pair is a path relative to out and a fragment that file must contain. The fragments
        // have no whitespace because each file is stripped of it before matching.
        String[][] checks = {
                {"assets/torlaria/blockstates/barometer_block.json", "\"torlaria:block/barometer_block\""},
                {"assets/torlaria/models/block/hygrometer_block.json", "\"dial\":\"torlaria:block/hygrometer_block_front\""},
                {"assets/torlaria/models/item/insulated_coat.json", "\"torlaria:item/insulated_coat\""},
                {"assets/torlaria/items/radar_map.json", "\"torlaria:item/radar_map_recorded\""},
                {"assets/torlaria/lang/en_us.json", "\"block.torlaria.barometer_block\":\"Barometer\""},
                {"assets/torlaria/sounds.json", "\"subtitles.torlaria.distant_thunder\""},
                {"assets/torlaria/particles/hail_stone.json", "\"torlaria:hail_stone\""},
                {"assets/torlaria/equipment/insulated.json", "\"torlaria:insulated\""},
                {"data/torlaria/recipe/insulated_hood.json", "\"torlaria:insulated_hood\""},
                {"data/torlaria/loot_table/blocks/radar_dish.json", "\"torlaria:radar_dish\""},
                {"data/torlaria/advancement/up_there.json", "\"minecraft:impossible\""},
                {"data/minecraft/tags/block/ice.json", "\"torlaria:frost_ice_layer\""},
                {"data/torlaria/tags/item/handheld_instruments.json", "\"torlaria:pocket_anemometer\""},
                {"data/torlaria/tags/worldgen/biome/has_structure/volcano.json", "\"minecraft:badlands\""},
                {"data/minecraft/tags/damage_type/is_freezing.json", "\"torlaria:frostbite\""},
                {"data/torlaria/dimension_type/upper_air.json", "\"#minecraft:in_overworld\""},
                {"data/torlaria/dimension/upper_air.json", "\"torlaria:upper_air_expanse\",\"torlaria:rime_fields\""},
                {"data/torlaria/worldgen/biome/rime_fields.json", "-0.8"},
                {"data/torlaria/worldgen/structure/volcano.json", "\"torlaria:volcano\""},
                {"data/torlaria/worldgen/structure_set/radar_outpost.json", "\"torlaria:radar_outpost\""},
                {"data/torlaria/damage_type/frostbite.json", "\"torlaria.frostbite\""},
                {"data/torlaria/torlaria/weather_pattern/arid_interior.json", "\"minecraft:desert\""},
                {"data/torlaria/torlaria/crop_weather/wheat.json", "\"blocks\":[\"minecraft:wheat\"]"}};
        for (String[] c : checks) {
            // Removing all whitespace makes the match independent of how the JSON is indented or
            // spaced. A missing file makes readString throw instead of reaching the assertion.
            String json = Files.readString(out.resolve(c[0])).replaceAll("\\s", "");
            // The failure message names the path and the fragment and shows the stripped file.
            assertTrue(json.contains(c[1]), c[0] + " lacks " + c[1] + ": " + json);
        }
    }
}
