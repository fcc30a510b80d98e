/*
 * Connects the custom Minoshroom combat logic to a vanilla AI goal. The goal runs while custom
 * combat is enabled and MinoshroomCombat reports pending work. It starts an attack through
 * startIfIdle when it activates, forwards each tick to MinoshroomCombat.tick, and calls
 * stopWhenUnusable when it ends.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.Minoshroom;

public final class MinoshroomCombatGoal extends Goal {
    private final Minoshroom minoshroom;

    public MinoshroomCombatGoal(Minoshroom minoshroom) {
        this.minoshroom = minoshroom;
        // Claiming the move, look and jump flags keeps other goals that need those controls from
        // running at the same time.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return MinoshroomCombat.customCombatEnabled() && MinoshroomCombat.hasCombatWork(this.minoshroom);
    }

    @Override
    public boolean m_8045_() {
        // Continuing uses the same test as starting, so the goal ends as soon as combat is
        // disabled or no work is left.
        return this.m_8036_();
    }

    @Override
    public boolean m_6767_() {
        // Returning false keeps other goals from interrupting an attack in progress.
        return false;
    }

    @Override
    public void m_8056_() {
        MinoshroomCombat.startIfIdle(this.minoshroom);
    }

    @Override
    public void m_8041_() {
        MinoshroomCombat.stopWhenUnusable(this.minoshroom);
    }

    @Override
    public void m_8037_() {
        MinoshroomCombat.tick(this.minoshroom);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
