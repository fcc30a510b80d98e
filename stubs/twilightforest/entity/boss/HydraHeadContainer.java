// Stand-in for Twilight Forest's Hydra head controller: one head entity on a neck, its state (kept
// in the head entity's synced data, so clients see it) with per-head animation values (neck length,
// pitch, yaw, mouth), and the bite, flame breath and mortar attacks that state runs.
package twilightforest.entity.boss;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import twilightforest.init.TFEntities;

public class HydraHeadContainer {
    /** What a head does; each state lasts its ticks (0: until changed) and then goes to the next. */
    public enum State {
        IDLE(0), BITE_OPEN(10), BITE_AIM(6), BITE_SNAP(4), BITE_CLOSE(10),
        FLAME_OPEN(10), FLAME_BREATH(40), FLAME_CLOSE(10),
        MORTAR_OPEN(10), MORTAR_SHOOT(20), MORTAR_CLOSE(10),
        COOLDOWN(20), DYING(20), DEAD(0), GROWING(20), ROAR_RISE(10), ROAR(20);

        final int ticks;

        State(int ticks) {
            this.ticks = ticks;
        }

        State next() {
            return switch (this) {
                case BITE_OPEN -> BITE_AIM;
                case BITE_AIM -> BITE_SNAP;
                case BITE_SNAP -> BITE_CLOSE;
                case FLAME_OPEN -> FLAME_BREATH;
                case FLAME_BREATH -> FLAME_CLOSE;
                case MORTAR_OPEN -> MORTAR_SHOOT;
                case MORTAR_SHOOT -> MORTAR_CLOSE;
                case BITE_CLOSE, FLAME_CLOSE, MORTAR_CLOSE -> COOLDOWN;
                case DYING -> DEAD;
                case GROWING -> ROAR_RISE;
                case ROAR_RISE -> ROAR;
                default -> IDLE;
            };
        }
    }

    // Where each of the seven necks sits on the body: sideways offset and angle around it.
    private static final double[] NECK_SIDES = {0.0D, -1.0D, 1.0D, -1.0D, 1.0D, -1.0D, 1.0D};
    private static final float[] NECK_ANGLES = {180.0F, 150.0F, -150.0F, 120.0F, -120.0F, 135.0F, -135.0F};
    // How far each head turns from the body when it has no target.
    private static final float[] HEAD_YAWS = {0.0F, -20.0F, 20.0F, -40.0F, 40.0F, 30.0F, -30.0F};

    private static final double BITE_REACH = 3.0D;
    private static final float BITE_DAMAGE = 6.0F;
    private static final double FLAME_RANGE = 12.0D;
    private static final float FLAME_DAMAGE = 2.0F;
    private static final int FLAME_FIRE_SECONDS = 5;

    public final HydraHead headEntity;
    private final Hydra hydra;
    private final int headNum;
    public boolean isSecondaryAttacking;
    private final Map<State, Float>[] stateNeckLength;
    private final Map<State, Float>[] stateXRotations;
    private final Map<State, Float>[] stateYRotations;
    private final Map<State, Float>[] stateMouthOpen;
    private int ticksProgress;
    @Nullable private Entity targetEntity;
    private double neckX;
    private double neckY;
    private double neckZ;
    private float neckRotation;

    @SuppressWarnings("unchecked")
    public HydraHeadContainer(Hydra hydra, int number, boolean startActive) {
        this.hydra = hydra;
        this.headNum = number;
        this.headEntity = new HydraHead(hydra);
        headEntity.setState((startActive ? State.IDLE : State.DEAD).ordinal());
        stateNeckLength = new HashMap[7];
        stateXRotations = new HashMap[7];
        stateYRotations = new HashMap[7];
        stateMouthOpen = new HashMap[7];
        for (int i = 0; i < 7; i++) {
            stateNeckLength[i] = new HashMap<>();
            stateXRotations[i] = new HashMap<>();
            stateYRotations[i] = new HashMap<>();
            stateMouthOpen[i] = new HashMap<>();
        }
        setupStateRotations();
    }

    /** Neck length, pitch and mouth by state, the same for every head; yaw by head. */
    private void setupStateRotations() {
        for (int head = 0; head < HEAD_YAWS.length; head++) {
            for (State state : State.values()) {
                float length = switch (state) {
                    case BITE_SNAP -> 12.0F;
                    case BITE_AIM, BITE_CLOSE -> 10.0F;
                    case BITE_OPEN, MORTAR_OPEN, MORTAR_SHOOT, MORTAR_CLOSE -> 8.0F;
                    case DYING, GROWING -> 5.0F;
                    case DEAD -> 2.0F;
                    case ROAR_RISE -> 7.0F;
                    default -> 9.0F;
                };
                float pitch = switch (state) {
                    case MORTAR_OPEN, MORTAR_SHOOT, ROAR_RISE, ROAR -> -30.0F;
                    case DYING, DEAD -> 60.0F;
                    default -> 10.0F;
                };
                float mouth = switch (state) {
                    case BITE_OPEN, BITE_AIM, FLAME_BREATH, MORTAR_SHOOT, ROAR -> 1.0F;
                    case FLAME_OPEN, MORTAR_OPEN, ROAR_RISE -> 0.5F;
                    default -> 0.0F;
                };
                stateNeckLength[head].put(state, length);
                stateXRotations[head].put(state, pitch);
                stateYRotations[head].put(state, HEAD_YAWS[head]);
                stateMouthOpen[head].put(state, mouth);
            }
        }
    }

    private State currentState() { return State.values()[headEntity.getState()]; }

    public boolean isActive() { return currentState() != State.DEAD && currentState() != State.DYING; }
    public boolean isDead() { return currentState() == State.DEAD; }
    public boolean isIdle() { return currentState() == State.IDLE; }

    public boolean isAttacking() {
        return switch (currentState()) {
            case BITE_OPEN, BITE_AIM, BITE_SNAP, BITE_CLOSE, FLAME_OPEN, FLAME_BREATH, FLAME_CLOSE,
                    MORTAR_OPEN, MORTAR_SHOOT, MORTAR_CLOSE -> true;
            default -> false;
        };
    }

    public boolean isBiting() {
        return currentState() == State.BITE_OPEN || currentState() == State.BITE_AIM
                || currentState() == State.BITE_SNAP || currentState() == State.BITE_CLOSE;
    }

    public void setState(State state) {
        headEntity.setState(state.ordinal());
        ticksProgress = 0;
        if (!isAttacking()) isSecondaryAttacking = false;
        if (state == State.DEAD || state == State.IDLE) targetEntity = null;
        if (state == State.ROAR) hydra.m_5496_(SoundEvents.f_11894_, 2.0F, 1.0F);
    }

    /** The head stops what it is doing and rests. */
    public void endCurrentAction() {
        setState(State.IDLE);
    }

    public void setTargetEntity(@Nullable Entity target) { targetEntity = target; }
    @Nullable public Entity getTargetEntity() { return targetEntity; }

    /** The state runs its course, then the head acts on the state it is in. */
    public void tick() {
        ticksProgress++;
        if (currentState().ticks > 0 && ticksProgress >= currentState().ticks) setState(currentState().next());
        executeAttacks();
    }

    /** Bite on the first tick of the snap, flame every five ticks of breath, mortars every ten of shooting. */
    private void executeAttacks() {
        Entity target = targetEntity;
        if (currentState() == State.BITE_SNAP && ticksProgress == 0 && target != null
                && target.m_20191_().m_82400_(BITE_REACH).m_82381_(headEntity.m_20191_())) {
            target.m_6469_(hydra.m_269291_().m_269333_(hydra), BITE_DAMAGE);
        }
        if (currentState() == State.FLAME_BREATH && ticksProgress % 5 == 0) {
            Vec3 from = headEntity.m_20182_().m_82520_(0.0D, headEntity.m_20206_() * 0.5D, 0.0D);
            Vec3 to = from.m_82549_(flameDirection(from).m_82490_(FLAME_RANGE));
            ((ServerLevel) hydra.m_9236_()).m_8767_(ParticleTypes.f_123744_, to.f_82479_, to.f_82480_, to.f_82481_, 5, 0.5D, 0.5D, 0.5D, 0.0D);
            for (Entity burnt : hydra.m_9236_().m_6249_(hydra, new AABB(from, to).m_82400_(1.0D), entity -> {
                AABB reach = entity.m_20191_().m_82400_(1.0D);
                return entity instanceof LivingEntity && (reach.m_82390_(from) || reach.m_82371_(from, to).isPresent());
            })) {
                if (burnt.m_6469_(hydra.m_269291_().m_269453_(headEntity, hydra), FLAME_DAMAGE)) {
                    burnt.m_20254_(FLAME_FIRE_SECONDS);
                }
            }
        }
        if (currentState() == State.MORTAR_SHOOT && ticksProgress % 10 == 0) {
            HydraMortar mortar = new HydraMortar(TFEntities.HYDRA_MORTAR.get(), hydra.m_9236_(), headEntity);
            Vec3 aim = target != null ? target.m_20182_() : headEntity.m_20182_().m_82549_(flameDirection(headEntity.m_20182_()).m_82490_(FLAME_RANGE));
            mortar.lobAt(aim);
            hydra.m_9236_().m_7967_(mortar);
            hydra.m_5496_(SoundEvents.f_11923_, 1.0F, 1.0F);
        }
    }

    private Vec3 flameDirection(Vec3 from) {
        if (targetEntity != null) {
            Vec3 aim = targetEntity.m_20182_().m_82520_(0.0D, targetEntity.m_20206_() * 0.5D, 0.0D).m_82546_(from);
            if (aim.m_82556_() > 1.0E-6D) return aim.m_82541_();
        }
        return headEntity.m_20154_();
    }

    /** Places the neck of this head on the Hydra's body. */
    protected void setNeckPosition() {
        Vec3 rootOffset = new Vec3(NECK_SIDES[headNum], 3.0D, 5.0D);
        float angle = NECK_ANGLES[headNum];
        Vec3 rotatedOffset = rootOffset.m_82524_(-(hydra.f_20883_ + angle) * 3.1415927F / 180.0F);
        setNeckPosition(hydra.m_20185_() + rotatedOffset.f_82479_, hydra.m_20186_() + rotatedOffset.f_82480_,
                hydra.m_20189_() + rotatedOffset.f_82481_, hydra.f_20883_);
    }

    protected void setNeckPosition(double x, double y, double z, float rotation) {
        neckX = x;
        neckY = y;
        neckZ = z;
        neckRotation = rotation;
    }

    /**
     * The head reaches out from its neck by the neck length of its state: toward its target, or
     * along the body's facing turned by its yaw and pitch.
     */
    protected void setHeadPosition() {
        Vec3 neck = new Vec3(neckX, neckY, neckZ);
        float length = stateNeckLength[headNum].get(currentState());
        if (targetEntity != null && isActive()) {
            Vec3 aim = targetEntity.m_20182_().m_82520_(0.0D, targetEntity.m_20206_() * 0.5D, 0.0D).m_82546_(neck);
            headEntity.m_146922_((float) (Math.atan2(aim.f_82481_, aim.f_82479_) * (180.0D / Math.PI)) - 90.0F);
            headEntity.m_146926_((float) -(Math.atan2(aim.f_82480_, aim.m_165924_()) * (180.0D / Math.PI)));
        } else {
            headEntity.m_146922_(neckRotation + stateYRotations[headNum].get(currentState()));
            headEntity.m_146926_(stateXRotations[headNum].get(currentState()));
        }
        Vec3 head = neck.m_82549_(headEntity.m_20154_().m_82490_(length));
        headEntity.m_6034_(head.f_82479_, head.f_82480_ - headEntity.m_20206_() * 0.5D, head.f_82481_);
    }
}
