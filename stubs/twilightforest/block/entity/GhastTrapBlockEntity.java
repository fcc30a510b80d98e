// Stand-in for Twilight Forest's ghast trap: while a ghast is above it, it charges for 80 ticks,
// then until tick 120 it holds, hurts and calms the ghasts above it, and at 120 it blasts them.
package twilightforest.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.CarminiteGhastguard;

public class GhastTrapBlockEntity extends BlockEntity {
    private int counter;

    public GhastTrapBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public void serverTick() {
        // Any live ghast in the box starts the count here. The trap in Twilight Forest must first
        // be charged by Carminite Ghastlings killed near it, and then powered by redstone.
        if (ghastsInRange().isEmpty()) {
            counter = 0;
        } else {
            tickActive();
        }
    }

    private List<Ghast> ghastsInRange() {
        return level.m_6443_(Ghast.class, new AABB(pos).m_82377_(8.0D, 0.0D, 8.0D).m_82369_(0.0D, 32.0D, 0.0D), Ghast::m_6084_);
    }

    private void tickActive() {
        counter++;
        if (counter < 80) return;
        Vec3 holdPoint = Vec3.m_82539_(pos).m_82520_(0.0D, 1.0D, 0.0D);
        List<Ghast> ghasts = ghastsInRange();
        for (Ghast ghast : ghasts) {
            if (ghast instanceof CarminiteGhastguard guard) guard.setInTrap();
            if (ghast instanceof UrGhast urGhast) urGhast.setInTantrum(false);
            Vec3 toTrap = holdPoint.m_82546_(ghast.m_20182_());
            if (toTrap.m_82556_() > 4.0D) {
                Vec3 pull = toTrap.m_82541_().m_82490_(0.3D);
                ghast.m_20334_(pull.f_82479_, pull.f_82480_, pull.f_82481_);
            } else {
                ghast.m_20334_(0.0D, 0.0D, 0.0D);
            }
            if (counter % 10 == 0 && counter < 120) ghast.m_6469_(level.m_269111_().m_269425_(), 3.0F);
        }
        if (counter >= 120) {
            for (Ghast ghast : ghasts) ghast.m_6469_(level.m_269111_().m_269425_(), 12.0F);
            level.m_6263_(null, holdPoint.f_82479_, holdPoint.f_82480_, holdPoint.f_82481_, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 1.0F);
            counter = 0;
        }
    }
}
