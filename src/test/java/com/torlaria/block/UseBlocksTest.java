/*
 * Starts the launcher in a temporary directory for each test and plays through it as a player,
 * then checks the world and the printed log. Each action puts an item in the server player's main
 * hand, ticks, and sends a block use on a block face through the client's game mode. The static
 * helpers take the Host as an argument. ground reads the player's current level, so the same
 * helpers work after a dimension change.
 */
package com.torlaria.block;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.entity.HailClusterEntity;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontItems;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import com.torlaria.registry.FrontDimensions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blocks as a player places and right-clicks them, in the launcher's world. */
public class UseBlocksTest {
    /**
     * A fresh directory for each test, used as the game directory by Host.start.
     */
    @TempDir Path dir;
    Host h;

    /**
     * h stays null if a test fails before Host.start, so stop is only called on a host that was
     * started.
     */
    @AfterEach
    void quit() { if (h != null) h.stop(); }

    /** Right-clicks the top of the block at pos holding item (empty-handed when null); returns the stack used. */
    public static ItemStack click(Host h, ItemLike item, BlockPos pos) { return click(h, item, pos, Direction.UP); }

    static ItemStack click(Host h, ItemLike item, BlockPos pos, Direction face) {
        // A null item clicks empty-handed through ItemStack.EMPTY.
        ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
        h.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // One tick passes between changing the held item and sending the use.
        h.tick(1);
        // The hit is at the block's centre on the given face. Using the UP face of pos places a
        // block at pos.above(), which is why callers pass the block below the target.
        h.client.gameMode.useItemOn(h.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
        return stack;
    }

    /** The top block of the column dx, dz from the player. */
    public static BlockPos ground(Host h, int dx, int dz) {
        int x = h.player.getBlockX() + dx, z = h.player.getBlockZ() + dz;
        // The MOTION_BLOCKING heightmap gives the first free y above the column, so one less is
        // the top block; for example, a height of 64 gives y 63.
        return new BlockPos(x, h.player.level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
    }

    /**
     * Joins everything printed since the host started, not just the last action.
     */
    public static String printed(Host h) { return String.join("\n", h.printed); }

    @Test
    void instrumentsSampleTheirCellAndReadOut() {
        h = Host.start(dir);
        // at is the air above the ground, and the barometer is placed there by clicking the ground
        // block.
        BlockPos at = ground(h, 2, 0).above();
        click(h, FrontItems.BAROMETER_BLOCK.get(), at.below());
        assertInstanceOf(InstrumentBlock.class, h.overworld.getBlockState(at).getBlock());
        // Sixty ticks let the instrument take the single reading the readout then reports.
        h.tick(60);
        click(h, null, at);
        // (?s) lets .* cross the line breaks between the overlay line and the history line.
        assertTrue(printed(h).matches("(?s).*\\[overlay] Pressure \\d+\\.\\d hPa.*Now \\d+\\.\\d hPa; recent history: 1 readings between.*"), printed(h));
    }

    @Test
    void closedShutterSheltersTheGlassBehindItFromHail() {
        h = Host.start(dir);
        // The glass stands one block south of the shutter, behind it as seen from the hail's
        // northern start.
        BlockPos shutter = ground(h, 4, 0).above(), glass = shutter.south();
        // A yaw of 180 faces north.
        h.player.setYRot(180); // looking north: the panel goes on the north side
        click(h, FrontItems.STORM_SHUTTER.get(), shutter.below());
        click(h, Items.GLASS, glass.below());
        assertTrue(StormShutterBlock.isClosed(h.overworld.getBlockState(shutter)));
        hail(h, shutter);
        // While closed, the shutter stops the hailstone and the glass survives; opening it with an
        // empty hand lets the next stone break the glass.
        assertEquals(Blocks.GLASS, h.overworld.getBlockState(glass).getBlock());
        click(h, null, shutter);
        assertFalse(StormShutterBlock.isClosed(h.overworld.getBlockState(shutter)));
        hail(h, shutter);
        assertNotEquals(Blocks.GLASS, h.overworld.getBlockState(glass).getBlock());
    }

    /** A big hailstone driven south through the shutter's block toward the glass, as a storm throws them. */
    private static void hail(Host h, BlockPos shutter) {
        HailClusterEntity stone = FrontEntities.HAIL_CLUSTER.get().create(h.overworld, EntitySpawnReason.EVENT);
        // Size 3 makes this a large stone.
        stone.setSize(3F);
        // The stone starts 1.5 blocks north of the block's north edge at 0.6 above its floor. At
        // 0.9 per tick, six ticks carry it about 5.4 blocks south, through the shutter's block and
        // into the glass at z + 1.
        stone.setPos(shutter.getX() + 0.5, shutter.getY() + 0.6, shutter.getZ() - 1.5);
        stone.setDeltaMovement(0, 0, 0.9);
        h.overworld.addFreshEntity(stone);
        h.tick(6);
    }

    @Test
    void mastIsRegisteredAndTakesStormLightningAtItsTop() throws Exception {
        // The config file is written before Host.start so it is read at startup.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/torlaria-common.toml"), "[lightning]\nlightningStrikeRate = 600.0\nlightningRodRadius = 256\n");
        h = Host.start(dir);
        BlockPos base = ground(h, 3, 0);
        // Each click places a mast on top of the one below, filling base + 1 through base + 24, so
        // the top is base.above(24).
        for (int i = 0; i < 24; i++) click(h, FrontItems.LIGHTNING_ROD_MAST.get(), base.above(i));
        BlockPos top = base.above(24);
        assertEquals(FrontItems.LIGHTNING_ROD_MAST.get().getBlock(), h.overworld.getBlockState(top).getBlock());
        h.type("/front storm thunderstorm");
        // One tick at a time: the bolt is checked before it fades.
        for (int i = 0; i < 2000 && !printed(h).contains("[torlaria:grounded]"); i++) h.tick(1);
        assertTrue(printed(h).contains("[torlaria:grounded]"), printed(h));
        // A bolt must sit within the block above the mast's top, widened by 0.5.
        assertFalse(h.overworld.getEntitiesOfClass(net.minecraft.world.entity.LightningBolt.class,
                new net.minecraft.world.phys.AABB(top.above()).inflate(0.5)).isEmpty());
    }

    @Test
    void keyOnACompleteRingTakesThePlayerToUpperAirAndBack() {
        h = Host.start(dir);
        ring(h);
        assertEquals(FrontDimensions.UPPER_AIR_LEVEL, h.player.level().dimension(), printed(h));
        ring(h);
        assertEquals(Level.OVERWORLD, h.player.level().dimension(), printed(h));
    }

    /** Lays eight frames flat around a centre 3 blocks east of the player, charges them with the key, then uses one empty-handed. */
    private static void ring(Host h) {
        int y = 0;
        // y is one above the highest top block among the 3 x 3 columns dx 2..4, dz -1..1, so every
        // frame of the ring sits at one level around the centre (3, 0).
        for (int dx = 2; dx <= 4; dx++) for (int dz = -1; dz <= 1; dz++) y = Math.max(y, ground(h, dx, dz).getY() + 1);
        BlockPos at = ground(h, 2, -1);
        // Frames are stacked in the (2, -1) column until at reaches y. y is above that column's
        // top, so at least one frame is placed and at ends on a frame at ring height.
        for (; at.getY() < y; at = at.above()) click(h, FrontItems.UPPER_AIR_PORTAL_FRAME.get(), at);
        // Clicking side face d places a frame at at.relative(d) and moves there. The path south
        // twice, east twice, north twice and west once lays (2,0), (2,1), (3,1), (4,1), (4,0),
        // (4,-1), (3,-1), which with the first frame makes eight around (3, 0).
        for (Direction d : new Direction[] {Direction.SOUTH, Direction.SOUTH, Direction.EAST, Direction.EAST, Direction.NORTH, Direction.NORTH, Direction.WEST}) {
            click(h, FrontItems.UPPER_AIR_PORTAL_FRAME.get(), at, d);
            at = at.relative(d);
        }
        var dimension = h.player.level().dimension();
        // The key is used on the last frame, (3, -1). The check that follows shows that this
        // charges the ring without moving the player.
        click(h, FrontItems.UPPER_AIR_KEY.get(), at);
        h.tick(2);
        assertEquals(dimension, h.player.level().dimension(), "the key only charges the ring");
        // The empty-handed use on the charged ring sends the player, and the two ticks after it
        // let the move finish before the caller checks the dimension.
        click(h, null, at);
        h.tick(2);
    }
}
