// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only the break sound, without Minecraft's volume, pitch, step, place, hit and fall sounds.
 */
public final class SoundType {
    public static final SoundType STONE = of("stone"), WOOD = of("wood"), GRAVEL = of("gravel"), GRASS = of("grass"),
            METAL = of("metal"), GLASS = of("glass"), WOOL = of("wool"), SAND = of("sand"), SNOW = of("snow"),
            CALCITE = of("calcite"), AMETHYST = of("amethyst_block"), COPPER = of("copper"), ANCIENT_DEBRIS = of("ancient_debris");
    private final SoundEvent breakSound;

    private SoundType(SoundEvent breakSound) { this.breakSound = breakSound; }
    private static SoundType of(String name) {
        return new SoundType(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + ".break")));
    }
    public SoundEvent getBreakSound() { return breakSound; }
}
