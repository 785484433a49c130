// Stand-in for Minecraft's net.minecraft.client.Options.
package net.minecraft.client;

/** The client options the mod reads, at their usual defaults. */
public class Options {
    public boolean hideGui;
    private final OptionInstance<Integer> weatherRadius = new OptionInstance<>(10);
    private final int renderDistance = 12;

    public OptionInstance<Integer> weatherRadius() { return weatherRadius; }

    /** In chunks. */
    public int getEffectiveRenderDistance() { return renderDistance; }
}
