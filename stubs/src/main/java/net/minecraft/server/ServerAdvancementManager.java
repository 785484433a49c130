// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** The loaded advancements by id. */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> byId = new HashMap<>();

    /**
     * Advancements enter only through add here, while Minecraft loads them from data packs.
     */
    public void add(AdvancementHolder holder) { byId.put(holder.id(), holder); }

    public AdvancementHolder get(Identifier id) { return byId.get(id); }

    public java.util.Collection<AdvancementHolder> getAllAdvancements() { return byId.values(); }
}
