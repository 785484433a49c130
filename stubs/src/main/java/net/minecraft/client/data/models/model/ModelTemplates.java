// Stand-in for Minecraft's net.minecraft.client.data.models.model.ModelTemplates.
package net.minecraft.client.data.models.model;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;

public final class ModelTemplates {
    private ModelTemplates() {}

    static ModelTemplate of(String parent, TextureSlot... slots) {
        return new ModelTemplate(Optional.of(Identifier.withDefaultNamespace(parent)), "", Set.of(slots), List.of());
    }

    /**
     * CUBE_ALL and CUBE_BOTTOM_TOP are package-private here, while the game's class makes them
     * public.
     */
    static final ModelTemplate CUBE_ALL = of("block/cube_all", TextureSlot.ALL);
    static final ModelTemplate CUBE_BOTTOM_TOP = of("block/cube_bottom_top", TextureSlot.TOP, TextureSlot.BOTTOM, TextureSlot.SIDE);
    public static final ModelTemplate CUBE_ORIENTABLE = of("block/orientable", TextureSlot.TOP, TextureSlot.FRONT, TextureSlot.SIDE);
    public static final ModelTemplate FLAT_ITEM = of("item/generated", TextureSlot.LAYER0);
}
