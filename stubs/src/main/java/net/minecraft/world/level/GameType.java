// Stand-in for Minecraft's net.minecraft.world.level.GameType.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
