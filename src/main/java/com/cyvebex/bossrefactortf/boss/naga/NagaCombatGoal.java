/*
 * Passes all custom naga combat to NagaCombat. The goal runs while custom combat is enabled and
 * NagaCombat reports work, claims the MOVE, LOOK and JUMP flags, and reports false from m_6767_
 * and true from m_183429_.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.Naga;

public final class NagaCombatGoal extends Goal {
    private final Naga naga;

    public NagaCombatGoal(Naga naga) {
        this.naga = naga;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return NagaCombat.customCombatEnabled() && NagaCombat.hasCombatWork(this.naga);
    }

    @Override
    public boolean m_8045_() {
        // Re-checks the start conditions, so the goal stops once either becomes false.
        return this.m_8036_();
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    @Override
    public void m_8056_() {
        NagaCombat.startIfIdle(this.naga);
    }

    @Override
    public void m_8041_() {
        NagaCombat.stopWhenUnusable(this.naga);
    }

    @Override
    public void m_8037_() {
        NagaCombat.tick(this.naga);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
