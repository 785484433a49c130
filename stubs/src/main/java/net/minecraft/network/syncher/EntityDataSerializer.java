// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer.
package net.minecraft.network.syncher;

/** Names a synced value's type; values are shared in memory, so nothing is serialized. */
public final class EntityDataSerializer<T> {
    EntityDataSerializer() {}
}
