// Stand-in for SenDimS's event posted after a leader was parried.
package com.cyvebex.slashblade_sendims.api.leader.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LeaderParriedEvent extends Event {
    private final LivingEntity actor;
    private final LivingEntity target;
    private final ResourceLocation sourceId;

    public LeaderParriedEvent(LivingEntity actor, LivingEntity target, ResourceLocation sourceId) {
        this.actor = actor;
        this.target = target;
        this.sourceId = sourceId;
    }

    public LivingEntity getActor() { return actor; }
    public LivingEntity getTarget() { return target; }
    public ResourceLocation getSourceId() { return sourceId; }
}
