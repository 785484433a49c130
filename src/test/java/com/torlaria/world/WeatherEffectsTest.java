/*
 * Checks how the weather held in nearby atmosphere cells changes blocks, crops and the player.
 * start launches a world with a long simulation interval and waits for its first step, and weather
 * then overwrites every nearby cell through a setter, so later ticks act on values the test chose;
 * count and top read the blocks back. FloodTest uses the same static helpers.
 */
package com.torlaria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.entity.HailClusterEntity;
import com.torlaria.registry.FrontAttachments;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontItems;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The weather left in the cells around the player, acting on the world through the server's own ticks. */
class WeatherEffectsTest {
    Host h;

    @AfterEach
    void stop() { h.stop(); }

    /** Starts a world whose simulation waits 2400 ticks between steps, so cells keep the values set here. */
    static Host start(Path dir, String config) throws Exception {
        // The caller's config is appended after the simulation section, so it may open sections of
        // its own.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/torlaria-common.toml"), "[simulation]\nsimulationIntervalTicks = 2400\n" + config);
        Host h = Host.start(dir);
        // The first step starts at once; it must land before a test sets cells, or it overwrites them.
        for (int i = 0; i < 1000 && steps() < 1; i++) {
            h.tick(1);
            Thread.sleep(5);
        }
        h.tick(60);
        return h;
    }

    static int steps() {
        // Reads the overworld's simulation, giving 0 while none is registered.
        AtmosphereManager.LevelAtmosphere sim = AtmosphereManager.levels().get(net.minecraft.world.level.Level.OVERWORLD);
        return sim == null ? 0 : sim.stepsCompleted();
    }

    /** Sets every cell within two cells of the player, as a simulation step would leave them. */
    static void weather(Host h, Consumer<AtmosCell> set) {
        BlockPos p = h.player.blockPosition();
        // Offsets -128 to 128 in steps of 64 on both axes give 25 positions; the wind is zeroed
        // before the setter runs, so a setter can still set wind of its own.
        for (int dx = -128; dx <= 128; dx += 64)
            for (int dz = -128; dz <= 128; dz += 64) {
                AtmosCell c = AtmosphereManager.getOrSeed(h.overworld, p.offset(dx, 0, dz));
                c.windX = c.windZ = 0;
                set.accept(c);
            }
    }

    static BlockPos top(ServerLevel l, BlockPos p) { return l.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, p); }

    /**
     * Counts matching blocks in a box r out each way and 8 up and down from the player; r = 40
     * scans 81 by 81 by 17 positions.
     */
    static int count(Host h, int r, Predicate<BlockState> what) {
        BlockPos p = h.player.blockPosition();
        int n = 0;
        for (BlockPos q : BlockPos.betweenClosed(p.offset(-r, -8, -r), p.offset(r, 8, r)))
            if (what.test(h.overworld.getBlockState(q))) n++;
        return n;
    }

    @Test
    void precipitationActsOnTheGround(@TempDir Path dir) throws Exception {
        // Raises the precipitation blocks per tick so the weather reaches many blocks within the
        // short waits below.
        h = start(dir, "[precipitation]\nprecipitationBlocksPerTick = 4096\n");
        ServerLevel l = h.overworld;
        BlockPos p = h.player.blockPosition();
        // top gives the first position above the surface, so the fire sits in the air 5 east while
        // the pond replaces the ground block itself 5 west.
        BlockPos fire = top(l, p.offset(5, 0, 0)), pond = top(l, p.offset(-5, 0, 0)).below();
        l.setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        l.setBlockAndUpdate(pond, Blocks.WATER.defaultBlockState());
        weather(h, c -> { c.temperature = 10; c.precip = PrecipType.RAIN; c.precipIntensity = 1; });
        h.tick(20);
        assertTrue(l.getBlockState(fire).isAir(), "rain puts the fire out");

        weather(h, c -> { c.temperature = -10; c.precip = PrecipType.SNOW; });
        h.tick(60);
        assertTrue(l.getBlockState(pond).is(Blocks.ICE), "the pond freezes");
        // Layers above one show snow piling up, not just a fresh cover.
        assertTrue(count(h, 40, s -> s.is(Blocks.SNOW) && s.getValue(SnowLayerBlock.LAYERS) > 1) > 100, "snow piles up");

        weather(h, c -> { c.temperature = 20; c.precip = PrecipType.NONE; });
        h.tick(150);
        assertEquals(0, count(h, 40, s -> s.is(Blocks.SNOW)), "snow melts above freezing");

        // Hail: a field of glass around the player, then the player steps under a falling stone.
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++)
                if (x != 0 || z != 0) l.setBlockAndUpdate(top(l, p.offset(x, 0, z)).below(), Blocks.GLASS.defaultBlockState());
        // Counts the panes just set: each column of a 25 by 25 square except the player's had its
        // surface block replaced, 624 at most.
        int glass = count(h, 12, s -> s.is(Blocks.GLASS));
        weather(h, c -> { c.temperature = 5; c.precip = PrecipType.HAIL; c.precipIntensity = 1; });
        h.tick(200);
        assertTrue(count(h, 12, s -> s.is(Blocks.GLASS)) < glass, "hail breaks glass");
        // Takes the first hail stone more than 10 blocks above the player within the inflated box;
        // get(0) throws if none is falling after the 200 ticks.
        HailClusterEntity stone = l.getEntitiesOfClass(HailClusterEntity.class, h.player.getBoundingBox().inflate(24, 40, 24),
                e -> e.getY() > h.player.getY() + 10).get(0);
        // Puts the player on the ground under that stone so it comes down on them.
        h.player.snapTo(stone.getX(), top(l, stone.blockPosition()).getY(), stone.getZ());
        h.tick(40);
        assertTrue(h.player.getHealth() < h.player.getMaxHealth(), "hail hurts a player in the open");

        weather(h, c -> { c.temperature = 0; c.precip = PrecipType.FREEZING_RAIN; });
        h.tick(20);
        assertTrue(count(h, 40, s -> s.is(FrontBlocks.FROST_ICE_LAYER.get())) > 0, "freezing rain leaves frost ice");
    }

    @Test
    void coldExposureIsSoftenedByClothingAndRooms(@TempDir Path dir) throws Exception {
        h = start(dir, "");
        weather(h, c -> { c.temperature = -30; c.precip = PrecipType.NONE; });
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Index-matched with slots, one insulated piece per armour slot.
        ItemStack[] clothes = {new ItemStack(FrontItems.INSULATED_HOOD.get()), new ItemStack(FrontItems.INSULATED_COAT.get()),
                new ItemStack(FrontItems.INSULATED_LEGGINGS.get()), new ItemStack(FrontItems.INSULATED_BOOTS.get())};
        for (int i = 0; i < 4; i++) h.player.setItemSlot(slots[i], clothes[i]);
        h.tick(440);
        assertTrue(exposure(h) < 0.1f, "insulated clothing holds exposure back: " + exposure(h));
        assertFalse(h.player.hasEffect(MobEffects.SLOWNESS));

        for (EquipmentSlot s : slots) h.player.setItemSlot(s, ItemStack.EMPTY);
        h.tick(440);
        // Without clothing, 440 ticks at -30 take exposure to exactly 1, with slowness and damage
        // following.
        assertEquals(1f, exposure(h));
        assertTrue(h.player.hasEffect(MobEffects.SLOWNESS));
        assertTrue(h.player.getHealth() < h.player.getMaxHealth(), "frostbite");

        // A closed stone room around the player brings the felt temperature above the threshold.
        BlockPos p = h.player.blockPosition();
        // The box spans y-1 to y+2 over 3 by 3 columns; stone goes everywhere but the player's own
        // column at y and y+1, leaving floor, roof and walls around a two-block space.
        for (BlockPos q : BlockPos.betweenClosed(p.offset(-1, -1, -1), p.offset(1, 2, 1)))
            if (q.getX() != p.getX() || q.getZ() != p.getZ() || q.getY() == p.getY() - 1 || q.getY() == p.getY() + 2)
                h.overworld.setBlockAndUpdate(q, Blocks.STONE.defaultBlockState());
        h.tick(600);
        assertEquals(0f, exposure(h));
        assertFalse(h.player.hasEffect(MobEffects.SLOWNESS));
    }

    static float exposure(Host h) { return h.player.getData(FrontAttachments.PLAYER_WEATHER.get()).coldExposure(); }

    @Test
    void cropsGrowByTheirWeatherBand(@TempDir Path dir) throws Exception {
        h = start(dir, "");
        ServerLevel l = h.overworld;
        // The field starts 16 east: 32 by 32 columns, x 0 to 31 and z -16 to 15 from the corner,
        // each taken at its surface top.
        BlockPos corner = h.player.blockPosition().offset(16, 0, 0);
        List<BlockPos> field = new ArrayList<>();
        for (BlockPos q : BlockPos.betweenClosed(corner.offset(0, 0, -16), corner.offset(31, 0, 15))) field.add(top(l, q));
        // Wheat's band is 6..30 degrees and 25..85% humidity; 10 degrees of tolerance slows it, beyond that it dies.
        int[] grown = new int[2];
        float[] temperature = {18, 0, -10};
        // Each round replants fresh wheat over the whole field; 18 lies in the band, 0 is 6 below
        // it and within the tolerance, -10 is 16 below and past it.
        for (int i = 0; i < 3; i++) {
            for (BlockPos q : field) l.setBlockAndUpdate(q, Blocks.WHEAT.defaultBlockState());
            // Copied into a local so the lambda captures this round's value.
            float t = temperature[i];
            weather(h, c -> { c.temperature = t; c.humidity = 50; });
            h.tick(300);
            // Ages are summed only for the first two rounds, so grown has two slots; the third
            // round's field is judged by the dead and live count below.
            if (i < 2) for (BlockPos q : field) grown[i] += l.getBlockState(q).getValue(CropBlock.AGE);
        }
        assertTrue(grown[0] > 20 && grown[1] < grown[0] * 0.6, "slowed in the cold: " + grown[0] + " vs " + grown[1]);
        int dead = 0, alive = 0;
        for (BlockPos q : field) {
            BlockState s = l.getBlockState(q);
            if (s.is(Blocks.DEAD_BUSH)) dead++;
            else if (s.is(Blocks.WHEAT) && s.getValue(CropBlock.AGE) > 0) alive++;
        }
        assertTrue(dead > 10 && alive == 0, "frozen wheat dies: " + dead + " dead, " + alive + " grown");
    }
}
