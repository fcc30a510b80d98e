// Stand-in for Minecraft's saved data storage of a level: data cached by name, created or loaded
// from the level's saved tags on first use, and saved back with the level.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? load.apply(tag.m_128469_("data")) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Every cached data's tag by name, as the level writes them to disk. */
    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> tags = new LinkedHashMap<>(saved);
        cache.forEach((name, data) -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("data", data.m_7176_(new CompoundTag()));
            tags.put(name, tag);
            data.m_77760_(false);
        });
        return tags;
    }

    /** Saves every data and drops the cache, as unloading and loading the level again does. */
    public void reload() {
        Map<String, CompoundTag> tags = save();
        cache.clear();
        saved.putAll(tags);
    }
}
