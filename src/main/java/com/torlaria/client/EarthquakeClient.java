/*
 * Tracks live earthquakes on the client and turns them into one shaking strength at the player's
 * position, plus dust particles. start adds quakes as payloads arrive, tick drops expired ones,
 * takes the maximum of Seismic.local over the rest and stores it for shaking() to read, then calls
 * dust while it is noticeable. reset clears everything. All state is static, shared by every
 * caller, and the quake list is a plain ArrayList.
 */
package com.torlaria.client;

import com.torlaria.network.EarthquakePayload;
import com.torlaria.world.Seismic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Client-side earthquake state: which quakes are live, how strongly the
 * player feels them (screen-shake input via {@link #shaking()}), and the
 * dust particles spawned around the player.
 */
public final class EarthquakeClient {

    private static final List<EarthquakePayload> QUAKES = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.create();
    private static float shaking;

    private EarthquakeClient() {}

    public static void start(EarthquakePayload payload) {
        QUAKES.add(payload);
    }

    public static void reset() {
        QUAKES.clear();
        shaking = 0f;
    }

    /** The strongest shaking the player currently feels from any live quake. */
    public static float shaking() {
        return shaking;
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            shaking = 0f;
            return;
        }

        long now = level.getGameTime();
        // A quake is dropped 20 ticks after Seismic.totalTicks for its magnitude has elapsed since
        // its start tick, counted in level game time.
        QUAKES.removeIf(q -> now - q.startTick() > Seismic.totalTicks(q.magnitude()) + 20);

        float felt = 0f;
        for (EarthquakePayload q : QUAKES) {
            double dx = player.getX() - q.x();
            double dz = player.getZ() - q.z();
            // Distance is horizontal only, so the player's height above or below the epicentre has
            // no effect.
            float local = Seismic.local(q.magnitude(), Math.sqrt(dx * dx + dz * dz), now - q.startTick());
            felt = Math.max(felt, local);
        }
        // Stays 0 when no quakes are live, because felt starts at 0 and only grows through max.
        shaking = felt;

        // Dust kicked up near the player while the shaking is noticeable.
        if (felt > 0.1f) {
            dust(level, player, felt);
        }
    }

    private static void dust(ClientLevel level, LocalPlayer player, float felt) {
        // Truncated, so felt 0.47 gives 4 ground attempts and 4 / 2 + 1 = 3 ceiling particles.
        // Since tick calls this only above 0.1, count is at least 1.
        int count = (int) (felt * 10f);
        for (int i = 0; i < count; i++) {
            // Columns are picked uniformly in a 24 by 24 block square centred on the player.
            int x = (int) Math.floor(player.getX() + (RANDOM.nextDouble() - 0.5) * 24);
            int z = (int) Math.floor(player.getZ() + (RANDOM.nextDouble() - 0.5) * 24);
            // The heightmap gives the first free Y in the column, so top - 1 is the surface block
            // whose texture the particle shows; air there leaves nothing to kick up.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos ground = new BlockPos(x, top - 1, z);
            BlockState state = level.getBlockState(ground);
            if (state.isAir()) continue;
            level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    x + RANDOM.nextDouble(), top + 0.1, z + RANDOM.nextDouble(),
                    (RANDOM.nextDouble() - 0.5) * 0.2, 0.15 + RANDOM.nextDouble() * 0.2 * felt,
                    (RANDOM.nextDouble() - 0.5) * 0.2);
        }

        // Ceiling dust from the first solid block within 8 blocks above the head.
        BlockPos above = player.blockPosition().above(2);
        // Checks blocks 2 to 9 above the player's block position. Only the first non-air block
        // sheds dust, which is why the loop breaks after it.
        for (int dy = 0; dy < 8; dy++) {
            BlockPos head = above.above(dy);
            BlockState state = level.getBlockState(head);
            if (state.isAir()) continue;
            for (int i = 0; i < count / 2 + 1; i++) {
                level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                        head.getX() + (RANDOM.nextDouble() - 0.5) * 6,
                        head.getY() - 0.05,
                        head.getZ() + (RANDOM.nextDouble() - 0.5) * 6,
                        0, 0, 0);
            }
            break;
        }
    }
}
