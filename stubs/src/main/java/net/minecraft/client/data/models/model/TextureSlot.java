// Stand-in for Minecraft's net.minecraft.client.data.models.model.TextureSlot.
package net.minecraft.client.data.models.model;

/** A named texture variable of a model, written as "#name" where a face refers to it. */
public record TextureSlot(String name) {
    public static final TextureSlot ALL = create("all"), TOP = create("top"), BOTTOM = create("bottom"),
            SIDE = create("side"), FRONT = create("front"), PARTICLE = create("particle"), LAYER0 = create("layer0");

    public static TextureSlot create(String name) { return new TextureSlot(name); }

    @Override public String toString() { return "#" + name; }
}
