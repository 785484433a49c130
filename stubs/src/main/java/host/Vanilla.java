// Stand-in host launcher: the vanilla data-pack registries the mod's worldgen builds on (shared by the world and the data run).
package host;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TimelineTags;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.timeline.Timeline;

/** A fresh set of the vanilla registries each call: bootstraps register into them, so never share one between runs. */
public final class Vanilla {
    private Vanilla() {}

    /** Climate of a plain world by the biome's name: temperature, downfall; above 1.5 no precipitation. */
    private static float[] climate(String name) {
        // Climate comes from patterns in the biome's name, not from each biome's vanilla settings:
        // a desert gets 1.8 and 0.05 here, where vanilla's has 2.0 and 0.
        if (name.matches(".*(badlands|desert|savanna).*")) return new float[] {1.8F, 0.05F};
        if (name.contains("snowy")) return new float[] {-0.2F, 0.6F};
        if (name.matches(".*(taiga|windswept|peaks).*")) return new float[] {0.3F, 0.5F};
        if (name.contains("swamp")) return new float[] {0.85F, 0.95F};
        if (name.matches(".*(forest|meadow).*")) return new float[] {0.65F, 0.7F};
        return name.contains("ocean") ? new float[] {0.5F, 0.5F} : new float[] {0.8F, 0.4F};
    }

    public static RegistryAccess registries() {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        for (var f : Biomes.class.getFields()) {
            try {
                @SuppressWarnings("unchecked") ResourceKey<Biome> k = (ResourceKey<Biome>) f.get(null);
                float[] c = climate(k.identifier().getPath());
                biomes.registerForHolder(k, new Biome.BiomeBuilder().hasPrecipitation(c[0] <= 1.5F)
                        .temperature(c[0]).downfall(c[1]).build());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // These tags hold fewer biomes than vanilla's: cold and frozen oceans are left out, and
        // the river tag is bound empty although vanilla's holds river and frozen_river.
        tag(biomes, BiomeTags.IS_OCEAN, "ocean", "deep_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "warm_ocean");
        tag(biomes, BiomeTags.IS_DEEP_OCEAN, "deep_ocean", "deep_lukewarm_ocean");
        tag(biomes, BiomeTags.IS_BEACH, "beach");
        tag(biomes, BiomeTags.IS_RIVER);
        tag(biomes, BiomeTags.IS_MOUNTAIN, "meadow", "snowy_slopes", "stony_peaks");
        Registry<WorldClock> clocks = new Registry<>(Registries.WORLD_CLOCK);
        clocks.registerForHolder(WorldClocks.OVERWORLD, new WorldClock());
        Registry<Timeline> timelines = new Registry<>(Registries.TIMELINE);
        timelines.bindTag(TimelineTags.IN_OVERWORLD, List.of(timelines.registerForHolder(
                ResourceKey.create(Registries.TIMELINE, Identifier.withDefaultNamespace("day")), new Timeline())));
        List<Registry<?>> all = new ArrayList<>(List.of(biomes, clocks, timelines,
                new Registry<>(Registries.PLACED_FEATURE), new Registry<>(Registries.CONFIGURED_CARVER)));
        return new RegistryAccess(all);
    }

    private static void tag(Registry<Biome> biomes, TagKey<Biome> tag, String... names) {
        List<Holder<Biome>> members = new ArrayList<>();
        for (String n : names) biomes.get(Identifier.withDefaultNamespace(n)).ifPresent(members::add);
        biomes.bindTag(tag, members);
    }
}
