// Stand-in for NeoForge's net.neoforged.neoforge.client.model.generators.template.ElementBuilder.
package net.neoforged.neoforge.client.model.generators.template;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.client.data.models.model.TextureSlot;
import net.minecraft.core.Direction;
import net.minecraft.data.DataProvider;

/** One box of a model, in model units (0 to 16 spans a block), with its faces' textures. */
public class ElementBuilder {
    private List<Float> from = List.of(0f, 0f, 0f), to = List.of(16f, 16f, 16f);
    private Map<String, Object> rotation;
    private final Map<String, Object> faces = new LinkedHashMap<>();

    public ElementBuilder from(float x, float y, float z) {
        from = List.of(x, y, z);
        return this;
    }

    public ElementBuilder to(float x, float y, float z) {
        to = List.of(x, y, z);
        return this;
    }

    public ElementBuilder textureAll(TextureSlot texture) { return allFaces((dir, face) -> face.texture(texture)); }

    public ElementBuilder allFaces(BiConsumer<Direction, FaceBuilder> face) {
        for (Direction d : Direction.values()) {
            // Each call starts every face afresh, dropping what an earlier call set; NeoForge's
            // reuses the existing face builder for that direction.
            FaceBuilder b = new FaceBuilder();
            face.accept(d, b);
            faces.put(d.getSerializedName(), b.json);
        }
        return this;
    }

    public ElementBuilder rotation(Consumer<RotationBuilder> rotation) {
        RotationBuilder b = new RotationBuilder();
        rotation.accept(b);
        this.rotation = b.json;
        return this;
    }

    Object json() { return DataProvider.obj("from", from, "to", to, "rotation", rotation, "faces", faces); }

    public static class FaceBuilder {
        final Map<String, Object> json = new LinkedHashMap<>();

        public FaceBuilder texture(TextureSlot texture) {
            json.put("texture", "#" + texture.name());
            return this;
        }
    }

    public static class RotationBuilder {
        final Map<String, Object> json = new LinkedHashMap<>();

        public RotationBuilder origin(float x, float y, float z) {
            json.put("origin", List.of(x, y, z));
            return this;
        }

        public RotationBuilder singleAxis(Direction.Axis axis, float angle) {
            json.put("axis", axis);
            json.put("angle", angle);
            return this;
        }
    }
}
