// Stand-in host launcher: the game-test server's run of every registered game test (NeoForge's gametest run).
package host;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.GZIPInputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/**
 * Starts a fresh world and runs the registered tests batch by batch (one batch per environment, in registration
 * order): each test in its own empty area of the overworld (its structure placed in a row, padding apart), all tests
 * of a batch on the same world ticks, each on its own timeline until it passes, fails or times out.
 */
public final class GameTests {
    private GameTests() {}

    private record Run(Identifier id, GameTestInstance test, GameTestHelper helper) {}

    /** Runs every registered test, prints each result; 0 when every required test passed, else 1. */
    public static int run() {
        try {
            Host host = Host.start(Files.createTempDirectory("gametest"));
            Map<Holder<TestEnvironmentDefinition<?>>, List<Map.Entry<Identifier, GameTestInstance>>> batches = new LinkedHashMap<>();
            for (var e : Host.gameTests.entrySet())
                if (!e.getValue().info().manualOnly()) batches.computeIfAbsent(e.getValue().info().environment(), k -> new ArrayList<>()).add(e);
            ServerLevel level = host.overworld;
            // A player joins the test world here, and the test areas start 48 blocks east and
            // south of its block, while the game's test server runs with no player.
            BlockPos spawn = host.player.blockPosition();
            int passed = 0, failed = 0, z = spawn.getZ() + 48;
            for (var batch : batches.entrySet()) {
                TestEnvironmentDefinition<?> env = batch.getKey().value();
                env.setup(level);
                List<Run> runs = new ArrayList<>();
                int x = spawn.getX() + 48, depth = 0;
                for (var e : batch.getValue()) {
                    TestData<?> data = e.getValue().info();
                    int[] size = structureSize(data.structure());
                    while (NoiseBasedChunkGenerator.continent(Host.SEED, x, z) < 0.5) x += 16;
                    BlockPos origin = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                    for (BlockPos p : BlockPos.betweenClosed(origin, origin.offset(size[0] - 1, size[1] - 1, size[2] - 1)))
                        if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    runs.add(new Run(e.getKey(), e.getValue(), new GameTestHelper(level, origin, data.maxTicks(), (Math.max(size[0], size[2]) + 15) >> 4)));
                    x += size[0] + data.padding();
                    depth = Math.max(depth, size[2] + data.padding());
                }
                z += Math.max(depth, 64);
                for (int t = 0; runs.stream().anyMatch(r -> r.helper.state() == GameTestHelper.State.RUNNING); t++) {
                    for (Run r : runs) if (t == r.test.info().setupTicks()) {
                        try {
                            r.test.run(r.helper);
                        } catch (RuntimeException ex) {
                            r.helper.fail(ex);
                        }
                    }
                    try {
                        host.tick(1);
                    } catch (RuntimeException ex) {
                        for (Run r : runs) r.helper.fail(new IllegalStateException("the world tick failed", ex));
                    }
                    for (Run r : runs) if (t >= r.test.info().setupTicks()) r.helper.tick();
                }
                for (Run r : runs) {
                    r.helper.cleanup();
                    boolean ok = r.helper.state() == GameTestHelper.State.SUCCEEDED;
                    if (ok) passed++;
                    else if (r.test.info().required()) failed++;
                    System.out.println((ok ? "PASS " : "FAIL ") + r.id + " after " + r.helper.getTick() + " ticks"
                            + (ok ? "" : ": " + describe(r.helper.error())));
                }
                env.teardown(level);
            }
            System.out.println(passed + " of " + Host.gameTests.size() + " game tests passed" + (failed > 0 ? ", " + failed + " required failed" : ""));
            host.stop();
            return failed > 0 ? 1 : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String describe(Throwable e) {
        if (e instanceof net.minecraft.gametest.framework.GameTestAssertException) return e.getMessage();
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    /** The size (x, y, z) of a structure file data/NS/structure/PATH.nbt (gzipped NBT) on the classpath. */
    private static int[] structureSize(Identifier id) throws IOException {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        InputStream raw = GameTests.class.getClassLoader().getResourceAsStream(path);
        if (raw == null) throw new FileNotFoundException("no structure " + path);
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
            if (in.readByte() != 10) throw new IOException("not a structure: " + path);
            in.readUTF();
            for (int type; (type = in.readByte()) != 0; ) {
                if (!in.readUTF().equals("size")) skip(in, type);
                else if (type == 9 && in.readByte() == 3 && in.readInt() == 3) return new int[] {in.readInt(), in.readInt(), in.readInt()};
                else break;
            }
        }
        throw new IOException("no size in " + path);
    }

    private static void skip(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1, 2, 3, 4, 5, 6 -> in.skipNBytes(new int[] {0, 1, 2, 4, 8, 4, 8}[type]);
            case 7 -> in.skipNBytes(in.readInt());
            case 8 -> in.readUTF();
            case 9 -> {
                int t = in.readByte();
                for (int n = in.readInt(); n > 0; n--) skip(in, t);
            }
            case 10 -> {
                for (int t; (t = in.readByte()) != 0; ) {
                    in.readUTF();
                    skip(in, t);
                }
            }
            case 11 -> in.skipNBytes(4L * in.readInt());
            case 12 -> in.skipNBytes(8L * in.readInt());
            default -> throw new IOException("bad NBT tag type " + type);
        }
    }
}
