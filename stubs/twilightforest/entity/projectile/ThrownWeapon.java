// Stand-in for Twilight Forest's thrown knight phantom weapon (an axe or a pick): flies straight,
// hurts the first living entity it meets other than a knight for its thrower's attack damage.
package twilightforest.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFEntities;

public class ThrownWeapon extends Projectile {
    private String kind = "axe";
    private float damage;

    public ThrownWeapon(EntityType<? extends ThrownWeapon> type, Level level) {
        super(type, level);
    }

    public ThrownWeapon(KnightPhantom thrower, String kind) {
        this(TFEntities.THROWN_WEAPON.get(), thrower.m_9236_());
        this.kind = kind;
        damage = (float) thrower.m_21133_(Attributes.f_22281_);
        m_5602_(thrower);
        m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1D, thrower.m_20189_());
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            return;
        }
        m_146884_(m_20182_().m_82549_(m_20184_()));
        if (f_19797_ > 100) m_146870_();
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return super.m_5603_(target) && target instanceof LivingEntity && !(target instanceof KnightPhantom);
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            entityHit.m_82443_().m_6469_(m_269291_().m_268996_(DamageTypes.f_268511_, this, m_19749_()), damage);
        }
        m_146870_();
    }

    @Override
    public String getName() {
        return "thrown " + kind + "#" + m_19879_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Kind", kind);
        tag.m_128350_("Damage", damage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        kind = tag.m_128461_("Kind");
        damage = tag.m_128457_("Damage");
    }
}
