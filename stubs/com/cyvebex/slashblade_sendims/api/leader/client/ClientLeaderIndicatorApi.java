// Stand-in for SenDimS's client leader indicator API: external mods register warning providers,
// and for each leader the client draws SenDimS asks them about the leader it keeps for it for a
// warning progress and draws it.
package com.cyvebex.slashblade_sendims.api.leader.client;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.Function;

import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import standin.host.Frame;

public final class ClientLeaderIndicatorApi {
    private static final List<Function<LivingEntity, OptionalDouble>> PROVIDERS = new ArrayList<>();

    private ClientLeaderIndicatorApi() {
    }

    public static synchronized void registerExternalWarningProvider(Function<LivingEntity, OptionalDouble> provider) {
        PROVIDERS.add(provider);
    }

    /** SenDimS's client drawing: a warning above each drawn leader whose provider answers. */
    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (!LeaderApi.isLeader(entity)) return;
        List<Function<LivingEntity, OptionalDouble>> providers;
        synchronized (ClientLeaderIndicatorApi.class) {
            providers = List.copyOf(PROVIDERS);
        }
        LivingEntity leader = LeaderApi.leaderOf(entity);
        for (Function<LivingEntity, OptionalDouble> provider : providers) {
            OptionalDouble progress = provider.apply(leader);
            if (progress.isPresent()) {
                Frame.draw("indicator", String.format("%s warning %.2f", entity.getName(), progress.getAsDouble()),
                        event.getPoseStack().m_85850_().m_252922_(), 0.0F, entity.m_20206_() + 1.0F, 0.0F);
                return;
            }
        }
    }
}
