// Stand-in for Twilight Forest's no-clip move control: each tick it is asked to, flies its entity
// straight toward the wanted position through blocks, speeding up by a tenth of the wanted speed,
// never past the position.
package twilightforest.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

public class NoClipMoveControl extends MoveControl {
    private final LivingEntity parentEntity;

    public NoClipMoveControl(Mob mob) {
        super(mob);
        parentEntity = mob;
    }

    @Override
    public void m_8126_() {
        if (f_24981_ != MoveControl.Operation.MOVE_TO) return;
        f_24981_ = MoveControl.Operation.WAIT;
        Vec3 offset = new Vec3(f_24975_ - parentEntity.m_20185_(), f_24976_ - parentEntity.m_20186_(), f_24977_ - parentEntity.m_20189_());
        double distance = offset.m_82553_();
        if (distance < 1.0E-3D) {
            parentEntity.m_20256_(Vec3.f_82478_);
            return;
        }
        Vec3 motion = parentEntity.m_20184_().m_82549_(offset.m_82490_(f_24978_ * 0.1D / distance));
        parentEntity.m_20256_(motion.m_82553_() > distance ? offset : motion);
        parentEntity.f_19794_ = true;
        if (offset.f_82479_ != 0.0D || offset.f_82481_ != 0.0D) {
            parentEntity.m_146922_((float) (Mth.m_14136_(offset.f_82481_, offset.f_82479_) * (180.0D / Math.PI)) - 90.0F);
        }
    }
}
