/*
 * Mod entry point: the loader builds it once with the mod event bus, and the constructor hooks
 * each deferred register and a few setup listeners onto that bus, then registers the common
 * config. The static id helper puts paths into this mod's namespace.
 */
package com.torlaria;

import com.torlaria.network.FrontNetwork;
import com.torlaria.registry.FrontAttachments;
import com.torlaria.registry.FrontBlockEntities;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontCreativeTabs;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontItems;
import com.torlaria.registry.FrontMenus;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontRegistries;
import com.torlaria.registry.FrontSounds;
import com.torlaria.registry.FrontStructures;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The annotation value must equal MODID so the loader matches this class to the mod id.
 */
@Mod(Front.MODID)
public final class Front {
    public static final String MODID = "torlaria";

    public static final Logger LOGGER = LoggerFactory.getLogger("Front");

    public Front(IEventBus modBus, ModContainer container) {

        // Each deferred register only adds its entries when the bus fires registry events, so all
        // must be attached here in the constructor, before those events fire.
        FrontBlocks.BLOCKS.register(modBus);
        FrontItems.ITEMS.register(modBus);
        FrontBlockEntities.BLOCK_ENTITIES.register(modBus);
        FrontEntities.ENTITIES.register(modBus);
        FrontCreativeTabs.TABS.register(modBus);
        FrontSounds.SOUNDS.register(modBus);
        FrontParticles.PARTICLES.register(modBus);
        FrontAttachments.ATTACHMENTS.register(modBus);
        FrontDataComponents.COMPONENTS.register(modBus);
        FrontMenus.MENUS.register(modBus);
        FrontDimensions.CHUNK_GENERATORS.register(modBus);
        FrontStructures.STRUCTURE_TYPES.register(modBus);
        FrontStructures.STRUCTURE_PIECES.register(modBus);
        FrontGameTests.FUNCTIONS.register(modBus);

        // These method references do not run now; each runs later, when the bus posts the event
        // type it takes as its parameter.
        modBus.addListener(FrontRegistries::onNewDatapackRegistries);
        modBus.addListener(FrontNetwork::register);
        modBus.addListener(FrontGameTests::registerTests);

        container.registerConfig(ModConfig.Type.COMMON, FrontConfig.COMMON_SPEC);
    }

    /**
     * Builds an identifier in this mod's namespace, e.g. id("tornado") gives torlaria:tornado.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
