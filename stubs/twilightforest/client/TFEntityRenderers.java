// Stand-in for Twilight Forest's client renderer registration, on its mod bus; the Hydra's heads get the legacy or the new head renderer.
package twilightforest.client;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import twilightforest.client.model.entity.PartModel;
import twilightforest.client.renderer.entity.BossRenderer;
import twilightforest.client.renderer.entity.HydraHeadRenderer;
import twilightforest.client.renderer.entity.TFPartRenderer;
import twilightforest.client.renderer.entity.newmodels.NewHydraHeadRenderer;
import twilightforest.entity.boss.HydraHead;
import twilightforest.entity.boss.NagaSegment;
import twilightforest.init.TFEntities;

public final class TFEntityRenderers {
    /** Draws the Hydra's heads with the new models instead of the legacy ones (the start's --new-models). */
    public static boolean newModels;

    private TFEntityRenderers() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Only the eight bosses, the Naga segment and the Hydra head get renderers in this stub,
        // while Twilight Forest registers a renderer for each of its entities.
        boss(event, TFEntities.NAGA.get(), "naga");
        boss(event, TFEntities.LICH.get(), "lich");
        boss(event, TFEntities.HYDRA.get(), "hydra");
        boss(event, TFEntities.MINOSHROOM.get(), "minoshroom");
        boss(event, TFEntities.KNIGHT_PHANTOM.get(), "knight_phantom");
        boss(event, TFEntities.UR_GHAST.get(), "ur_ghast");
        boss(event, TFEntities.ALPHA_YETI.get(), "alpha_yeti");
        boss(event, TFEntities.SNOW_QUEEN.get(), "snow_queen");
        event.registerEntityRenderer(NagaSegment.TYPE, context -> new TFPartRenderer<>(context, new PartModel<>("naga_segment")));
        if (newModels) event.registerEntityRenderer(HydraHead.TYPE, NewHydraHeadRenderer::new);
        else event.registerEntityRenderer(HydraHead.TYPE, HydraHeadRenderer::new);
    }

    private static <T extends Mob> void boss(EntityRenderersEvent.RegisterRenderers event, EntityType<T> type, String name) {
        event.registerEntityRenderer(type, context -> new BossRenderer<>(context, name));
    }
}
