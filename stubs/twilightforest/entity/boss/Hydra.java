// Stand-in for Twilight Forest's Hydra boss: a mob with seven head containers that picks a target,
// lets its heads bite, breathe fire and lob mortars at it and at other living things nearby, and
// grows dead heads back when asked for a number of heads.
package twilightforest.entity.boss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Hydra extends Mob {
    private static final float BITE_DISTANCE = 12.0F;
    private static final double SECONDARY_RANGE = 16.0D;
    private static final int MAX_ATTACKING_HEADS = 2;
    /** On average one attack choice a second. */
    private static final int ATTACK_CHANCE = 20;

    public HydraHeadContainer[] hc;
    public final HydraHead[] partArray;

    public Hydra(EntityType<? extends Hydra> type, Level level) {
        super(type, level);
        hc = new HydraHeadContainer[7];
        partArray = new HydraHead[7];
        for (int i = 0; i < 7; i++) {
            hc[i] = new HydraHeadContainer(this, i, i < 3);
            partArray[i] = hc[i].headEntity;
        }
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 360.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        f_20883_ = m_146908_();
        for (int i = 0; i < 7; i++) hc[i].headEntity.m_6075_();
        for (int i = 0; i < 7; i++) hc[i].setNeckPosition();
        for (int i = 0; i < 7; i++) hc[i].setHeadPosition();
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        LivingEntity target = findTarget();
        // Heads let go of targets that are gone; idle heads watch the Hydra's target.
        for (int i = 0; i < 7; i++) {
            Entity headTarget = hc[i].getTargetEntity();
            if (headTarget != null && !headTarget.m_6084_()) {
                hc[i].setTargetEntity(null);
                hc[i].isSecondaryAttacking = false;
            }
        }
        for (int i = 0; i < 7; i++) {
            if (target != null && hc[i].isIdle() && hc[i].getTargetEntity() == null) hc[i].setTargetEntity(target);
        }
        if (target != null) {
            m_21391_(target, 30.0F, 30.0F);
            if (m_217043_().m_188503_(ATTACK_CHANCE) == 0) attackEntity(target, m_20270_(target));
        }
        secondaryAttacks();
        for (int i = 0; i < 7; i++) hc[i].tick();
    }

    private LivingEntity findTarget() {
        double range = m_21133_(Attributes.f_22277_);
        LivingEntity target = m_5448_();
        if (target != null && (!isValidTarget(target) || m_20280_(target) > range * range)) target = null;
        if (target == null) {
            for (Player player : m_9236_().m_6907_()) {
                if (isValidTarget(player) && m_20280_(player) <= range * range
                        && (target == null || m_20280_(player) < m_20280_(target))) target = player;
            }
        }
        m_6710_(target);
        return target;
    }

    private boolean isValidTarget(LivingEntity entity) {
        return entity != this && entity.m_6084_() && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    /** A random head, if idle, starts a bite when the target is close, else a flame or a mortar. */
    protected void attackEntity(Entity target, float distance) {
        int index = m_217043_().m_188503_(7);
        HydraHeadContainer head = hc[index];
        if (!head.isIdle() || areTooManyHeadsAttacking(index)) return;
        head.setTargetEntity(target);
        if (distance < BITE_DISTANCE && !areOtherHeadsBiting(index) && m_217043_().m_188499_()) {
            head.setState(HydraHeadContainer.State.BITE_OPEN);
        } else {
            head.setState(m_217043_().m_188499_() ? HydraHeadContainer.State.FLAME_OPEN : HydraHeadContainer.State.MORTAR_OPEN);
        }
    }

    /** Idle heads breathe fire or lob mortars at other living things near the Hydra, a few at a time. */
    protected void secondaryAttacks() {
        int secondary = 0;
        for (int i = 0; i < 7; i++) {
            if (hc[i].isSecondaryAttacking) secondary++;
        }
        LivingEntity target = m_5448_();
        List<LivingEntity> others = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(SECONDARY_RANGE),
                entity -> entity != target && isValidTarget(entity));
        for (LivingEntity other : others) {
            if (secondary >= MAX_ATTACKING_HEADS || isAnyHeadTargeting(other)) continue;
            int index = m_217043_().m_188503_(7);
            if (!hc[index].isIdle() || areTooManyHeadsAttacking(index)) continue;
            hc[index].setTargetEntity(other);
            hc[index].setState(m_217043_().m_188499_() ? HydraHeadContainer.State.FLAME_OPEN : HydraHeadContainer.State.MORTAR_OPEN);
            hc[index].isSecondaryAttacking = true;
            secondary++;
        }
    }

    protected boolean isAnyHeadTargeting(Entity entity) {
        for (int i = 0; i < 7; i++) {
            if (hc[i].getTargetEntity() == entity) return true;
        }
        return false;
    }

    protected boolean areTooManyHeadsAttacking(int testHead) {
        int attacking = 0;
        for (int i = 0; i < 7; i++) {
            if (i != testHead && hc[i].isAttacking()) attacking++;
        }
        return attacking >= MAX_ATTACKING_HEADS;
    }

    protected boolean areOtherHeadsBiting(int testHead) {
        for (int i = 0; i < 7; i++) {
            if (i != testHead && hc[i].isBiting()) return true;
        }
        return false;
    }

    private int countActiveHeads() {
        int count = 0;
        for (int i = 0; i < 7; i++) {
            if (hc[i].isActive()) count++;
        }
        return count;
    }

    private int getRandomDeadHead() {
        List<Integer> dead = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (hc[i].isDead()) dead.add(i);
        }
        return dead.isEmpty() ? -1 : dead.get(m_217043_().m_188503_(dead.size()));
    }

    /** Grows dead heads back until the given number of heads is alive. */
    private void activateNumberOfHeads(int count) {
        int more = count - countActiveHeads();
        for (int i = 0; i < more; i++) {
            int head = getRandomDeadHead();
            if (head >= 0) hc[head].setState(HydraHeadContainer.State.GROWING);
        }
    }

    /** A hit on a head hurts the Hydra, unless that head is dead. */
    public boolean attackEntityFromPart(HydraPart part, DamageSource source, float damage) {
        for (int i = 0; i < 7; i++) {
            if (hc[i].headEntity == part && !hc[i].isActive()) return false;
        }
        return m_6469_(source, damage);
    }

    @Override
    protected void m_6153_() {
        for (int i = 0; i < 7; i++) {
            if (hc[i].isActive()) hc[i].setState(HydraHeadContainer.State.DYING);
        }
        super.m_6153_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("NumHeads", countActiveHeads());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        activateNumberOfHeads(tag.m_128451_("NumHeads"));
    }

    @Override
    public boolean isMultipartEntity() { return true; }

    @Override
    public net.minecraftforge.entity.PartEntity<?>[] getParts() { return partArray; }
}
