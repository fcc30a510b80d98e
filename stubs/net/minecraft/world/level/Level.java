// Stand-in for Minecraft's level: entities, block entities, blocks over a flat stone floor (every
// block below y = 0), game time and rules, ray casts, sounds and particles (recorded), data registries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.host.HostLog;

public abstract class Level implements BlockGetter {
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    private static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(
            ResourceKey.<Level>m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<BlockEntity> blockEntities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    protected long gameTime;

    protected Level(boolean clientSide, RegistryAccess registryAccess) {
        this.f_46443_ = clientSide;
        this.registryAccess = registryAccess;
        this.damageSources = new DamageSources(registryAccess);
    }

    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return OVERWORLD; }
    public long m_46467_() { return gameTime; }
    public GameRules m_46469_() { return gameRules; }
    public RandomSource m_213780_() { return f_46441_; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public DamageSources m_269111_() { return damageSources; }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    @Nullable public MinecraftServer m_7654_() { return null; }

    public List<Entity> entities() { return List.copyOf(entities); }

    /**
     * Always succeeds here; Minecraft's refuses an entity whose UUID is already present, and
     * Forge's join event may cancel it.
     */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void onEntityRemoved(Entity entity, Entity.RemovalReason reason) {
        entities.remove(entity);
    }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    public List<? extends Player> m_6907_() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** The nearest player that meets the conditions for the given entity. */
    @Nullable
    public Player m_45946_(TargetingConditions conditions, LivingEntity entity) {
        Player nearest = null;
        for (Player player : m_6907_()) {
            if (conditions.m_26885_(entity, player) && (nearest == null || entity.m_20280_(player) < entity.m_20280_(nearest))) {
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * No chunks are read, so positions below -64 or above 320 still give stone or air, where
     * Minecraft's gives void air.
     */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.m_123342_() < 0 ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /** Places a block entity, which the level then ticks. */
    public void addBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.add(blockEntity);
    }

    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities); }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        for (BlockEntity blockEntity : blockEntities) {
            if (blockEntity.getPos().equals(pos)) return blockEntity;
        }
        return null;
    }

    /**
     * Flags are ignored and no neighbours are updated; Minecraft's also refuses positions outside
     * build height, which succeed here.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.m_7949_(), state);
        return true;
    }

    /**
     * Always leaves air here; Minecraft's leaves behind the fluid that was in the block.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * The drop flag is ignored and nothing drops; Minecraft's also plays the break effect and
     * fires a game event.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        HostLog.add("block", "destroyed " + state + " at " + pos + (breaker != null ? " by " + breaker.getName() : ""));
        return true;
    }

    /** An explosion at the point; a mob's breaks blocks only while mobs may grief, NONE never does. */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case MOB -> gameRules.m_46207_(GameRules.f_46132_) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            default -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, blocks);
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    public boolean isSolid(int x, int y, int z) {
        return !m_8055_(new BlockPos(x, y, z)).m_60795_();
    }

    /** How far a box may move along one axis (0 x, 1 y, 2 z) before it meets a solid block. */
    public double clipMotion(AABB box, int axis, double motion) {
        if (motion == 0.0D) return 0.0D;
        AABB moved = switch (axis) {
            case 0 -> box.m_82386_(motion, 0, 0);
            case 1 -> box.m_82386_(0, motion, 0);
            default -> box.m_82386_(0, 0, motion);
        };
        AABB swept = box.m_82367_(moved);
        double allowed = motion;
        for (int x = Mth.m_14107_(swept.f_82288_); x < Mth.m_14165_(swept.f_82291_); x++) {
            for (int y = Mth.m_14107_(swept.f_82289_); y < Mth.m_14165_(swept.f_82292_); y++) {
                for (int z = Mth.m_14107_(swept.f_82290_); z < Mth.m_14165_(swept.f_82293_); z++) {
                    if (!isSolid(x, y, z)) continue;
                    AABB block = new AABB(x, y, z, x + 1, y + 1, z + 1);
                    if (!overlapsOnOtherAxes(box, block, axis)) continue;
                    double min = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
                    double max = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
                    double blockMin = axis == 0 ? x : axis == 1 ? y : z;
                    if (motion > 0 && blockMin >= max - 1.0E-7D) allowed = Math.min(allowed, blockMin - max);
                    if (motion < 0 && blockMin + 1 <= min + 1.0E-7D) allowed = Math.max(allowed, blockMin + 1 - min);
                }
            }
        }
        return allowed;
    }

    private static boolean overlapsOnOtherAxes(AABB box, AABB block, int axis) {
        boolean xOverlap = box.f_82288_ < block.f_82291_ - 1.0E-7D && box.f_82291_ > block.f_82288_ + 1.0E-7D;
        boolean yOverlap = box.f_82289_ < block.f_82292_ - 1.0E-7D && box.f_82292_ > block.f_82289_ + 1.0E-7D;
        boolean zOverlap = box.f_82290_ < block.f_82293_ - 1.0E-7D && box.f_82293_ > block.f_82290_ + 1.0E-7D;
        return switch (axis) {
            case 0 -> yOverlap && zOverlap;
            case 1 -> xOverlap && zOverlap;
            default -> xOverlap && yOverlap;
        };
    }

    /** Steps along the ray until it enters a solid block. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double length = from.m_82554_(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_165921_(to, (double) i / steps);
            BlockPos pos = BlockPos.m_274446_(point);
            if (isSolid(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) return new BlockHitResult(point, pos, false);
        }
        return new BlockHitResult(to, BlockPos.m_274446_(to), true);
    }

    /** The height above the highest solid block of a column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (isSolid(x, y, z)) return y + 1;
        }
        return m_141937_();
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        HostLog.add("sound", String.format("%s at (%.1f, %.1f, %.1f)", sound, x, y, z));
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        HostLog.add(f_46443_ ? "client particle" : "particle", String.format("%s at (%.1f, %.1f, %.1f)", particle, x, y, z));
    }

    /**
     * Does nothing here; Minecraft's plays the numbered sound or particle effect at the position.
     */
    public void m_46796_(int type, BlockPos pos, int data) {
    }
}
