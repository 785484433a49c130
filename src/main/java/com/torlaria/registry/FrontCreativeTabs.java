/*
 * Registers one creative tab under the torlaria namespace that lists every item FrontItems
 * exposes.
 */
package com.torlaria.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Single creative tab in the torlaria namespace.
 */
public final class FrontCreativeTabs {

    private FrontCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "torlaria");

    /**
     * The icon is built lazily from the handheld barometer. The tab contents follow the iteration
     * order of FrontItems.all(), so items appear in whatever order that list gives.
     */
    public static final Supplier<CreativeModeTab> TAB = TABS.register("tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("torlaria.tab"))
            .icon(() -> new ItemStack(FrontItems.HANDHELD_BAROMETER.get()))
            .displayItems((params, output) -> FrontItems.all().forEach(item -> output.accept(item.get())))
            .build());
}
