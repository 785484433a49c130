// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** One level's saved data: each type's object is made (or decoded from the saved tags) once and kept. */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> live = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Map<Identifier, Tag> saved;

    public DimensionDataStorage(Map<Identifier, Tag> saved) { this.saved = saved; }

    public DimensionDataStorage() { this(new HashMap<>()); }

    /** Host: the tags a save left, read before any data is asked for. */
    public void load(Map<Identifier, Tag> tags) { saved.putAll(tags); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        types.put(type.id(), type);
        return (T) live.computeIfAbsent(type.id(), id -> {
            Tag tag = saved.get(id);
            return tag != null ? type.codec().decode(tag) : type.constructor().get();
        });
    }

    /** Encodes every dirty object through its type's codec; the result feeds a new storage. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<Identifier, Tag> saveAll() {
        types.forEach((id, type) -> {
            SavedData data = live.get(id);
            if (data != null && data.isDirty()) {
                saved.put(id, ((SavedDataType) type).codec().encode(data));
                data.setDirty(false);
            }
        });
        return saved;
    }
}
