// Stand-in for Minecraft's large fireball: flies on along its aim, speeding up, and explodes where
// it hits, hurting the living things near by distance and breaking the blocks within its power.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Projectile {
    public static final EntityType<LargeFireball> TYPE = new EntityType<>(LargeFireball::new, MobCategory.MISC, 1.0F, 1.0F);

    private double accelX;
    private double accelY;
    private double accelZ;
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity owner, double x, double y, double z, int explosionPower) {
        this(TYPE, level, owner, x, y, z, explosionPower);
    }

    /** Starts at the middle of its owner, aimed along the given direction. */
    protected LargeFireball(EntityType<? extends LargeFireball> type, Level level, LivingEntity owner, double x, double y, double z,
            int explosionPower) {
        this(type, level);
        m_5602_(owner);
        m_7678_(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() / 2.0F, owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length != 0.0D) {
            accelX = x / length * 0.1D;
            accelY = y / length * 0.1D;
            accelZ = z / length * 0.1D;
        }
        this.explosionPower = explosionPower;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            if (m_213877_()) return;
        }
        Vec3 motion = m_20184_();
        m_146884_(m_20182_().m_82549_(motion));
        // Drag is always 0.95 here; Minecraft's slows a fireball more in water and trails smoke.
        m_20256_(motion.m_82520_(accelX, accelY, accelZ).m_82490_(0.95D));
        // Flying out of the loaded world: a fireball that hits nothing for 10 seconds is gone.
        if (f_19797_ > 200) m_146870_();
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Never the owner here, while Minecraft's lets a projectile hit its owner once it has
        // flown clear of it.
        return super.m_5603_(target) && target != m_19749_();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().m_5776_()) {
            // Unlike Minecraft's, the blast is worked out locally rather than through the level's
            // explosion, so neither the mob-griefing rule nor Forge's events are consulted and
            // blocks always break, and the entity struck takes no separate fireball damage.
            explode();
            m_146870_();
        }
    }

    private void explode() {
        Vec3 center = m_20182_();
        double reach = explosionPower * 2.0D;
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(reach), LivingEntity::m_6084_)) {
            double closeness = 1.0D - Math.sqrt(target.m_20238_(center)) / reach;
            if (closeness > 0.0D) target.m_6469_(m_269291_().m_269093_(this, m_19749_()), (float) (closeness * 7.0D * reach + 1.0D));
        }
        BlockPos middle = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121976_(middle.m_123341_() - explosionPower, middle.m_123342_() - explosionPower,
                middle.m_123343_() - explosionPower, middle.m_123341_() + explosionPower, middle.m_123342_() + explosionPower,
                middle.m_123343_() + explosionPower)) {
            if (pos.m_203198_(center.f_82479_, center.f_82480_, center.f_82481_) <= explosionPower * explosionPower) {
                m_9236_().m_46953_(pos, true, this);
            }
        }
        m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F,
                0.7F + m_217043_().m_188501_() * 0.2F);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("AccelX", accelX);
        tag.m_128347_("AccelY", accelY);
        tag.m_128347_("AccelZ", accelZ);
        tag.m_128405_("ExplosionPower", explosionPower);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        accelX = tag.m_128459_("AccelX");
        accelY = tag.m_128459_("AccelY");
        accelZ = tag.m_128459_("AccelZ");
        explosionPower = tag.m_128451_("ExplosionPower");
    }
}
