// Host launcher: the vanilla data-pack registries the mod's worldgen builds on (shared by the world and the data run).
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** Climate of a plain world: temperature, downfall; a temperature above 1.5 means no precipitation. */
    private static final Map<String, float[]> CLIMATE = Map.ofEntries(
            Map.entry("badlands", new float[] {2.0F, 0.0F}), Map.entry("eroded_badlands", new float[] {2.0F, 0.0F}),
            Map.entry("wooded_badlands", new float[] {2.0F, 0.0F}), Map.entry("desert", new float[] {2.0F, 0.0F}),
            Map.entry("savanna", new float[] {2.0F, 0.0F}), Map.entry("savanna_plateau", new float[] {2.0F, 0.0F}),
            Map.entry("windswept_savanna", new float[] {2.0F, 0.0F}), Map.entry("snowy_plains", new float[] {0.0F, 0.5F}),
            Map.entry("snowy_slopes", new float[] {-0.3F, 0.9F}), Map.entry("stony_peaks", new float[] {1.0F, 0.3F}),
            Map.entry("taiga", new float[] {0.25F, 0.8F}), Map.entry("windswept_hills", new float[] {0.2F, 0.3F}),
            Map.entry("meadow", new float[] {0.5F, 0.8F}), Map.entry("swamp", new float[] {0.8F, 0.9F}),
            Map.entry("mangrove_swamp", new float[] {0.8F, 0.9F}), Map.entry("forest", new float[] {0.7F, 0.8F}),
            Map.entry("birch_forest", new float[] {0.6F, 0.6F}));

    public static RegistryAccess registries() {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        for (var f : Biomes.class.getFields()) {
            try {
                @SuppressWarnings("unchecked") ResourceKey<Biome> k = (ResourceKey<Biome>) f.get(null);
                float[] c = CLIMATE.getOrDefault(k.identifier().getPath(), new float[] {0.8F, 0.4F});
                if (k.identifier().getPath().contains("ocean")) c = new float[] {0.5F, 0.5F};
                biomes.registerForHolder(k, new Biome.BiomeBuilder().hasPrecipitation(c[0] <= 1.5F)
                        .temperature(c[0]).downfall(c[1]).build());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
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
