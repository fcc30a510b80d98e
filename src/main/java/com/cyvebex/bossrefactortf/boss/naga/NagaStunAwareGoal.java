/*
 * Wraps another Goal for the Naga. It adds a not-stunned condition, taken from
 * NagaCombat.isStunned, to the delegate's two boolean checks and skips one delegated call while
 * the Naga is stunned. The remaining overrides pass straight through to the delegate.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.Naga;

public final class NagaStunAwareGoal extends Goal {
    private final Naga naga;
    private final Goal delegate;

    public NagaStunAwareGoal(Naga naga, Goal delegate) {
        this.naga = naga;
        this.delegate = delegate;
        m_7021_(delegate.m_7684_());
    }

    @Override
    public boolean m_8036_() {
        return !NagaCombat.isStunned(naga) && delegate.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return !NagaCombat.isStunned(naga) && delegate.m_8045_();
    }

    @Override
    public void m_8056_() {
        delegate.m_8056_();
    }

    @Override
    public void m_8041_() {
        delegate.m_8041_();
    }

    @Override
    public void m_8037_() {
        // Stun is checked on every call, not only once, because it can begin or end while the
        // delegate is running.
        if (!NagaCombat.isStunned(naga)) {
            delegate.m_8037_();
        }
    }

    @Override
    public boolean m_183429_() {
        return delegate.m_183429_();
    }

    @Override
    public boolean m_6767_() {
        return delegate.m_6767_();
    }
}
