/*
 * Registers every data provider for the client data run. The worldgen registry entries are added
 * first, and the resulting lookup is then shared by the providers that need registry contents,
 * while the asset providers get only the pack output.
 */
package com.torlaria.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Wires the data generators onto the client data run. One event, one entry point; every
 * provider below registers itself from here.
 */
@EventBusSubscriber(modid = "torlaria")
public final class FrontDataGen {

    private FrontDataGen() {}

    @SubscribeEvent
    public static void gather(GatherDataEvent.Client event) {
        // All providers write through this one pack output.
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        // Adds the datapack registry entries from FrontWorldgen; the lookup below includes them.
        event.createDatapackRegistryObjects(FrontWorldgen.builder());
        // This must be read after createDatapackRegistryObjects; a read before that call would not
        // include the FrontWorldgen entries.
        CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();

        event.addProvider(new FrontTextureProvider(output));
        event.addProvider(new FrontModelProvider(output));
        event.addProvider(new FrontLanguageProvider(output));
        event.addProvider(new FrontAssetProviders.Sounds(output));
        event.addProvider(new FrontAssetProviders.Particles(output));
        event.addProvider(new FrontAssetProviders.Equipment(output));
        // Recipes, loot, advancements and tags receive the lookup future and resolve it when they
        // run. The texture, model, language, sound, particle and equipment providers above need no
        // registry access.
        event.addProvider(new FrontRecipeProvider.Runner(output, lookup));
        event.addProvider(FrontLootProvider.create(output, lookup));
        event.addProvider(new FrontAdvancementProvider(output, lookup));
        event.addProvider(new FrontTagProviders.BlockTagProvider(output, lookup));
        event.addProvider(new FrontTagProviders.ItemTagProvider(output, lookup));
        event.addProvider(new FrontTagProviders.BiomeTagProvider(output, lookup));
        event.addProvider(new FrontTagProviders.DamageTypeTagProvider(output, lookup));
    }
}
