// Stand-in for Minecraft's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** Chat text; {@link #getString()} is the plain text (translated through {@link MutableComponent#LANGUAGE}). */
public interface Component {
    String getString();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        String s = getString();
        return () -> s;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
