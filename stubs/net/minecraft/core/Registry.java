// Stand-in for a Minecraft data registry: holders by key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> holders = new LinkedHashMap<>();

    /**
     * Never frozen; the game refuses registration once its registry is frozen.
     */
    public void register(ResourceKey<T> key, T value) {
        holders.put(key, new Holder.Reference<>(key, value));
    }

    public void bindTag(net.minecraft.tags.TagKey<T> tag, ResourceKey<T> key) {
        m_246971_(key).bindTag(tag);
    }

    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        Holder.Reference<T> holder = holders.get(key);
        if (holder == null) throw new IllegalStateException("Missing key in registry: " + key);
        return holder;
    }
}
