// Stand-in for SenDimS's parry attempt event: listeners decide the outcome and its durations.
package com.cyvebex.slashblade_sendims.api.leader.event;

import com.cyvebex.slashblade_sendims.api.leader.LeaderParryDecision;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class LeaderParryAttemptEvent extends LeaderParriedEvent {
    private LeaderParryDecision decision = LeaderParryDecision.NONE;
    private int parriedTicks;
    private int stunTicks;

    public LeaderParryAttemptEvent(LivingEntity actor, LivingEntity target, ResourceLocation sourceId) {
        super(actor, target, sourceId);
    }

    public LeaderParryDecision getDecision() { return decision; }
    public void setDecision(LeaderParryDecision decision) { this.decision = decision; }
    public int getParriedTicks() { return parriedTicks; }
    public void setParriedTicks(int ticks) { parriedTicks = ticks; }
    public int getStunTicks() { return stunTicks; }
    public void setStunTicks(int ticks) { stunTicks = ticks; }
}
