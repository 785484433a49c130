// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ConstantValue.
package net.minecraft.world.level.storage.loot.providers.number;

public record ConstantValue(float value) implements NumberProvider {
    public static ConstantValue exactly(float value) { return new ConstantValue(value); }
}
