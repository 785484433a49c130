/*
 * Generates eight kinds of small weather-themed sites from one structure piece that stores only a
 * kind and an origin corner. The bounding box spans the kind's X/Z footprint and reaches from
 * BELOW under the origin to ABOVE over it. The world calls postProcess once for each chunk the box
 * overlaps. Each call wraps the level in a Builder limited to that chunk, runs the layout method
 * for the kind, then places a loot chest if the kind has a table. The kind and origin are written
 * to NBT under "kind" and "origin", and the tag constructor reads them back.
 */
package com.torlaria.worldgen;

import com.torlaria.block.InstrumentBlock;
import com.torlaria.block.StormShutterBlock;
import com.torlaria.entity.RadarDroneEntity;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * All hand-composed weather sites share this single piece type. Blocks are placed relative to the
 * stored origin and clipped to the chunk being generated, so every piece clips cleanly when a
 * chunk does not overlap it.
 */
public class WeatherStructurePiece extends StructurePiece {

    /**
     * Vertical reach of the piece around the origin. BELOW also limits how deep foundation columns
     * go. The tallest layout, a rime spire of up to 18+9=27 blocks, stays inside ABOVE.
     */
    private static final int BELOW = 8;
    private static final int ABOVE = 32;

    /**
     * The kind selects the layout, the footprint size and the chest. The origin is the minimum X/Z
     * corner at the local y=0 ground layer.
     */
    private final StructureKind kind;
    private final BlockPos origin;

    /**
     * The box is computed in a static helper because the super call needs it before the fields are
     * assigned. Both constructors fix the orientation to NORTH so a freshly built piece and a
     * reloaded one behave the same.
     */
    public WeatherStructurePiece(StructureKind kind, BlockPos origin) {
        super(FrontStructures.WEATHER_PIECE.get(), 0, box(kind, origin));
        this.kind = kind;
        this.origin = origin;
        this.setOrientation(Direction.NORTH);
    }

    /**
     * If "kind" is missing, the piece falls back to FLOOD_MARKER_POST. A name that matches no
     * constant makes Enum.valueOf throw IllegalArgumentException. A missing origin decodes from
     * 0L.
     */
    public WeatherStructurePiece(CompoundTag tag) {
        super(FrontStructures.WEATHER_PIECE.get(), tag);
        this.kind = StructureKind.valueOf(tag.getStringOr("kind", StructureKind.FLOOD_MARKER_POST.name()));
        this.origin = BlockPos.of(tag.getLongOr("origin", 0L));
        this.setOrientation(Direction.NORTH);
    }

    /**
     * Corners are inclusive, hence the -1. For example, origin (100,64,200) with a 9x9 footprint
     * gives (100,56,200) to (108,96,208).
     */
    private static BoundingBox box(StructureKind kind, BlockPos origin) {
        return new BoundingBox(
                origin.getX(),
                origin.getY() - BELOW,
                origin.getZ(),
                origin.getX() + kind.sizeX() - 1,
                origin.getY() + ABOVE,
                origin.getZ() + kind.sizeZ() - 1);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones read by the tag constructor.
        tag.putString("kind", this.kind.name());
        tag.putLong("origin", this.origin.asLong());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos referencePos) {
        // Each chunk call gets its own Builder bound to chunkBB, so each pass writes only the
        // blocks that fall inside that chunk.
        Builder b = new Builder(level, chunkBB, this.origin);
        switch (this.kind) {
            case ABANDONED_WEATHER_STATION -> weatherStation(b, random);
            case STORM_SHELTER -> stormShelter(b, random);
            case COLLAPSED_WIND_FARM -> windFarm(b, random);
            case FLOOD_MARKER_POST -> floodMarker(b);
            case BALLOON_WRECK -> balloonWreck(b, random);
            case RADAR_OUTPOST -> radarOutpost(b, random, level, chunkBB);
            case CLOUD_PLATFORM -> cloudPlatform(b, random);
            case RIME_SPIRE -> rimeSpire(b, random);
        }
        // The chest is placed after the layout so the layout's air fills cannot erase it. Because
        // it is given chunkBB, only the chunk that contains the chest position places it.
        if (this.kind.lootTable() != null) {
            createChest(level, chunkBB, random, chestPosition(), this.kind.lootTable(), null);
        }
    }

    /**
     * Offsets are piece-local and point into open floor space. For example, the storm shelter's
     * (2,-4,4) lies inside the vault's hollow, which spans x 1..5, y -5..-2, z 1..5. Kinds not
     * listed use the origin itself.
     */
    private BlockPos chestPosition() {
        return switch (this.kind) {
            case ABANDONED_WEATHER_STATION -> this.origin.offset(2, 1, 6);
            case STORM_SHELTER -> this.origin.offset(2, -4, 4);
            case COLLAPSED_WIND_FARM -> this.origin.offset(10, 1, 6);
            case BALLOON_WRECK -> this.origin.offset(5, 1, 5);
            case RADAR_OUTPOST -> this.origin.offset(2, 2, 2);
            case CLOUD_PLATFORM -> this.origin.offset(8, 1, 8);
            default -> this.origin;
        };
    }

    /** Chunk-aware block writer in piece-local coordinates. */
    private static final class Builder {
        final WorldGenLevel level;
        final BoundingBox chunkBB;
        final BlockPos origin;

        Builder(WorldGenLevel level, BoundingBox chunkBB, BlockPos origin) {
            this.level = level;
            this.chunkBB = chunkBB;
            this.origin = origin;
        }

        /**
         * Any position outside the current chunk's box is dropped silently. Flag 2 sends the
         * change to clients without triggering neighbour updates.
         */
        void set(int dx, int dy, int dz, BlockState state) {
            BlockPos pos = this.origin.offset(dx, dy, dz);
            if (this.chunkBB.isInside(pos)) {
                this.level.setBlock(pos, state, 2);
            }
        }

        /**
         * Both bounds are inclusive and must be given low to high, otherwise nothing is written.
         * For example, fill(1,4,1,7,4,7) writes a 7x7 layer of 49 blocks.
         */
        void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        set(x, y, z, state);
                    }
                }
            }
        }

        /** Column of the given block straight down until the original terrain is reached. */
        void foundation(int dx, int dz, BlockState state) {
            // Walks down from one block under the origin layer, at most BELOW blocks. It stops at
            // the first solid block or at the edge of the chunk. If terrain starts 3 blocks down,
            // it fills dy -1 and -2, then stops.
            for (int dy = -1; dy >= -BELOW; dy--) {
                BlockPos pos = this.origin.offset(dx, dy, dz);
                if (!this.chunkBB.isInside(pos)) {
                    return;
                }
                BlockState existing = this.level.getBlockState(pos);
                // Air, any block holding fluid, and replaceable blocks such as grass or snow are
                // all filled. Anything else counts as ground.
                if (existing.isAir() || !existing.getFluidState().isEmpty() || existing.canBeReplaced()) {
                    this.level.setBlock(pos, state, 2);
                } else {
                    return;
                }
            }
        }
    }

    // ----- weather station: 9x9 cracked hut with instruments -----

    private void weatherStation(Builder b, RandomSource random) {
        BlockState floor = Blocks.POLISHED_ANDESITE.defaultBlockState();
        BlockState wall = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState cracked = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        // Each column gets a foundation, a floor at y=0, and five blocks of air above it, which
        // cut away terrain that would fill the hut.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                b.foundation(x, z, Blocks.COBBLESTONE.defaultBlockState());
                b.set(x, 0, z, floor);
                b.fill(x, 1, z, x, 5, z, Blocks.AIR.defaultBlockState());
            }
        }
        for (int i = 0; i < 9; i++) {
            for (int y = 1; y <= 3; y++) {
                // Gaps appear only in the top wall row, where (i+9)%5==0, which gives i=1 and i=6
                // on every wall. All other wall blocks are cracked with a 1-in-4 chance.
                boolean collapsed = (i + y * 3) % 5 == 0 && y == 3;
                BlockState w = collapsed ? Blocks.AIR.defaultBlockState()
                        : (random.nextInt(4) == 0 ? cracked : wall);
                b.set(i, y, 0, w);
                b.set(i, y, 8, w);
                b.set(0, y, i, w);
                b.set(8, y, i, w);
            }
        }
        // door on the north side, windows
        b.set(4, 1, 0, Blocks.AIR.defaultBlockState());
        b.set(4, 2, 0, Blocks.AIR.defaultBlockState());
        // Two windows are set into the south wall, opposite the door.
        b.set(2, 2, 8, Blocks.GLASS_PANE.defaultBlockState());
        b.set(6, 2, 8, Blocks.GLASS_PANE.defaultBlockState());
        // roof
        b.fill(1, 4, 1, 7, 4, 7, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        // instruments
        b.set(4, 1, 4, FrontBlocks.WEATHER_STATION_CORE.get().defaultBlockState());
        b.set(6, 1, 6, FrontBlocks.BAROMETER_BLOCK.get().defaultBlockState()
                .setValue(InstrumentBlock.FACING, Direction.NORTH));
        b.set(2, 1, 2, FrontBlocks.THERMOMETER_BLOCK.get().defaultBlockState()
                .setValue(InstrumentBlock.FACING, Direction.SOUTH));
        // A mast of iron bars rises from the roof at y=4 through y=7 and carries the wind vane at
        // y=8.
        b.fill(4, 5, 4, 4, 7, 4, Blocks.IRON_BARS.defaultBlockState());
        b.set(4, 8, 4, FrontBlocks.WIND_VANE.get().defaultBlockState());
        b.set(7, 5, 1, FrontBlocks.RAIN_GAUGE.get().defaultBlockState());
    }

    // ----- storm shelter: buried vault with a storm shutter -----

    private void stormShelter(Builder b, RandomSource random) {
        BlockState shell = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState panel = FrontBlocks.INSULATED_PANEL.get().defaultBlockState();
        // Lays down a solid 7x7x7 block from y=-6 to 0, then hollows out the 5x5x4 room. This
        // leaves a two-layer roof at y -1 and 0.
        b.fill(0, -6, 0, 6, 0, 6, shell);
        b.fill(1, -5, 1, 5, -2, 5, Blocks.AIR.defaultBlockState());
        for (int y = -5; y <= -2; y++) {
            // Insulated panels replace the middle block of each wall on every room level.
            b.set(0, y, 3, panel);
            b.set(6, y, 3, panel);
            b.set(3, y, 0, panel);
            b.set(3, y, 6, panel);
        }
        // Only the floor inside the walls is swapped, so the shell's outer ring at y=-6 stays
        // stone bricks.
        b.fill(1, -6, 1, 5, -6, 5, Blocks.POLISHED_ANDESITE.defaultBlockState());
        // ladder shaft up to the surface hatch
        for (int y = -5; y <= -1; y++) {
            b.set(3, y, 1, Blocks.AIR.defaultBlockState());
            // The ladder column at x3 z1 runs from the floor up through both roof layers. FACING
            // south puts its back against the north wall.
            b.set(3, y, 1, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));
        }
        // The trapdoor sits on the surface layer y=0, directly over the ladder shaft.
        b.set(3, 0, 1, Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP));
        // storm shutter by the south wall
        b.set(3, -3, 5, FrontBlocks.STORM_SHUTTER.get().defaultBlockState()
                .setValue(StormShutterBlock.FACING, Direction.SOUTH));
        b.set(1, -5, 1, Blocks.LANTERN.defaultBlockState());
        b.set(5, -5, 5, FrontBlocks.HYGROMETER_BLOCK.get().defaultBlockState());
    }

    // ----- collapsed wind farm: one standing turbine and two toppled ones -----

    private void windFarm(Builder b, RandomSource random) {
        BlockState concrete = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
        BlockState tower = Blocks.WHITE_CONCRETE.defaultBlockState();
        BlockState nacelle = Blocks.IRON_BLOCK.defaultBlockState();
        // standing turbine
        b.foundation(2, 6, concrete);
        // The tower base stands on a foundation and rises nine blocks, so the nacelle sits at
        // y=10.
        b.set(2, 0, 6, concrete);
        for (int y = 1; y <= 9; y++) {
            b.set(2, y, 6, tower);
        }
        b.set(2, 10, 6, nacelle);
        b.set(2, 10, 5, Blocks.WHITE_CONCRETE_POWDER.defaultBlockState()); // rotor hub stub
        // toppled turbines lying on the ground
        for (int t = 0; t < 2; t++) {
            // The bases land at (9,3) and (16,9).
            int bx = 9 + t * 7;
            int bz = 3 + t * 6;
            b.foundation(bx, bz, concrete);
            b.set(bx, 0, bz, concrete);
            // The length (4 to 6) comes from a generator seeded with the origin and t, not from
            // the random passed in. This way every chunk's call computes the same length, and a
            // tower that crosses a chunk edge stays continuous.
            int length = 4 + RandomSource.create(this.origin.asLong() + t).nextInt(3);
            for (int i = 1; i <= length && bx + i < 21; i++) {
                b.set(bx + i, 1, bz, tower);
            }
            // Parts that would reach x=21 are skipped. For example, with bx=16 and length 6, the
            // tower stops at x=20 and the nacelle at x=23 is not placed.
            if (bx + length + 1 < 21) {
                b.set(bx + length + 1, 1, bz, nacelle);
            }
        }
        b.set(10, 0, 6, Blocks.YELLOW_CONCRETE.defaultBlockState());
        b.set(11, 0, 6, Blocks.BLACK_CONCRETE.defaultBlockState());
    }

    // ----- flood marker post: striped pole with a rain gauge on top -----

    private void floodMarker(Builder b) {
        b.foundation(1, 1, Blocks.STONE.defaultBlockState());
        for (int y = 0; y < 9; y++) {
            // Even heights are yellow and odd heights black, but the two lowest blocks are always
            // stone bricks.
            BlockState band = (y % 2 == 0) ? Blocks.YELLOW_CONCRETE.defaultBlockState()
                    : Blocks.BLACK_CONCRETE.defaultBlockState();
            b.set(1, y, 1, y < 2 ? Blocks.STONE_BRICKS.defaultBlockState() : band);
        }
        b.set(1, 9, 1, FrontBlocks.RAIN_GAUGE.get().defaultBlockState());
        // flood level marks
        b.set(0, 3, 1, Blocks.BLUE_WOOL.defaultBlockState());
        b.set(2, 5, 1, Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
    }

    // ----- balloon wreck: a flattened scorch circle on the ground -----

    private void balloonWreck(Builder b, RandomSource random) {
        for (int x = 0; x < 11; x++) {
            for (int z = 0; z < 11; z++) {
                // The circle is centred on (5,5) with radius 5.2. For example, (0,5) at distance 5
                // is scorched, while (1,1) at about 5.66 is not.
                double d = Math.hypot(x - 5, z - 5);
                if (d <= 5.2) {
                    b.set(x, 0, z, Blocks.COARSE_DIRT.defaultBlockState());
                    // Flattened: ground that rises over the circle is cleared, so the scorch is the surface.
                    b.fill(x, 1, z, x, 6, z, Blocks.AIR.defaultBlockState());
                    // Carpet scraps appear only in the inner part, with a 1-in-3 chance. Debris
                    // placed later can overwrite them.
                    if (d < 4.5 && random.nextInt(3) == 0) {
                        b.set(x, 1, z, Blocks.WHITE_CARPET.defaultBlockState());
                    }
                }
            }
        }
        b.set(4, 1, 6, Blocks.WHITE_WOOL.defaultBlockState());
        b.set(6, 1, 4, Blocks.WHITE_WOOL.defaultBlockState());
        b.set(5, 1, 6, Blocks.IRON_BARS.defaultBlockState());
        b.set(3, 1, 3, Blocks.IRON_CHAIN.defaultBlockState());
        // The crystal appears at random in half of the calls. That random comes from postProcess,
        // so the outcome can differ between chunk calls.
        if (random.nextBoolean()) {
            b.set(7, 1, 7, FrontBlocks.CHARGED_CRYSTAL_BLOCK.get().defaultBlockState());
        }
    }

    // ----- radar outpost: platform, radar, rods, and a drone over the pad -----

    private void radarOutpost(Builder b, RandomSource random, WorldGenLevel level, BoundingBox chunkBB) {
        BlockState platform = Blocks.SMOOTH_STONE.defaultBlockState();
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                b.foundation(x, z, Blocks.STONE_BRICKS.defaultBlockState());
                b.set(x, 0, z, platform);
                b.fill(x, 1, z, x, 6, z, Blocks.AIR.defaultBlockState());
            }
        }
        // Yellow markers are placed at x 0,2,4,6,8 along the north and south edges.
        for (int i = 0; i < 9; i += 2) {
            b.set(i, 1, 0, Blocks.YELLOW_CONCRETE.defaultBlockState());
            b.set(i, 1, 8, Blocks.YELLOW_CONCRETE.defaultBlockState());
        }
        // A 3x3 iron base at the centre carries the console at y=2 and the dish at y=3.
        b.fill(3, 1, 3, 5, 1, 5, Blocks.IRON_BLOCK.defaultBlockState());
        b.set(4, 2, 4, FrontBlocks.RADAR_CONSOLE.get().defaultBlockState());
        b.set(4, 3, 4, FrontBlocks.RADAR_DISH.get().defaultBlockState());
        b.set(2, 1, 2, Blocks.SMOOTH_STONE.defaultBlockState());
        b.set(6, 1, 6, FrontBlocks.LIGHTNING_ROD_MAST.get().defaultBlockState());
        b.set(6, 2, 6, FrontBlocks.LIGHTNING_ROD_MAST.get().defaultBlockState());
        b.set(6, 3, 6, FrontBlocks.LIGHTNING_ROD_MAST.get().defaultBlockState());
        // drone hovering over the pad
        BlockPos home = this.origin.offset(4, 4, 4);
        // Only the chunk whose box contains home spawns the drone, so the piece yields one drone
        // however many chunk calls run. The drone starts two blocks above home, centred on the
        // block.
        if (chunkBB.isInside(home)) {
            RadarDroneEntity drone = FrontEntities.RADAR_DRONE.get().create(level.getLevel(),
                    EntitySpawnReason.STRUCTURE);
            if (drone != null) {
                drone.setPos(home.getX() + 0.5, home.getY() + 2.0, home.getZ() + 0.5);
                drone.setHome(home);
                level.addFreshEntity(drone);
            }
        }
    }

    // ----- cloud platform: disc of cloud stone with a portal frame on top -----

    private void cloudPlatform(Builder b, RandomSource random) {
        BlockState stone = FrontBlocks.CLOUD_STONE.get().defaultBlockState();
        BlockState rime = FrontBlocks.RIME_BLOCK.get().defaultBlockState();
        for (int x = 0; x < 17; x++) {
            for (int z = 0; z < 17; z++) {
                double d = Math.hypot(x - 8, z - 8);
                if (d <= 8.2) {
                    // The disc thickens toward the centre. At d=0 it fills y -2..0, at d=5 it
                    // fills y -1..0, and at d=7.5 it fills only y=0.
                    int depth = d < 4.0 ? 3 : (d < 7.0 ? 2 : 1);
                    b.fill(x, -depth + 1, z, x, 0, z, stone);
                    // Rime scattered on the top is limited to the outer rim (d>7.4), with a 1-in-3
                    // chance per column.
                    if (d > 7.4 && random.nextInt(3) == 0) {
                        b.set(x, 1, z, rime);
                    }
                }
            }
        }
        // The crystal replaces the top stone at the exact centre.
        b.set(8, 0, 8, FrontBlocks.CHARGED_CRYSTAL_BLOCK.get().defaultBlockState());
        b.set(5, 1, 11, FrontBlocks.UPPER_AIR_PORTAL_FRAME.get().defaultBlockState());
    }

    // ----- rime spire: tapering ice column with crystals at one and two thirds of its height -----

    private void rimeSpire(Builder b, RandomSource random) {
        BlockState rime = FrontBlocks.RIME_BLOCK.get().defaultBlockState();
        BlockState stone = FrontBlocks.CLOUD_STONE.get().defaultBlockState();
        // The height (18 to 27) is seeded from the origin alone, so every chunk call builds the
        // same spire.
        int height = 18 + RandomSource.create(this.origin.asLong()).nextInt(10);
        b.fill(1, -2, 1, 5, 0, 5, stone);
        for (int y = 1; y <= height; y++) {
            // For example, with height 18, y 1..5 use radius 2, y 6..11 use radius 1, and y 12..18
            // are a single block.
            int radius = y < height / 3 ? 2 : (y < height * 2 / 3 ? 1 : 0);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // At radius 2 this drops the four corners of the 5x5 square and leaves 21
                    // blocks. At radius 1 it keeps the whole 3x3.
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        b.set(3 + dx, y, 3 + dz, rime);
                    }
                }
            }
        }
        // The crystals replace the central rime block at height/3 and at height*2/3. For height
        // 18, these are y=6 and y=12.
        b.set(3, height / 3, 3, FrontBlocks.CHARGED_CRYSTAL_BLOCK.get().defaultBlockState());
        b.set(3, height * 2 / 3, 3, FrontBlocks.CHARGED_CRYSTAL_BLOCK.get().defaultBlockState());
    }
}
