// Stand-in for Minecraft's model manager: a model per location.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel m_119422_(ResourceLocation location) {
        return models.computeIfAbsent(location, key -> new BakedModel(key.toString()));
    }
}
