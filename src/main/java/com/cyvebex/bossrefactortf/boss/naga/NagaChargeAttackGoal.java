/*
 * Wraps another goal so it can start, continue and tick only while NagaCombat reports the naga
 * charging. Start, stop and the two remaining queries pass straight through to the wrapped goal.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.Naga;

public final class NagaChargeAttackGoal extends Goal {
    private final Naga naga;
    private final Goal delegate;

    public NagaChargeAttackGoal(Naga naga, Goal delegate) {
        this.naga = naga;
        this.delegate = delegate;
        // Copies the wrapped goal's flags so the wrapper claims the same controls.
        this.m_7021_(delegate.m_7684_());
    }

    @Override
    public boolean m_8036_() {
        return NagaCombat.isCharging(this.naga) && this.delegate.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return NagaCombat.isCharging(this.naga) && this.delegate.m_8045_();
    }

    @Override
    public void m_8056_() {
        this.delegate.m_8056_();
    }

    @Override
    public void m_8041_() {
        this.delegate.m_8041_();
    }

    @Override
    public void m_8037_() {
        // Charging can end while the goal is still running, so the tick is withheld here as well
        // as in the continue check.
        if (NagaCombat.isCharging(this.naga)) this.delegate.m_8037_();
    }

    @Override
    public boolean m_183429_() {
        return this.delegate.m_183429_();
    }

    @Override
    public boolean m_6767_() {
        return this.delegate.m_6767_();
    }
}
