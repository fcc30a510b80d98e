/*
 * A goal holding the MOVE flag that hands the ghast's fight to UrGhastCombat. Its entry check
 * needs custom combat enabled and m_6084_ true on the ghast, and its continue check reuses that
 * same test. The other overrides forward to restoreVisualState, stop and tick, and m_183429_
 * returns true.
 */
package com.cyvebex.bossrefactortf.boss.urghast;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.UrGhast;

public final class UrGhastCombatGoal extends Goal {
    private final UrGhast ghast;

    public UrGhastCombatGoal(UrGhast ghast) {
        this.ghast = ghast;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return UrGhastCombat.customCombatEnabled() && this.ghast.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        // Reusing the entry check lets the goal drop out as soon as custom combat is switched off
        // mid-fight.
        return m_8036_();
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        UrGhastCombat.restoreVisualState(this.ghast);
    }

    @Override
    public void m_8041_() {
        UrGhastCombat.stop(this.ghast);
    }

    @Override
    public void m_8037_() {
        UrGhastCombat.tick(this.ghast);
    }
}
