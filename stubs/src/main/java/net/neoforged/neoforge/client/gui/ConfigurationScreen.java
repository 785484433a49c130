// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Lists every value of the mod's configs as "type: path = value" (read-only in the stand-in). */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    /**
     * The parent is not kept; NeoForge's screen stores it and goes back to it on close.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = 24;
        for (ModConfig config : container.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> v : config.spec().getValues()) {
                graphics.text(font, config.type().extension() + ": " + String.join(".", v.getPath()) + " = " + v.get(),
                        8, y, 0xFFE0E0E0, false);
                y += font.lineHeight + 2;
            }
        }
    }
}
