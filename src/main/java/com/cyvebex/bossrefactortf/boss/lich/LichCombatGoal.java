/*
 * Wraps LichCombat in a Goal that claims the MOVE and LOOK flags. m_8036_ requires custom combat
 * enabled, pending combat work and exclusive control. m_8056_ restores visuals, m_8037_ forwards
 * to LichCombat.tick, and m_8041_ hands cleanup to stopWhenUnusable.
 */
package com.cyvebex.bossrefactortf.boss.lich;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.Lich;

public final class LichCombatGoal extends Goal {
    private final Lich lich;

    public LichCombatGoal(Lich lich) {
        this.lich = lich;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return LichCombat.customCombatEnabled()
                && LichCombat.hasCombatWork(lich)
                && LichCombat.requiresExclusiveControl(lich);
    }

    @Override
    public boolean m_8045_() {
        // The start test is reused here, so the goal stops as soon as any of its three conditions
        // fails.
        return m_8036_();
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    @Override
    public void m_8056_() {
        LichCombat.restoreVisualState(lich);
    }

    @Override
    public void m_8041_() {
        LichCombat.stopWhenUnusable(lich);
    }

    @Override
    public void m_8037_() {
        LichCombat.tick(lich);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
