// Stand-in for Twilight Forest's boss renderers: a living entity renderer with the boss's model.
package twilightforest.client.renderer.entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Mob;
import twilightforest.client.model.entity.BossModel;

public class BossRenderer<T extends Mob> extends LivingEntityRenderer<T, BossModel<T>> {
    public BossRenderer(EntityRendererProvider.Context context, String name) {
        super(context, new BossModel<>(name), 1.0F);
    }
}
