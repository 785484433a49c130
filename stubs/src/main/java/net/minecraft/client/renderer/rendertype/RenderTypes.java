// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Each factory here gives a record of only a name and a texture, whereas Minecraft's render types
 * also carry their pipeline and draw state.
 */
public final class RenderTypes {
    private static final RenderType LIGHTNING = new RenderType("lightning", null);

    private RenderTypes() {}

    public static RenderType entityTranslucent(Identifier texture) { return entityTranslucent(texture, true); }

    public static RenderType entityTranslucent(Identifier texture, boolean outline) {
        return new RenderType(outline ? "entity_translucent" : "entity_translucent_no_outline", texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) { return entityTranslucentEmissive(texture, true); }

    public static RenderType entityTranslucentEmissive(Identifier texture, boolean outline) {
        return new RenderType(outline ? "entity_translucent_emissive" : "entity_translucent_emissive_no_outline", texture);
    }

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }

    public static RenderType lightning() { return LIGHTNING; }
}
