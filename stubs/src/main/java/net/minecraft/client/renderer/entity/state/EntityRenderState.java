// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState.
package net.minecraft.client.renderer.entity.state;

/** What one frame needs of an entity, taken before any drawing. */
public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords;
}
