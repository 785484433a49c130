// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence.
package net.minecraft.util;

/** Display text ready for drawing; {@link #text()} is its plain string. */
public interface FormattedCharSequence {
    String text();
}
