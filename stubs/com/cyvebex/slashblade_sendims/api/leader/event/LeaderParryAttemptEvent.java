// Stand-in for SenDimS's parry attempt event: listeners decide the outcome and its durations.
package com.cyvebex.slashblade_sendims.api.leader.event;

import com.cyvebex.slashblade_sendims.api.leader.LeaderParryDecision;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LeaderParryAttemptEvent extends Event {
    private final LivingEntity actor;
    private final LivingEntity target;
    private final ResourceLocation sourceId;
    private LeaderParryDecision decision = LeaderParryDecision.NONE;
    private int parriedTicks;
    private int stunTicks;

    public LeaderParryAttemptEvent(LivingEntity actor, LivingEntity target, ResourceLocation sourceId) {
        this.actor = actor;
        this.target = target;
        this.sourceId = sourceId;
    }

    public LivingEntity getActor() { return actor; }
    public LivingEntity getTarget() { return target; }
    public ResourceLocation getSourceId() { return sourceId; }
    public LeaderParryDecision getDecision() { return decision; }
    public void setDecision(LeaderParryDecision decision) { this.decision = decision; }
    public int getParriedTicks() { return parriedTicks; }
    public void setParriedTicks(int ticks) { parriedTicks = ticks; }
    public int getStunTicks() { return stunTicks; }
    public void setStunTicks(int ticks) { stunTicks = ticks; }
}
