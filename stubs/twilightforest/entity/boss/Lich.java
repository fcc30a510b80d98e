// Stand-in for Twilight Forest's Lich boss: a monster behind shields that turn every hit away
// (a hit from a shield-breaking source pops one), phase goals by the shields and minions it has
// left, and shadow clones (no shields of their own) linked to their master.
package twilightforest.entity.boss;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import twilightforest.data.tags.DamageTypeTagGenerator;
import twilightforest.entity.ai.goal.LichAbsorbMinionsGoal;
import twilightforest.entity.ai.goal.LichMinionsGoal;
import twilightforest.entity.ai.goal.LichPopMobsGoal;
import twilightforest.entity.ai.goal.LichShadowsGoal;
import twilightforest.init.TFEntities;
import twilightforest.init.TFSounds;

public class Lich extends Monster {
    public static final int INITIAL_SHIELD_STRENGTH = 5;
    public static final int INITIAL_MINIONS_TO_SUMMON = 3;
    private static final EntityDataAccessor<Integer> DATA_SHIELD_STRENGTH = SynchedEntityData.m_135353_(Lich.class, EntityDataSerializers.f_135028_);

    private int minionsToSummon = INITIAL_MINIONS_TO_SUMMON;
    private boolean shadowClone;
    @Nullable private Lich masterLich;

    public Lich(EntityType<? extends Lich> type, Level level) {
        super(type, level);
    }

    /** A shadow clone of the master. */
    public Lich(Level level, Lich master) {
        this(TFEntities.LICH.get(), level);
        setShadowClone(true);
        setMaster(master);
        setShieldStrength(0);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.45D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_SHIELD_STRENGTH, INITIAL_SHIELD_STRENGTH);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new LichShadowsGoal(this));
        f_21345_.m_25352_(2, new LichMinionsGoal(this));
        f_21345_.m_25352_(3, new LichAbsorbMinionsGoal(this));
        f_21345_.m_25352_(4, new LichPopMobsGoal(this));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        int shields = getShieldStrength();
        if (shields > 0) {
            if (source.m_269533_(DamageTypeTagGenerator.BREAKS_LICH_SHIELDS)) {
                setShieldStrength(shields - 1);
                m_5496_(TFSounds.SHIELD_BREAK.get(), 1.0F, m_6100_() * 2.0F);
            }
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
    }

    public int getShieldStrength() { return f_19804_.m_135370_(DATA_SHIELD_STRENGTH); }
    public void setShieldStrength(int shieldStrength) { f_19804_.m_135381_(DATA_SHIELD_STRENGTH, shieldStrength); }
    public int getMinionsToSummon() { return minionsToSummon; }
    public void setMinionsToSummon(int minions) { minionsToSummon = minions; }
    public boolean isShadowClone() { return shadowClone; }
    public void setShadowClone(boolean value) { shadowClone = value; }
    @Nullable public Lich getMasterLich() { return masterLich; }
    public void setMaster(Lich master) { masterLich = master; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("ShieldStrength", getShieldStrength());
        tag.m_128405_("MinionsToSummon", minionsToSummon);
        tag.m_128379_("ShadowClone", shadowClone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(DATA_SHIELD_STRENGTH, tag.m_128451_("ShieldStrength"));
        minionsToSummon = tag.m_128451_("MinionsToSummon");
        shadowClone = tag.m_128471_("ShadowClone");
    }
}
