// Stand-in for Minecraft's living entity: health, attributes, hits with invulnerability time,
// shield blocking, knockback, effects, death, and movement with gravity and friction.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import standin.host.HostLog;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    /** Minecraft's damage type tag whose hits ignore the invulnerability time. */
    private static final TagKey<DamageType> BYPASSES_COOLDOWN = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("bypasses_cooldown"));

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useTicks;
    private float lastHurt;
    private float speed;
    public float f_20883_;
    public float f_20885_;
    public int f_20916_;
    public int f_20919_;
    public float f_20900_;
    public float f_20902_;
    protected boolean f_20899_;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        attributes = new AttributeMap(supplier != null ? supplier : m_21183_().m_22265_());
        m_21153_(m_21233_());
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return instance.m_22135_();
    }

    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH_ID); }
    public void m_21153_(float health) { f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, m_21233_()))); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_5634_(float amount) { if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }

    public float m_6113_() { return speed; }
    public void m_7910_(float value) { speed = value; }
    public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    /**
     * Fixed at 1 here; Minecraft varies it randomly around 1, or around 1.5 for babies.
     */
    public float m_6100_() { return 1.0F; }

    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack m_21205_() { return mainHand; }
    public ItemStack m_21206_() { return offHand; }
    public ItemStack m_21211_() { return useItem; }
    public InteractionHand m_7655_() { return usedHand; }
    public boolean m_6117_() { return !useItem.m_41619_(); }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        useTicks = 0;
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useTicks = 0;
    }

    /** A shield blocks once it has been raised for five ticks. */
    public boolean m_21254_() {
        return m_6117_() && useItem.m_41720_() instanceof ShieldItem && useTicks >= 5;
    }

    /** Blocked when raised and the hit comes from in front. */
    public boolean m_21275_(DamageSource source) {
        Vec3 sourcePosition = source.m_7270_();
        // Minecraft also lets damage tagged bypasses_shield and piercing arrows through a raised
        // shield; this stub checks neither.
        if (!m_21254_() || sourcePosition == null) return false;
        Vec3 toSource = sourcePosition.m_82546_(m_20182_());
        Vec3 horizontal = new Vec3(toSource.f_82479_, 0.0D, toSource.f_82481_).m_82541_();
        return horizontal.m_82526_(m_20154_()) > 0.0D;
    }

    public void m_6674_(InteractionHand hand) { }

    /**
     * An effect already present is replaced outright here; Minecraft may refuse one the entity
     * cannot take and merges a repeat, keeping the longer or stronger.
     */
    public boolean m_7292_(MobEffectInstance effect) {
        effects.put(effect.m_19544_(), effect);
        HostLog.add("effect", getName() + " " + effect.m_19544_() + " for " + effect.m_19557_() + " ticks");
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    /**
     * Here any living entity hits with its attack damage as a mob attack, while Minecraft's
     * LivingEntity only records the target and returns false.
     */
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Minecraft's hurt also wears down a blocking shield, tries a totem of undying before
        // death and remembers the last attacker; none of that happens here.
        if (m_6673_(source) || m_9236_().m_5776_() || m_21224_()) return false;
        boolean blocked = false;
        if (amount > 0.0F && m_21275_(source)) {
            amount = 0.0F;
            blocked = true;
            if (source.m_7640_() instanceof LivingEntity attacker) m_6728_(attacker);
        }
        boolean fresh = true;
        if (f_19802_ > 10 && !source.m_269533_(BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        if (fresh && !blocked && source.m_7640_() != null) {
            Entity direct = source.m_7640_();
            double dx = direct.m_20185_() - m_20185_();
            double dz = direct.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > 1.0E-4D) m_147240_(0.4D, dx, dz);
        }
        if (m_21224_()) m_6667_(source);
        else if (fresh) {
            SoundEvent hurtSound = m_7975_(source);
            if (hurtSound != null) m_5496_(hurtSound, 1.0F, m_6100_());
        }
        return !blocked;
    }

    /** The sound of a fresh hit; the stand-in's living things are silent unless they name one. */
    protected SoundEvent m_7975_(DamageSource source) {
        // Minecraft's default here is the generic hurt sound.
        return null;
    }

    /** Pushes the attacker back from a raised shield. */
    protected void m_6728_(LivingEntity attacker) {
        attacker.m_147240_(0.5D, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
    }

    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        // No armor, resistance, enchantment or absorption reduces the amount here, and no
        // LivingDamageEvent follows LivingHurtEvent as it does under Forge.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount <= 0.0F) return;
        m_21153_(m_21223_() - amount);
        HostLog.add("hurt", String.format("%s by %s for %.2f, health %.2f/%.2f", getName(), source, amount, m_21223_(), m_21233_()));
    }

    public void m_147240_(double strength, double x, double z) {
        // Forge posts a LivingKnockBackEvent first, which may change or cancel the push; this stub
        // posts none.
        strength *= 1.0D - attributeOrZero(Attributes.f_22278_);
        if (strength <= 0.0D) return;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_, m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    private double attributeOrZero(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        return instance != null ? instance.m_22135_() : 0.0D;
    }

    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // Only the dead flag and a log line here; Minecraft also credits the killer, drops loot
        // and experience, and tells clients.
        dead = true;
        HostLog.add("death", getName() + " killed by " + source);
    }

    /** Kills as a hit of the greatest amount, so the entity dies and its death runs. */
    @Override
    public void m_6074_() {
        // A generic hit, which an invulnerable entity ignores here; Minecraft kills with a type
        // tagged to bypass invulnerability.
        m_6469_(m_269291_().m_269264_(), Float.MAX_VALUE);
    }

    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().m_5776_()) m_142687_(RemovalReason.KILLED);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_6117_()) {
            useTicks++;
            if (m_21211_().m_41720_() != null && this instanceof net.minecraft.world.entity.player.Player player
                    && player.m_36335_().m_41519_(m_21211_().m_41720_())) {
                m_5810_();
            }
        }
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        effects.values().removeIf(effect -> !effect.m_19552_(this));
        if (m_21224_()) {
            m_6153_();
            return;
        }
        m_8107_();
    }

    public void m_8107_() {
        if (!m_9236_().m_5776_()) m_6140_();
        m_7023_(new Vec3(f_20900_, 0.0D, f_20902_));
    }

    protected void m_6140_() {
    }

    /** Walks along the input, then falls and slows by friction as Minecraft does on level ground. */
    public void m_7023_(Vec3 input) {
        boolean grounded = m_20096_();
        float acceleration = grounded ? m_6113_() : 0.02F;
        if (input.m_82556_() > 1.0E-7D) {
            Vec3 scaled = (input.m_82556_() > 1.0D ? input.m_82541_() : input).m_82490_(acceleration);
            float yaw = m_146908_() * ((float) Math.PI / 180.0F);
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            m_20256_(m_20184_().m_82520_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                    scaled.f_82481_ * cos + scaled.f_82479_ * sin));
        }
        m_6478_(MoverType.SELF, m_20184_());
        double friction = grounded ? 0.546D : 0.91D;
        Vec3 motion = m_20184_();
        double vertical = m_20068_() ? motion.f_82480_ * 0.98D : (motion.f_82480_ - 0.08D) * 0.98D;
        m_20334_(motion.f_82479_ * friction, vertical, motion.f_82481_ * friction);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", f_20919_);
        tag.m_128365_("Attributes", attributes.m_22180_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
    }
}
