// Stand-in for Twilight Forest's Carminite Ghastguard: a ghast that flies where it is sent, spits
// fireballs at its target and loses its target while a ghast trap holds it.
package twilightforest.entity.monster;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import twilightforest.init.TFSounds;

public class CarminiteGhastguard extends Ghast {
    private int inTrapCounter;

    public CarminiteGhastguard(EntityType<? extends CarminiteGhastguard> type, Level level) {
        super(type, level);
        f_21342_ = new FlightControl(this);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    /** A trap holds the ghast for the next ten ticks. */
    public void setInTrap() {
        this.inTrapCounter = 10;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (this.inTrapCounter > 0) {
            this.inTrapCounter--;
            this.m_6710_(null);
        }
    }

    public SoundEvent getWarnSound() {
        return TFSounds.GHASTGUARD_WARN.get();
    }

    public SoundEvent getFireSound() {
        return TFSounds.GHASTGUARD_SHOOT.get();
    }

    public void spitFireball() {
        LivingEntity target = m_5448_();
        if (target == null) return;
        Vec3 aim = target.m_20182_().m_82546_(m_20182_());
        m_9236_().m_7967_(new LargeFireball(m_9236_(), this, aim.f_82479_, aim.f_82480_, aim.f_82481_, 1));
    }

    /** Flies straight toward the wanted position, speeding up by a tenth of a block per tick. */
    static class FlightControl extends MoveControl {
        FlightControl(Mob mob) {
            super(mob);
        }

        @Override
        public void m_8126_() {
            if (f_24981_ != Operation.MOVE_TO) return;
            f_24981_ = Operation.WAIT;
            Vec3 toWanted = new Vec3(f_24975_ - f_24974_.m_20185_(), f_24976_ - f_24974_.m_20186_(), f_24977_ - f_24974_.m_20189_());
            double distance = toWanted.m_82553_();
            if (distance < 1.0E-4D) return;
            f_24974_.m_20256_(f_24974_.m_20184_().m_82549_(toWanted.m_82490_(0.1D * f_24978_ * Math.min(1.0D, distance) / distance)));
            f_24974_.m_146922_((float) (Math.atan2(toWanted.f_82481_, toWanted.f_82479_) * (180.0D / Math.PI)) - 90.0F);
        }
    }
}
