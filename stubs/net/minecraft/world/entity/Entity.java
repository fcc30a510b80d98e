// Stand-in for Minecraft's entity: position, motion with floor and block collision, synced data,
// fire, save and load, removal. Members by the SRG names the project calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    private static int nextId;

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean m_146965_() {
            return destroy;
        }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    protected UUID f_19820_ = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float f_19860_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public int f_19797_;
    public int f_19802_;
    public boolean f_19794_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean f_19863_;
    public float f_19789_;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private int remainingFireTicks = -1;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public SynchedEntityData m_20088_() { return f_19804_; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level newLevel) { level = newLevel; }
    public int m_19879_() { return id; }
    public void m_20234_(int newId) { id = newId; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { f_19820_ = uuid; }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20188_() { return position.f_82480_ + m_20192_(); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    public BlockPos m_20183_() { return BlockPos.m_274446_(position); }
    public float m_20205_() { return type.m_20678_(); }
    public float m_20206_() { return type.m_20679_(); }
    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB box) { bb = box; }

    protected AABB m_142242_() {
        double half = m_20205_() / 2.0D;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half, m_20185_() + half, m_20186_() + m_20206_(), m_20189_() + half);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = m_142242_();
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yaw);
        m_146926_(pitch);
        f_19859_ = yaw;
        f_19860_ = pitch;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    /**
     * Always moves and reports success here; Minecraft's randomTeleport, on LivingEntity, drops to
     * the ground and fails without a safe, collision-free spot.
     */
    public boolean m_20984_(double x, double y, double z, boolean particles) { m_6021_(x, y, z); return true; }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float value) { yRot = value; }
    public void m_146926_(float value) { xRot = value; }
    public void m_5616_(float yHeadRot) { }
    public float m_6080_() { return yRot; }

    /** The unit vector the entity looks along. */
    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        float cos = Mth.m_14089_(yaw);
        float sin = Mth.m_14031_(yaw);
        float pitchCos = Mth.m_14089_(pitch);
        return new Vec3(sin * pitchCos, -Mth.m_14031_(pitch), cos * pitchCos);
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) { deltaMovement = deltaMovement.m_82520_(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean value) { onGround = value; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean value) { noGravity = value; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean value) { invisible = value; }

    public double m_20280_(Entity other) { return position.m_82557_(other.position); }
    public double m_20238_(Vec3 point) { return position.m_82557_(point); }
    public double m_20275_(double x, double y, double z) { return position.m_82531_(x, y, z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    /**
     * Moves by the given motion, axis by axis, stopping at the floor and at solid blocks unless
     * the entity has no physics.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (f_19794_) {
            m_146884_(position.m_82549_(motion));
            return;
        }
        // Much simpler than Minecraft's move: no stepping up, block speed factors or fall damage,
        // and X is always cleared before Z, where Minecraft tries the larger horizontal axis
        // first.
        double dx = motion.f_82479_;
        double dy = motion.f_82480_;
        double dz = motion.f_82481_;
        AABB box = bb;
        double allowedY = level.clipMotion(box, 1, dy);
        box = box.m_82386_(0, allowedY, 0);
        double allowedX = level.clipMotion(box, 0, dx);
        box = box.m_82386_(allowedX, 0, 0);
        double allowedZ = level.clipMotion(box, 2, dz);
        f_19862_ = allowedX != dx || allowedZ != dz;
        f_19863_ = allowedY != dy;
        onGround = f_19863_ && dy < 0.0D;
        m_6034_(position.f_82479_ + allowedX, position.f_82480_ + allowedY, position.f_82481_ + allowedZ);
        if (f_19863_) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0D, deltaMovement.f_82481_);
        if (onGround) f_19789_ = 0.0F;
        else if (dy < 0) f_19789_ -= (float) dy;
    }

    public void m_8119_() {
        m_6075_();
    }

    public void m_6075_() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !level.m_5776_()) m_6469_(m_269291_().m_269387_(), 1.0F);
            remainingFireTicks--;
        }
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6673_(DamageSource source) {
        // Minecraft also lets damage tagged bypasses_invulnerability through, and makes
        // fire-tagged damage miss fire-immune entities; this stub checks neither tag.
        return isRemovedOrDead() || invulnerable && !(source.m_7639_() instanceof net.minecraft.world.entity.player.Player player && player.m_7500_());
    }

    private boolean isRemovedOrDead() { return removalReason != null; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean value) { invulnerable = value; }

    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    /**
     * Minecraft first lowers the ticks by the fire protection enchantments a living entity wears;
     * here the full seconds times twenty count.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public boolean m_6060_() { return remainingFireTicks > 0; }
    public void m_20095_() { remainingFireTicks = 0; }

    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }

    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.onEntityRemoved(this, reason);
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    /** Forge's multipart entity hooks. */
    public boolean isMultipartEntity() { return false; }
    public net.minecraftforge.entity.PartEntity<?>[] getParts() { return null; }

    /**
     * No teams here: getTeam is always null and isAlliedTo always false, while Minecraft looks the
     * entity up on the level's scoreboard.
     */
    public boolean m_7307_(Entity other) { return false; }
    @Nullable public Team m_5647_() { return null; }
    public boolean m_5833_() { return false; }
    /**
     * True for any entity not removed, unlike Minecraft's base Entity, which is never pickable
     * unless a subclass says so.
     */
    public boolean m_6087_() { return !m_213877_(); }
    public boolean m_6094_() { return false; }
    public boolean m_7306_(Entity other) { return this == other; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    public void m_216990_(SoundEvent sound) { m_5496_(sound, 1.0F, 1.0F); }

    public net.minecraft.sounds.SoundSource m_5720_() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    /**
     * Does nothing here; Minecraft sends the event to the level with this entity as its source,
     * for listeners to pick up.
     */
    public void m_146850_(GameEvent event) { }

    public Packet<ClientGamePacketListener> m_5654_() { return new Packet<>(this); }

    public String getName() {
        ResourceLocation key = EntityType.m_20613_(type);
        return (key != null ? key.m_135815_() : getClass().getSimpleName()) + "#" + id;
    }

    /** Saves the entity: position, motion, rotation, fire, ids, then its own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Rotation goes under separate Yaw and Pitch floats and Fire is an int, where Minecraft
        // writes a two-float Rotation list and Fire as a short.
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        m_7380_(tag);
        return tag;
    }

    public boolean m_20223_(CompoundTag tag) {
        ResourceLocation key = EntityType.m_20613_(type);
        // Always true here, even for an unregistered type; Minecraft returns false without an id,
        // for passengers, and for entities removed in a way not to be saved.
        if (key != null) tag.m_128359_("id", key.toString());
        m_20240_(tag);
        return true;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        m_7678_(number(pos, 0), number(pos, 1), number(pos, 2), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        deltaMovement = new Vec3(number(motion, 0), number(motion, 1), number(motion, 2));
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) list.add(new Tag.Value((byte) 6, value));
        return list;
    }

    private static double number(ListTag list, int index) {
        return index < list.size() && list.get(index) instanceof Tag.Value value && value.value() instanceof Number number
                ? number.doubleValue() : 0.0D;
    }

    @Override
    public String toString() {
        return getName();
    }
}
