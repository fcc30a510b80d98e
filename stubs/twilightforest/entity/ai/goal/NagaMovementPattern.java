// Stand-in for Twilight Forest's Naga movement goal: circles its target, charges through it
// (CHARGE up to the target, STUNLESS_CHARGE past it), and waits out a DAZE when a charge is stopped.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.boss.Naga;

public class NagaMovementPattern extends Goal {
    public enum MovementState { CIRCLE, CHARGE, STUNLESS_CHARGE, DAZE }

    private static final double CIRCLE_RADIUS = 10.0D;
    private static final double CHARGE_SPEED = 2.5D;
    private static final double CHARGE_OVERSHOOT = 6.0D;
    private static final int DAZE_TICKS = 60;

    private final Naga naga;
    private MovementState state = MovementState.CIRCLE;
    private int stateCounter;
    private boolean clockwise;
    private Vec3 chargePoint = Vec3.f_82478_;

    public NagaMovementPattern(Naga naga) {
        this.naga = naga;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public MovementState getState() {
        return state;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = naga.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() {
        state = MovementState.CIRCLE;
        stateCounter = 60 + naga.m_217043_().m_188503_(40);
    }

    @Override
    public void m_8041_() {
        state = MovementState.CIRCLE;
        stateCounter = 0;
        naga.m_21573_().m_26573_();
        naga.setDazed(false);
    }

    @Override
    public void m_8037_() {
        LivingEntity target = naga.m_5448_();
        if (target == null) return;
        stateCounter--;
        switch (state) {
            case CIRCLE -> {
                double angle = Math.atan2(naga.m_20189_() - target.m_20189_(), naga.m_20185_() - target.m_20185_()) + (clockwise ? -0.5D : 0.5D);
                naga.m_21573_().m_26519_(target.m_20185_() + Math.cos(angle) * CIRCLE_RADIUS, target.m_20186_(),
                        target.m_20189_() + Math.sin(angle) * CIRCLE_RADIUS, 1.0D);
                naga.m_21563_().m_24960_(target, 30.0F, 30.0F);
                if (stateCounter <= 0) doCharge(naga.m_217043_().m_188499_());
            }
            case CHARGE, STUNLESS_CHARGE -> {
                if (state == MovementState.CHARGE && naga.f_19862_) {
                    doDaze();
                } else if (state == MovementState.CHARGE && naga.m_20280_(target) < 4.0D) {
                    state = MovementState.STUNLESS_CHARGE;
                } else if (stateCounter <= 0 || naga.m_21573_().m_26571_()) {
                    state = MovementState.CIRCLE;
                    stateCounter = 60 + naga.m_217043_().m_188503_(40);
                }
            }
            case DAZE -> {
                naga.m_21573_().m_26573_();
                if (stateCounter <= 0) {
                    state = MovementState.CIRCLE;
                    stateCounter = 60;
                    naga.setDazed(false);
                }
            }
        }
    }

    /** Charges through the target to a point beyond it, bending to one side. */
    protected void doCharge(boolean clockwise) {
        LivingEntity target = naga.m_5448_();
        if (target == null) return;
        this.clockwise = clockwise;
        Vec3 toTarget = target.m_20182_().m_82546_(naga.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        Vec3 direction = toTarget.m_82556_() < 1.0E-7D ? naga.m_20154_() : toTarget.m_82541_();
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_).m_82490_(clockwise ? 1.0D : -1.0D);
        chargePoint = target.m_20182_().m_82549_(direction.m_82490_(CHARGE_OVERSHOOT)).m_82549_(side);
        naga.m_21573_().m_26519_(chargePoint.f_82479_, chargePoint.f_82480_, chargePoint.f_82481_, CHARGE_SPEED);
        state = MovementState.CHARGE;
        stateCounter = 60;
    }

    public void doDaze() {
        state = MovementState.DAZE;
        stateCounter = DAZE_TICKS;
        naga.m_21573_().m_26573_();
        naga.setDazed(true);
    }
}
