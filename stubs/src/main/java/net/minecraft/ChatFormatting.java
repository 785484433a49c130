// Stand-in for Minecraft's net.minecraft.ChatFormatting.
package net.minecraft;

public enum ChatFormatting { GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED }
