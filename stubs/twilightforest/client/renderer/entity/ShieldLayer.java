// Stand-in for Twilight Forest's shield render layer: the location of its shield model.
package twilightforest.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public final class ShieldLayer {
    public static final ResourceLocation LOC = new ResourceLocation("twilightforest", "item/lich_shield");

    private ShieldLayer() {
    }
}
