// Stand-in for Twilight Forest's KnightPhantom boss: one of a numbered group of flying knights
// sharing a home point, moving in formations on a formation clock, charging at the player,
// carrying a sword, an axe or a pick by its number.
package twilightforest.entity.boss;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import twilightforest.entity.ai.control.NoClipMoveControl;
import twilightforest.entity.ai.goal.PhantomThrowWeaponGoal;
import twilightforest.entity.ai.goal.PhantomUpdateFormationAndMoveGoal;

public class KnightPhantom extends FlyingMob {
    private static final EntityDataAccessor<Boolean> CHARGING = SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135035_);

    public enum Formation {
        HOVER(90), WAITING_FOR_LEADER(90), ATTACK_PLAYER_START(40), ATTACK_PLAYER_ATTACK(50);

        private final int ticks;

        Formation(int ticks) {
            this.ticks = ticks;
        }
    }

    private int number;
    private Formation currentFormation = Formation.HOVER;
    private int ticksProgress;
    private BlockPos chargePos = BlockPos.f_121853_;
    @Nullable private GlobalPos homePoint;
    private float homeRadius = 20.0F;

    public KnightPhantom(EntityType<? extends KnightPhantom> type, Level level) {
        super(type, level);
        f_21342_ = new NoClipMoveControl(this);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 35.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(CHARGING, false);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new PhantomThrowWeaponGoal(this));
        f_21345_.m_25352_(2, new PhantomUpdateFormationAndMoveGoal(this));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /** Knights keep facing their target while they fly. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_5448_() != null) m_21391_(m_5448_(), 10.0F, 10.0F);
    }

    /** The knight's melee hit and its death are a mob's. */
    @Override
    public boolean m_7327_(Entity target) {
        return super.m_7327_(target);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
    }

    public int getNumber() { return number; }
    public void setNumber(int value) { number = value; }
    public boolean isAxeKnight() { return number % 3 == 1; }
    public boolean isPickKnight() { return number % 3 == 2; }

    public Formation getCurrentFormation() { return currentFormation; }

    /** Starts a formation from the beginning of its clock. */
    public void switchToFormation(Formation formation) {
        currentFormation = formation;
        ticksProgress = 0;
        f_19804_.m_135381_(CHARGING, formation == Formation.ATTACK_PLAYER_ATTACK);
    }

    public int getMaxTicksForFormation() { return currentFormation.ticks; }
    public int getTicksProgress() { return ticksProgress; }
    public void setTicksProgress(int value) { ticksProgress = value; }
    public boolean isChargingAtPlayer() { return f_19804_.m_135370_(CHARGING); }

    public BlockPos getChargePos() { return chargePos; }
    public void setChargePos(BlockPos pos) { chargePos = pos; }

    @Nullable public GlobalPos getRestrictionPoint() { return homePoint; }
    public void setRestrictionPoint(@Nullable GlobalPos point) { homePoint = point; }
    public float getHomeRadius() { return homeRadius; }

    /** The living knights around this one, itself included. */
    public List<KnightPhantom> getNearbyKnights() {
        return m_9236_().m_6443_(KnightPhantom.class, m_20191_().m_82400_(32.0D), Entity::m_6084_);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Number", number);
        tag.m_128359_("Formation", currentFormation.name());
        tag.m_128405_("TicksProgress", ticksProgress);
        if (homePoint != null) {
            tag.m_128356_("Home", homePoint.m_122646_().m_121878_());
            tag.m_128350_("HomeRadius", homeRadius);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        number = tag.m_128451_("Number");
        if (tag.m_128441_("Formation")) switchToFormation(Formation.valueOf(tag.m_128461_("Formation")));
        ticksProgress = tag.m_128451_("TicksProgress");
        if (tag.m_128441_("Home")) {
            homePoint = GlobalPos.m_122643_(m_9236_().m_46472_(), BlockPos.m_122022_(tag.m_128454_("Home")));
            homeRadius = tag.m_128457_("HomeRadius");
        }
    }
}
