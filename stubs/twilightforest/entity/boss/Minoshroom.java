// Stand-in for Twilight Forest's Minoshroom boss: a monster that hunts players with its ground
// attack (a synced charging flag held for its maximum charge) and its charge attack.
package twilightforest.entity.boss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import twilightforest.entity.ai.goal.ChargeAttackGoal;
import twilightforest.entity.ai.goal.GroundAttackGoal;

public class Minoshroom extends Monster {
    private static final EntityDataAccessor<Boolean> GROUND_ATTACK = SynchedEntityData.m_135353_(Minoshroom.class, EntityDataSerializers.f_135035_);

    private int maxCharge;

    public Minoshroom(EntityType<? extends Minoshroom> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 120.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 9.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new GroundAttackGoal(this));
        f_21345_.m_25352_(2, new ChargeAttackGoal(this, 1.5D));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(GROUND_ATTACK, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    public void setGroundAttackCharge(boolean charging) { f_19804_.m_135381_(GROUND_ATTACK, charging); }
    public int getMaxCharge() { return maxCharge; }
    public void setMaxCharge(int ticks) { maxCharge = ticks; }
}
