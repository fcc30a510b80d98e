// Stand-in for Twilight Forest's hover-then-drop goal of the Snow Queen: in her DROP phase she
// flies to a spot above her target, hovers there for a while, then drops straight down; a landing
// counts as a successful drop.
package twilightforest.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import twilightforest.entity.boss.SnowQueen;

public class HoverThenDropGoal extends HoverBaseGoal<SnowQueen> {
    private static final double DROP_SPEED = 0.75D;

    private int hoverTimer;
    private int dropTimer;
    private final int maxHoverTime;
    private final int maxDropTime;

    public HoverThenDropGoal(SnowQueen attacker, int maxHoverTime, int maxDropTime) {
        super(attacker, 6.0F, 0.0F);
        this.maxHoverTime = maxHoverTime;
        this.maxDropTime = maxDropTime;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = attacker.m_5448_();
        return target != null && target.m_6084_() && attacker.getCurrentPhase() == SnowQueen.Phase.DROP;
    }

    /** Ends on landing, which counts the drop, or when a drop finds no ground in time. */
    @Override
    public boolean m_8045_() {
        if (dropTimer > 0 && attacker.m_20096_()) {
            attacker.incrementSuccessfulDrops();
            return false;
        }
        return dropTimer <= maxDropTime && m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = attacker.m_5448_();
        if (target != null) attacker.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (hoverTimer < maxHoverTime) {
            hoverTimer++;
            attacker.m_21566_().m_6849_(hoverPosX, hoverPosY, hoverPosZ, 1.0D);
        } else {
            // The drop falls with physics, so the floor stops it.
            dropTimer++;
            attacker.f_19794_ = false;
            attacker.m_20334_(0.0D, -DROP_SPEED, 0.0D);
        }
    }

    @Override
    public void m_8041_() {
        hoverTimer = 0;
        dropTimer = 0;
    }
}
