/*
 * Keeps the Naga's venom shots, the clouds they leave and the fire patches of a fiery landing as
 * per-level saved data, and advances them all each time tick is called. spawnVenomProjectile adds
 * a shot; tick sweeps it sideways, stops it at the first block or valid living target, and on
 * contact, on a block or at its range limit turns it into a cloud and, when fiery, a disc of fire
 * points. Clouds and fire points count up an age, hurt valid targets inside their circle every
 * damageInterval ticks and are dropped when remainingTicks runs out. Each effect stores its
 * owner's UUID and team name, which decide who may be hit and which damage source is used, and all
 * three lists round-trip through NBT.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class NagaAreaEffectData extends SavedData {
    /**
     * Storage key for the per-level instance; the three list keys below must match between the
     * save method and load, or saved effects would read back as empty lists.
     */
    private static final String DATA_NAME = "bossrefactortf_naga_area_effects";
    private static final String PROJECTILES_TAG = "VenomProjectiles";
    private static final String CLOUDS_TAG = "VenomClouds";
    private static final String FIRE_POINTS_TAG = "FirePoints";

    /**
     * Live effects, in insertion order; the tick methods mutate these lists through iterators, and
     * removal is what ends an effect.
     */
    private final List<VenomProjectile> projectiles = new ArrayList<>();
    private final List<VenomCloud> clouds = new ArrayList<>();
    private final List<FirePoint> firePoints = new ArrayList<>();

    /**
     * Looks up this level's instance under DATA_NAME, building it with load when stored data
     * exists and with the no-argument constructor otherwise, so callers should go through this
     * rather than constructing their own copy.
     */
    public static NagaAreaEffectData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                NagaAreaEffectData::load,
                NagaAreaEffectData::new,
                DATA_NAME
        );
    }

    /**
     * Rebuilds each effect through its own load, whose constructor clamps every value again, so a
     * stored RemainingTicks of 0 comes back as 1.
     */
    public static NagaAreaEffectData load(CompoundTag tag) {
        NagaAreaEffectData data = new NagaAreaEffectData();
        readList(tag, PROJECTILES_TAG, nbt -> data.projectiles.add(VenomProjectile.load(nbt)));
        readList(tag, CLOUDS_TAG, nbt -> data.clouds.add(VenomCloud.load(nbt)));
        readList(tag, FIRE_POINTS_TAG, nbt -> data.firePoints.add(FirePoint.load(nbt)));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes the lists under the same three keys that load reads.
        tag.m_128365_(PROJECTILES_TAG, writeList(projectiles));
        tag.m_128365_(CLOUDS_TAG, writeList(clouds));
        tag.m_128365_(FIRE_POINTS_TAG, writeList(firePoints));
        return tag;
    }

    /**
     * Snapshots every tuning value from the Naga config into the projectile at spawn time, so a
     * config change later does not alter shots already in flight; only the X and Z of direction
     * are kept, so the shot travels level at its start height. The returned id lets callers poll
     * hasVenomProjectile or cancel the shot.
     */
    public UUID spawnVenomProjectile(
            ServerLevel level,
            LivingEntity owner,
            Vec3 start,
            Vec3 direction,
            float attackDamage,
            boolean fieryLanding
    ) {
        BossRefactorTwilightForestConfig.NagaConfig config = BossRefactorTwilightForestConfig.NAGA;
        UUID id = UUID.randomUUID();
        // The owner's team name is stored now so target filtering still works in ticks where the
        // owner entity cannot be found.
        projectiles.add(new VenomProjectile(
                id,
                owner.m_20148_(),
                teamName(owner),
                start.f_82479_,
                start.f_82480_,
                start.f_82481_,
                direction.f_82479_,
                direction.f_82481_,
                config.venomProjectileSpeed.get(),
                config.venomLength.get(),
                config.venomProjectileRadius.get(),
                attackDamage,
                config.venomInitialDamageMultiplier.get().floatValue(),
                config.venomCloudDurationTicks.get(),
                config.venomCloudRadius.get().floatValue(),
                config.venomDamageIntervalTicks.get(),
                config.venomDamageMultiplier.get().floatValue(),
                config.venomPoisonDurationTicks.get(),
                config.venomPoisonAmplifier.get(),
                config.venomProjectileParticles.get(),
                config.venomCloudParticles.get(),
                fieryLanding,
                config.firePointDurationTicks.get(),
                config.fireDamageRadius.get().floatValue(),
                config.fireDamageIntervalTicks.get(),
                config.fireDamageMultiplier.get().floatValue(),
                config.fireIgniteTicks.get(),
                config.fireParticlesPerPoint.get()
        ));
        // Flags the data as changed right away so the new shot is saved even if no tick runs
        // before the next save.
        m_77762_();
        return id;
    }

    /**
     * Public entry for a single fire point using the current config; damage is clamped at zero, so
     * a base of 10 with a multiplier of 0.25 gives 2.5 damage per hit.
     */
    public void addFirePoint(LivingEntity owner, Vec3 position, float baseAttackDamage) {
        BossRefactorTwilightForestConfig.NagaConfig config = BossRefactorTwilightForestConfig.NAGA;
        addFirePoint(new FirePoint(
                UUID.randomUUID(), owner.m_20148_(), teamName(owner), position.f_82479_, position.f_82480_,
                position.f_82481_,
                config.firePointDurationTicks.get(), config.fireDamageRadius.get().floatValue(),
                Math.max(0.0F, baseAttackDamage * config.fireDamageMultiplier.get().floatValue()),
                config.fireDamageIntervalTicks.get(), config.fireIgniteTicks.get(),
                config.fireParticlesPerPoint.get()
        ));
    }

    /**
     * Drops the shot without placing a cloud and without the NagaCombat callback; the change flag
     * is only raised when a matching id was actually present.
     */
    public boolean removeVenomProjectile(UUID id) {
        boolean removed = projectiles.removeIf(projectile -> projectile.id.equals(id));
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Linear scan over the live shots; it turns false as soon as a shot lands, is removed or never
     * existed.
     */
    public boolean hasVenomProjectile(UUID id) {
        return projectiles.stream().anyMatch(projectile -> projectile.id.equals(id));
    }

    /**
     * Order matters: projectiles run first, so a cloud or fire point created by a landing in this
     * call is ticked in the same call and starts at age 1.
     */
    public void tick(ServerLevel level) {
        boolean changed = tickProjectiles(level);
        changed |= tickClouds(level);
        changed |= tickFirePoints(level);
        if (changed) m_77762_();
    }

    /**
     * Each shot moves one speed step per tick along its unit direction, so a speed of 1.5 covers
     * 1.5 blocks per tick; it returns true whenever any shot exists because every shot's position
     * and travelled distance change.
     */
    private boolean tickProjectiles(ServerLevel level) {
        if (projectiles.isEmpty()) {
            return false;
        }
        Iterator<VenomProjectile> iterator = projectiles.iterator();
        while (iterator.hasNext()) {
            VenomProjectile projectile = iterator.next();
            Vec3 from = projectile.position();
            // The step ignores Y entirely, so the shot flies level.
            Vec3 to = from.m_82549_(new Vec3(projectile.directionX, 0.0, projectile.directionZ).m_82490_(projectile.speed));
            Entity owner = level.m_8791_(projectile.ownerId);
            // The block clip runs first and its hit point becomes the end of the entity sweep, so
            // a target standing behind a wall is never reached.
            BlockHitResult blockHit = level.m_45547_(new ClipContext(
                    from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner
            ));
            // On a miss the full step is used; otherwise the segment is shortened to the block hit
            // point.
            Vec3 limit = blockHit.m_6662_() == HitResult.Type.MISS ? to : blockHit.m_82450_();
            Contact contact = firstContact(level, projectile, from, limit);
            Vec3 resolved = contact == null ? limit : contact.position;
            projectile.x = resolved.f_82479_;
            projectile.y = resolved.f_82480_;
            projectile.z = resolved.f_82481_;
            // travelled can overshoot maximumDistance by up to one step because the step is not
            // clamped: with speed 1.5 and a limit of 10, the shot lands after seven steps at 10.5.
            projectile.travelled += from.m_82554_(resolved);
            sendVenomParticles(level, projectile);
            if (contact != null) {
                LivingEntity target = contact.target;
                boolean blocked = damageVenomContact(level, projectile, target, contact.position);
                // The shot is removed before landing and before the callback, so
                // hasVenomProjectile already returns false for this id when NagaCombat is
                // notified.
                iterator.remove();
                // A shield-blocked hit places the cloud beside the target instead of on it
                landVenom(
                        projectile,
                        blocked ? blockedCloudPosition(target, contact.position, projectile) : projectile.position()
                );
                NagaCombat.onVenomProjectileResolved(level, projectile.ownerId, projectile.id);
            } else if (blockHit.m_6662_() != HitResult.Type.MISS || projectile.travelled >= projectile.maximumDistance) {
                iterator.remove();
                landVenom(projectile);
                NagaCombat.onVenomProjectileResolved(level, projectile.ownerId, projectile.id);
            }
        }
        return true;
    }

    /**
     * Every cloud ages by one each tick, so the list always changes and true is returned whenever
     * it is not empty.
     */
    private boolean tickClouds(ServerLevel level) {
        if (clouds.isEmpty()) {
            return false;
        }
        Iterator<VenomCloud> iterator = clouds.iterator();
        while (iterator.hasNext()) {
            VenomCloud cloud = iterator.next();
            cloud.age++;
            sendCloudParticles(level, cloud);
            // age is raised before this test, so with an interval of 20 the first damage lands on
            // the 20th tick; a 100-tick cloud then hits at ages 20, 40, 60, 80 and 100, five
            // times, and is removed after that final hit.
            if (cloud.age % cloud.damageInterval == 0) {
                for (LivingEntity target : targetsInCircle(
                        level, cloud, cloud.position(), cloud.radius,
                        BossRefactorTwilightForestConfig.NAGA.venomCloudVerticalRange.get()
                )) {
                    // Damage comes first and the effect from the cloud's poison fields second,
                    // each damage tick, for every target in the circle.
                    target.m_6469_(damageSource(level, cloud, false), cloud.damage);
                    target.m_7292_(new MobEffectInstance(
                            MobEffects.f_19614_, cloud.poisonDuration, cloud.poisonAmplifier
                    ));
                }
            }
            cloud.remainingTicks--;
            if (cloud.remainingTicks <= 0) {
                iterator.remove();
            }
        }
        return true;
    }

    /**
     * Damage is not applied inside the loop: hits are first gathered per owner and target, and
     * applied only after every point has aged, so a point that expires on this tick still delivers
     * its pending hit.
     */
    private boolean tickFirePoints(ServerLevel level) {
        if (firePoints.isEmpty()) {
            return false;
        }
        // Overlapping fire points of one owner hit each target once per tick, with the strongest damage
        Map<FireHitKey, PendingFireHit> pendingHits = new HashMap<>();
        Iterator<FirePoint> iterator = firePoints.iterator();
        while (iterator.hasNext()) {
            FirePoint point = iterator.next();
            point.age++;
            sendFireParticles(level, point);
            if (point.age % point.damageInterval == 0) {
                for (LivingEntity target : targetsInCircle(
                        level, point, point.position(), point.radius,
                        BossRefactorTwilightForestConfig.NAGA.firePointVerticalRange.get()
                )) {
                    FireHitKey key = new FireHitKey(point.ownerId, target.m_20148_());
                    PendingFireHit candidate = new PendingFireHit(point, target);
                    // Points from different owners use different keys, so each owner's fire can
                    // still hit the same target once per tick.
                    pendingHits.merge(key, candidate, NagaAreaEffectData::strongerFireHit);
                }
            }
            point.remainingTicks--;
            if (point.remainingTicks <= 0) {
                iterator.remove();
            }
        }
        for (PendingFireHit hit : pendingHits.values()) {
            FirePoint point = hit.point;
            LivingEntity target = hit.target;
            target.m_6469_(damageSource(level, point, true), point.damage);
            // Burn time only grows: a target already burning longer than igniteTicks keeps its
            // longer time.
            target.m_7311_(Math.max(target.m_20094_(), point.igniteTicks));
        }
        return true;
    }

    /**
     * On a tie the hit already stored wins, so of two equal points the one earlier in the list is
     * used.
     */
    private static PendingFireHit strongerFireHit(PendingFireHit first, PendingFireHit second) {
        return second.point.damage > first.point.damage ? second : first;
    }

    /**
     * The search box is the segment's bounds grown by the projectile radius. Each candidate box is
     * grown by the same radius, so a point segment against a fattened box stands in for a fat
     * projectile. A box that already holds the start point is met there. Of all crossings, the one
     * with the smallest distance along the travel direction is taken as the first contact.
     */
    private @Nullable Contact firstContact(ServerLevel level, VenomProjectile projectile, Vec3 from, Vec3 to) {
        double radius = projectile.radius;
        // The sweep box gives the query broad bounds; the exact test happens per target below.
        AABB sweep = new AABB(from, to).m_82377_(radius, radius, radius);
        // Unit vector of travel; projecting each contact onto it orders contacts by how far along
        // the segment they lie.
        Vec3 direction = to.m_82546_(from).m_82541_();
        return level.m_6443_(
                        LivingEntity.class, sweep, target -> isValidTarget(level, projectile, target)
                ).stream()
                .map(target -> {
                    AABB grown = target.m_20191_().m_82400_(radius);
                    // A grown box that already contains the start returns the start itself,
                    // because a segment clip from inside the box would not report entry there.
                    return (grown.m_82390_(from) ? Optional.of(from) : grown.m_82371_(from, to))
                            .map(position -> new Contact(target, position)).orElse(null);
                })
                .filter(Objects::nonNull)
                .min(Comparator.comparingDouble(contact -> contact.position.m_82546_(from).m_82526_(direction)))
                .orElse(null);
    }

    /**
     * Returns whether a player's shield took the hit, which moves the cloud beside the target; any
     * non-player target always counts as unblocked.
     */
    private boolean damageVenomContact(ServerLevel level, VenomProjectile projectile, LivingEntity target, Vec3 contactPosition) {
        // The source is placed at the contact point rather than at the shot's stored position.
        DamageSource source = damageSource(level, projectile, false, contactPosition);
        // The held item is copied before the damage call, so the shield test and the cooldown use
        // the item as it was when the hit arrived.
        ItemStack shieldBeforeHit = target instanceof ServerPlayer player
                ? player.m_21211_().m_41777_() : ItemStack.f_41583_;
        // The block test also runs before damage, and only when the held item is a ShieldItem.
        boolean shieldBlocked = target instanceof ServerPlayer player
                && shieldBeforeHit.m_41720_() instanceof ShieldItem
                && player.m_21275_(source);
        // Damage is dealt even when blocked; with 8 attack damage and a multiplier of 1.5 the
        // target takes a 12-damage hit.
        target.m_6469_(source, projectile.attackDamage * projectile.initialDamageMultiplier);
        if (shieldBlocked) {
            applyShieldCooldown((ServerPlayer) target, shieldBeforeHit);
        }
        return shieldBlocked;
    }

    /**
     * The cloud keeps the contact height; its X and Z come from NagaCombatRules.blockedCloudCenter
     * given the box's horizontal centre, its half widths, the travel direction and the configured
     * offset. A box from 0 to 0.6 in X yields a centre of 0.3 and a half width of 0.3.
     */
    private static Vec3 blockedCloudPosition(LivingEntity target, Vec3 contactPosition, VenomProjectile projectile) {
        AABB box = target.m_20191_();
        var point = NagaCombatRules.blockedCloudCenter(
                (box.f_82288_ + box.f_82291_) * 0.5,
                (box.f_82290_ + box.f_82293_) * 0.5,
                (box.f_82291_ - box.f_82288_) * 0.5,
                (box.f_82293_ - box.f_82290_) * 0.5,
                projectile.directionX,
                projectile.directionZ,
                BossRefactorTwilightForestConfig.NAGA.venomBlockedCloudOffset.get()
        );
        return new Vec3(point.x(), contactPosition.f_82480_, point.z());
    }

    /**
     * Lands at the shot's current position, used for block hits and range expiry.
     */
    private void landVenom(VenomProjectile projectile) {
        landVenom(projectile, projectile.position());
    }

    private void landVenom(VenomProjectile projectile, Vec3 landing) {
        // The cloud inherits owner, team and the values snapshotted at spawn; its damage is
        // attackDamage times cloudDamageMultiplier, so 8 times 0.5 gives 4 per damage tick.
        clouds.add(new VenomCloud(
                UUID.randomUUID(), projectile.ownerId, projectile.teamName, landing.f_82479_, landing.f_82480_,
                landing.f_82481_,
                projectile.cloudDuration, projectile.cloudRadius,
                projectile.attackDamage * projectile.cloudDamageMultiplier,
                projectile.cloudDamageInterval, projectile.poisonDuration, projectile.poisonAmplifier,
                projectile.cloudParticles
        ));
        if (!projectile.fieryLanding) {
            return;
        }
        // Fill the cloud area with concentric rings of fire points
        double spacing = BossRefactorTwilightForestConfig.NAGA.firePointSpacing.get();
        // Ring count is the cloud radius divided by spacing, rounded up and at least one.
        int rings = Math.max(1, (int) Math.ceil(projectile.cloudRadius / spacing));
        // Rings run from 0 to rings inclusive, ring 0 being a single centre point and the last
        // ring lying on the cloud's edge. With radius 3 and spacing 1 there are three rings after
        // the centre with 7, 13 and 19 points, 40 points in all.
        for (int ring = 0; ring <= rings; ring++) {
            double ringRadius = ring * projectile.cloudRadius / rings;
            // Each ring gets roughly its circumference divided by spacing, never fewer than six
            // points.
            int count = ring == 0 ? 1 : Math.max(6, (int) Math.ceil(2.0 * Math.PI * ringRadius / spacing));
            for (int i = 0; i < count; i++) {
                double angle = 2.0 * Math.PI * i / count;
                // Every fire point is flagged as a change on its own, and all sit at the landing
                // height.
                addFirePoint(new FirePoint(
                        UUID.randomUUID(), projectile.ownerId, projectile.teamName,
                        landing.f_82479_ + Math.cos(angle) * ringRadius, landing.f_82480_,
                        landing.f_82481_ + Math.sin(angle) * ringRadius,
                        projectile.fireDuration, projectile.fireRadius,
                        projectile.attackDamage * projectile.fireDamageMultiplier,
                        projectile.fireDamageInterval, projectile.fireIgniteTicks, projectile.fireParticles
                ));
            }
        }
    }

    /**
     * Every public and internal path that adds fire goes through here, so each addition raises the
     * change flag.
     */
    private void addFirePoint(FirePoint point) {
        firePoints.add(point);
        m_77762_();
    }

    /**
     * The cooldown is set on the shield's item only when the copy is non-empty and the configured
     * ticks are positive; the closing call on the player runs in every case.
     */
    private static void applyShieldCooldown(ServerPlayer player, ItemStack shieldBeforeHit) {
        int cooldownTicks = BossRefactorTwilightForestConfig.NAGA.shieldCooldownTicks.get();
        if (!shieldBeforeHit.m_41619_() && cooldownTicks > 0) {
            player.m_36335_().m_41524_(shieldBeforeHit.m_41720_(), cooldownTicks);
        }
        player.m_5810_();
    }

    /**
     * Candidates are first found with a box spanning radius horizontally and verticalRange up and
     * down, then kept only if their X and Z pass NagaCombatRules.isInsideCircle, so height is
     * limited by the box alone. A radius of 2 around (10, 64, 10) with range 1 gives a box from 8
     * to 12 in X and Z and from 63 to 65 in Y.
     */
    private static List<LivingEntity> targetsInCircle(
            ServerLevel level,
            OwnedEffect effect,
            Vec3 center,
            double radius,
            double verticalRange
    ) {
        AABB box = new AABB(
                center.f_82479_ - radius, center.f_82480_ - verticalRange, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + verticalRange, center.f_82481_ + radius
        );
        return level.m_6443_(LivingEntity.class, box, target ->
                isValidTarget(level, effect, target)
                        && NagaCombatRules.isInsideCircle(target.m_20185_(), target.m_20189_(), center.f_82479_,
                        center.f_82481_, radius)
        );
    }

    /**
     * Shared filter for shots, clouds and fire: the effect's own owner and dead entities are never
     * hit, and players failing either of the two player checks are skipped.
     */
    private static boolean isValidTarget(ServerLevel level, OwnedEffect effect, LivingEntity target) {
        if (!target.m_6084_() || target.m_20148_().equals(effect.ownerId)) {
            return false;
        }
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // The owner is looked up again on every call, so alliances follow the owner's current
        // state while it can be found.
        Entity ownerEntity = level.m_8791_(effect.ownerId);
        if (ownerEntity instanceof LivingEntity owner) {
            return !owner.m_7307_(target);
        }
        // Owner not loaded: fall back to the team name stored with the effect
        return effect.teamName.isEmpty()
                || target.m_5647_() == null
                || !effect.teamName.equals(target.m_5647_().m_5758_());
    }

    /**
     * Uses the effect's stored position; only the venom contact path passes an explicit contact
     * point.
     */
    private static DamageSource damageSource(ServerLevel level, OwnedEffect effect, boolean fire) {
        return damageSource(level, effect, fire, effect.position());
    }

    /**
     * The fire flag picks one damage type; otherwise the type depends on whether the owner
     * resolves to a living entity. With no such owner the source carries only the position, so the
     * hit has no attacker.
     */
    private static DamageSource damageSource(ServerLevel level, OwnedEffect effect, boolean fire, Vec3 position) {
        Entity owner = level.m_8791_(effect.ownerId);
        Registry<DamageType> registry = level.m_9598_().m_175515_(Registries.f_268580_);
        Holder<DamageType> type = registry.m_246971_(
                fire ? DamageTypes.f_268631_
                        : owner instanceof LivingEntity ? DamageTypes.f_268566_ : DamageTypes.f_268515_
        );
        return owner instanceof LivingEntity
                ? new DamageSource(type, owner, owner, position)
                : new DamageSource(type, position);
    }

    /**
     * An empty string marks a teamless owner, which the fallback in isValidTarget treats as
     * hitting every team.
     */
    private static String teamName(LivingEntity owner) {
        return owner.m_5647_() == null ? "" : owner.m_5647_().m_5758_();
    }

    /**
     * Four bursts at the shot's position: colour-transition dust sized by the shot's particle
     * count, dust in the secondary colour, a third particle type, and the single-particle glow
     * sends, the last three counts coming from config.
     */
    private static void sendVenomParticles(ServerLevel level, VenomProjectile projectile) {
        BossRefactorTwilightForestConfig.NagaConfig config = BossRefactorTwilightForestConfig.NAGA;
        double coreSpread = config.venomProjectileCoreSpread.get();
        double mistSpread = config.venomProjectileMistSpread.get();
        double particleSpeed = config.venomProjectileParticleSpeed.get();
        level.m_8767_(
                new DustColorTransitionOptions(
                        primaryColor(config), secondaryColor(config),
                        config.venomPrimaryParticleScale.get().floatValue()
                ),
                projectile.x, projectile.y, projectile.z,
                projectile.particles, coreSpread, coreSpread, coreSpread, particleSpeed
        );
        level.m_8767_(
                new DustParticleOptions(secondaryColor(config),
                        config.venomSecondaryParticleScale.get().floatValue()),
                projectile.x, projectile.y, projectile.z,
                config.venomProjectileMistParticles.get(), mistSpread, mistSpread, mistSpread, particleSpeed
        );
        level.m_8767_(
                ParticleTypes.f_123753_,
                projectile.x, projectile.y, projectile.z,
                config.venomProjectileSplashParticles.get(), mistSpread, mistSpread, mistSpread, particleSpeed
        );
        sendColoredEffectParticles(
                level,
                projectile.x, projectile.y, projectile.z,
                config.venomProjectileGlowParticles.get(),
                mistSpread,
                colorChannel(config.venomPrimaryRed.get()),
                colorChannel(config.venomPrimaryGreen.get()),
                colorChannel(config.venomPrimaryBlue.get())
        );
    }

    private static void sendCloudParticles(ServerLevel level, VenomCloud cloud) {
        BossRefactorTwilightForestConfig.NagaConfig config = BossRefactorTwilightForestConfig.NAGA;
        // Cloud particles are raised by a configured height above the cloud's stored Y, while
        // damage still uses the stored Y for the vertical box.
        double y = cloud.y + config.venomCloudParticleHeight.get();
        double coreSpread = config.venomCloudCoreSpread.get();
        double mistSpread = config.venomCloudMistSpread.get();
        double particleSpeed = config.venomCloudParticleSpeed.get();
        level.m_8767_(
                new DustColorTransitionOptions(
                        primaryColor(config), secondaryColor(config),
                        config.venomPrimaryParticleScale.get().floatValue()
                ),
                cloud.x, y, cloud.z,
                cloud.particles, coreSpread, coreSpread, coreSpread, particleSpeed
        );
        level.m_8767_(
                new DustParticleOptions(secondaryColor(config),
                        config.venomSecondaryParticleScale.get().floatValue()),
                cloud.x, y, cloud.z,
                config.venomCloudMistParticles.get(), mistSpread, mistSpread, mistSpread, particleSpeed
        );
        level.m_8767_(
                ParticleTypes.f_123772_,
                cloud.x, y, cloud.z,
                config.venomCloudBubbleParticles.get(), mistSpread, mistSpread, mistSpread, particleSpeed
        );
        level.m_8767_(
                ParticleTypes.f_123753_,
                cloud.x, y, cloud.z,
                config.venomCloudSplashParticles.get(), mistSpread, mistSpread, mistSpread, particleSpeed
        );
        sendColoredEffectParticles(
                level,
                cloud.x, y, cloud.z,
                config.venomCloudGlowParticles.get(),
                mistSpread,
                colorChannel(config.venomPrimaryRed.get()),
                colorChannel(config.venomPrimaryGreen.get()),
                colorChannel(config.venomPrimaryBlue.get())
        );
    }

    // With a count of 0 the offsets of each particle carry its colour instead of a spread
    private static void sendColoredEffectParticles(
            ServerLevel level,
            double x,
            double y,
            double z,
            int count,
            double spread,
            float red,
            float green,
            float blue
    ) {
        // Each particle needs its own position, so one send per particle; each offset is uniform
        // in minus spread to plus spread, so a spread of 0.5 scatters within half a block on each
        // axis.
        for (int i = 0; i < count; i++) {
            double particleX = x + (level.f_46441_.m_188500_() * 2.0 - 1.0) * spread;
            double particleY = y + (level.f_46441_.m_188500_() * 2.0 - 1.0) * spread;
            double particleZ = z + (level.f_46441_.m_188500_() * 2.0 - 1.0) * spread;
            level.m_8767_(ParticleTypes.f_123811_, particleX, particleY, particleZ, 0, red, green, blue, 1.0);
        }
    }

    /**
     * Builds the dust colour from the three configured primary channels, each passed through
     * colorChannel; secondaryColor below does the same for the secondary channels.
     */
    private static Vector3f primaryColor(BossRefactorTwilightForestConfig.NagaConfig config) {
        return new Vector3f(
                colorChannel(config.venomPrimaryRed.get()),
                colorChannel(config.venomPrimaryGreen.get()),
                colorChannel(config.venomPrimaryBlue.get())
        );
    }

    private static Vector3f secondaryColor(BossRefactorTwilightForestConfig.NagaConfig config) {
        return new Vector3f(
                colorChannel(config.venomSecondaryRed.get()),
                colorChannel(config.venomSecondaryGreen.get()),
                colorChannel(config.venomSecondaryBlue.get())
        );
    }

    /**
     * Conversion is left entirely to NagaCombatRules.normalizeColorChannel, so every particle
     * colour in this class goes through the same rule.
     */
    private static float colorChannel(int integerColor) {
        return NagaCombatRules.normalizeColorChannel(integerColor);
    }

    /**
     * The horizontal spread is 0.3 of the damage radius, so a radius of 1 scatters particles 0.3
     * blocks each way, 0.15 above the point.
     */
    private static void sendFireParticles(ServerLevel level, FirePoint point) {
        level.m_8767_(
                ParticleTypes.f_123744_, point.x, point.y + 0.15, point.z,
                point.particles, point.radius * 0.3, 0.2, point.radius * 0.3, 0.01
        );
    }

    private static ListTag writeList(List<? extends OwnedEffect> effects) {
        ListTag list = new ListTag();
        for (OwnedEffect effect : effects) {
            list.add(effect.save());
        }
        return list;
    }

    /**
     * Elements are cast straight to CompoundTag, which holds because the list is requested with
     * the compound type id.
     */
    private static void readList(CompoundTag tag, String key, Consumer<CompoundTag> consumer) {
        // 10 is the NBT type id of compound tags
        ListTag list = tag.m_128437_(key, 10);
        for (Tag value : list) {
            consumer.accept((CompoundTag) value);
        }
    }

    /**
     * Common base for all three effect kinds: id, owner and team are fixed for life, while the
     * position stays mutable so a projectile can move.
     */
    private abstract static class OwnedEffect {
        final UUID id;
        final UUID ownerId;
        final String teamName;
        double x;
        double y;
        double z;

        OwnedEffect(UUID id, UUID ownerId, String teamName, double x, double y, double z) {
            this.id = id;
            this.ownerId = ownerId;
            this.teamName = teamName;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        Vec3 position() {
            return new Vec3(x, y, z);
        }

        /**
         * Writes the fields shared by every kind; each subclass's save starts from this tag and
         * each load reads the same six keys.
         */
        CompoundTag saveBase() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", id);
            tag.m_128362_("OwnerId", ownerId);
            tag.m_128359_("Team", teamName);
            tag.m_128347_("X", x);
            tag.m_128347_("Y", y);
            tag.m_128347_("Z", z);
            return tag;
        }

        abstract CompoundTag save();
    }

    /**
     * A shot in flight carrying every value its cloud and fire points will need, so landing does
     * not consult the config again.
     */
    private static final class VenomProjectile extends OwnedEffect {
        final double directionX;
        final double directionZ;
        final double speed;
        final double maximumDistance;
        final double radius;
        final float attackDamage;
        final float initialDamageMultiplier;
        final int cloudDuration;
        final float cloudRadius;
        final int cloudDamageInterval;
        final float cloudDamageMultiplier;
        final int poisonDuration;
        final int poisonAmplifier;
        final int particles;
        final int cloudParticles;
        final boolean fieryLanding;
        final int fireDuration;
        final float fireRadius;
        final int fireDamageInterval;
        final float fireDamageMultiplier;
        final int fireIgniteTicks;
        final int fireParticles;
        /**
         * Distance covered so far, saved and restored so the range limit survives a reload.
         */
        double travelled;

        VenomProjectile(
                UUID id,
                UUID ownerId,
                String teamName,
                double x,
                double y,
                double z,
                double directionX,
                double directionZ,
                double speed,
                double maximumDistance,
                double radius,
                float attackDamage,
                float initialDamageMultiplier,
                int cloudDuration,
                float cloudRadius,
                int cloudDamageInterval,
                float cloudDamageMultiplier,
                int poisonDuration,
                int poisonAmplifier,
                int particles,
                int cloudParticles,
                boolean fieryLanding,
                int fireDuration,
                float fireRadius,
                int fireDamageInterval,
                float fireDamageMultiplier,
                int fireIgniteTicks,
                int fireParticles
        ) {
            super(id, ownerId, teamName, x, y, z);
            // The direction is normalised in the plane, so (3, 4) becomes (0.6, 0.8); a zero
            // vector stays zero instead of dividing by zero.
            double length = Math.hypot(directionX, directionZ);
            this.directionX = length == 0.0 ? 0.0 : directionX / length;
            this.directionZ = length == 0.0 ? 0.0 : directionZ / length;
            // Speed is kept at 0.01 or more; the other fields are clamped to zero or one so
            // intervals can never be zero in the modulo tests.
            this.speed = Math.max(0.01, speed);
            this.maximumDistance = Math.max(0.0, maximumDistance);
            this.radius = Math.max(0.0, radius);
            this.attackDamage = Math.max(0.0F, attackDamage);
            this.initialDamageMultiplier = Math.max(0.0F, initialDamageMultiplier);
            this.cloudDuration = Math.max(1, cloudDuration);
            this.cloudRadius = Math.max(0.0F, cloudRadius);
            this.cloudDamageInterval = Math.max(1, cloudDamageInterval);
            this.cloudDamageMultiplier = Math.max(0.0F, cloudDamageMultiplier);
            this.poisonDuration = Math.max(1, poisonDuration);
            this.poisonAmplifier = Math.max(0, poisonAmplifier);
            this.particles = Math.max(0, particles);
            this.cloudParticles = Math.max(0, cloudParticles);
            this.fieryLanding = fieryLanding;
            this.fireDuration = Math.max(1, fireDuration);
            this.fireRadius = Math.max(0.0F, fireRadius);
            this.fireDamageInterval = Math.max(1, fireDamageInterval);
            this.fireDamageMultiplier = Math.max(0.0F, fireDamageMultiplier);
            this.fireIgniteTicks = Math.max(0, fireIgniteTicks);
            this.fireParticles = Math.max(0, fireParticles);
        }

        @Override
        CompoundTag save() {
            CompoundTag tag = saveBase();
            tag.m_128347_("DirectionX", directionX);
            tag.m_128347_("DirectionZ", directionZ);
            tag.m_128347_("Speed", speed);
            tag.m_128347_("MaximumDistance", maximumDistance);
            tag.m_128347_("Radius", radius);
            tag.m_128347_("Travelled", travelled);
            tag.m_128350_("AttackDamage", attackDamage);
            tag.m_128350_("InitialDamageMultiplier", initialDamageMultiplier);
            tag.m_128405_("CloudDuration", cloudDuration);
            tag.m_128350_("CloudRadius", cloudRadius);
            tag.m_128405_("CloudDamageInterval", cloudDamageInterval);
            tag.m_128350_("CloudDamageMultiplier", cloudDamageMultiplier);
            tag.m_128405_("PoisonDuration", poisonDuration);
            tag.m_128405_("PoisonAmplifier", poisonAmplifier);
            tag.m_128405_("Particles", particles);
            tag.m_128405_("CloudParticles", cloudParticles);
            tag.m_128379_("FieryLanding", fieryLanding);
            tag.m_128405_("FireDuration", fireDuration);
            tag.m_128350_("FireRadius", fireRadius);
            tag.m_128405_("FireDamageInterval", fireDamageInterval);
            tag.m_128350_("FireDamageMultiplier", fireDamageMultiplier);
            tag.m_128405_("FireIgniteTicks", fireIgniteTicks);
            tag.m_128405_("FireParticles", fireParticles);
            return tag;
        }

        /**
         * Goes through the same constructor, so a stored direction is normalised again and every
         * clamp applies to loaded data too.
         */
        static VenomProjectile load(CompoundTag tag) {
            VenomProjectile projectile = new VenomProjectile(
                    tag.m_128342_("Id"),
                    tag.m_128342_("OwnerId"),
                    tag.m_128461_("Team"),
                    tag.m_128459_("X"),
                    tag.m_128459_("Y"),
                    tag.m_128459_("Z"),
                    tag.m_128459_("DirectionX"),
                    tag.m_128459_("DirectionZ"),
                    tag.m_128459_("Speed"),
                    tag.m_128459_("MaximumDistance"),
                    tag.m_128459_("Radius"),
                    tag.m_128457_("AttackDamage"),
                    tag.m_128457_("InitialDamageMultiplier"),
                    tag.m_128451_("CloudDuration"),
                    tag.m_128457_("CloudRadius"),
                    tag.m_128451_("CloudDamageInterval"),
                    tag.m_128457_("CloudDamageMultiplier"),
                    tag.m_128451_("PoisonDuration"),
                    tag.m_128451_("PoisonAmplifier"),
                    tag.m_128451_("Particles"),
                    tag.m_128451_("CloudParticles"),
                    tag.m_128471_("FieryLanding"),
                    tag.m_128451_("FireDuration"),
                    tag.m_128457_("FireRadius"),
                    tag.m_128451_("FireDamageInterval"),
                    tag.m_128457_("FireDamageMultiplier"),
                    tag.m_128451_("FireIgniteTicks"),
                    tag.m_128451_("FireParticles")
            );
            // travelled is outside the constructor, so it is restored separately and clamped at
            // zero.
            projectile.travelled = Math.max(0.0, tag.m_128459_("Travelled"));
            return projectile;
        }
    }

    /**
     * A stationary poison area; remainingTicks counts down to removal while age counts up and
     * paces the damage ticks.
     */
    private static final class VenomCloud extends OwnedEffect {
        int remainingTicks;
        final float radius;
        final float damage;
        final int damageInterval;
        final int poisonDuration;
        final int poisonAmplifier;
        final int particles;
        /**
         * Saved alongside remainingTicks so the damage rhythm continues unchanged after a reload.
         */
        int age;

        VenomCloud(
                UUID id,
                UUID ownerId,
                String teamName,
                double x,
                double y,
                double z,
                int remainingTicks,
                float radius,
                float damage,
                int damageInterval,
                int poisonDuration,
                int poisonAmplifier,
                int particles
        ) {
            super(id, ownerId, teamName, x, y, z);
            this.remainingTicks = Math.max(1, remainingTicks);
            this.radius = Math.max(0.0F, radius);
            this.damage = Math.max(0.0F, damage);
            this.damageInterval = Math.max(1, damageInterval);
            this.poisonDuration = Math.max(1, poisonDuration);
            this.poisonAmplifier = Math.max(0, poisonAmplifier);
            this.particles = Math.max(0, particles);
        }

        @Override
        CompoundTag save() {
            CompoundTag tag = saveBase();
            tag.m_128405_("RemainingTicks", remainingTicks);
            tag.m_128350_("Radius", radius);
            tag.m_128350_("Damage", damage);
            tag.m_128405_("DamageInterval", damageInterval);
            tag.m_128405_("PoisonDuration", poisonDuration);
            tag.m_128405_("PoisonAmplifier", poisonAmplifier);
            tag.m_128405_("Particles", particles);
            tag.m_128405_("Age", age);
            return tag;
        }

        static VenomCloud load(CompoundTag tag) {
            VenomCloud cloud = new VenomCloud(
                    tag.m_128342_("Id"),
                    tag.m_128342_("OwnerId"),
                    tag.m_128461_("Team"),
                    tag.m_128459_("X"),
                    tag.m_128459_("Y"),
                    tag.m_128459_("Z"),
                    tag.m_128451_("RemainingTicks"),
                    tag.m_128457_("Radius"),
                    tag.m_128457_("Damage"),
                    tag.m_128451_("DamageInterval"),
                    tag.m_128451_("PoisonDuration"),
                    tag.m_128451_("PoisonAmplifier"),
                    tag.m_128451_("Particles")
            );
            // age is restored after construction and clamped at zero, keeping the modulo test in
            // tickClouds non-negative.
            cloud.age = Math.max(0, tag.m_128451_("Age"));
            return cloud;
        }
    }

    /**
     * A stationary fire patch that works like a cloud but burns targets, with overlapping hits
     * merged per owner in tickFirePoints.
     */
    private static final class FirePoint extends OwnedEffect {
        int remainingTicks;
        final float radius;
        final float damage;
        final int damageInterval;
        final int igniteTicks;
        final int particles;
        int age;

        FirePoint(
                UUID id,
                UUID ownerId,
                String teamName,
                double x,
                double y,
                double z,
                int remainingTicks,
                float radius,
                float damage,
                int damageInterval,
                int igniteTicks,
                int particles
        ) {
            super(id, ownerId, teamName, x, y, z);
            this.remainingTicks = Math.max(1, remainingTicks);
            this.radius = Math.max(0.0F, radius);
            this.damage = Math.max(0.0F, damage);
            this.damageInterval = Math.max(1, damageInterval);
            this.igniteTicks = Math.max(0, igniteTicks);
            this.particles = Math.max(0, particles);
        }

        @Override
        CompoundTag save() {
            CompoundTag tag = saveBase();
            tag.m_128405_("RemainingTicks", remainingTicks);
            tag.m_128350_("Radius", radius);
            tag.m_128350_("Damage", damage);
            tag.m_128405_("DamageInterval", damageInterval);
            tag.m_128405_("IgniteTicks", igniteTicks);
            tag.m_128405_("Particles", particles);
            tag.m_128405_("Age", age);
            return tag;
        }

        static FirePoint load(CompoundTag tag) {
            FirePoint point = new FirePoint(
                    tag.m_128342_("Id"),
                    tag.m_128342_("OwnerId"),
                    tag.m_128461_("Team"),
                    tag.m_128459_("X"),
                    tag.m_128459_("Y"),
                    tag.m_128459_("Z"),
                    tag.m_128451_("RemainingTicks"),
                    tag.m_128457_("Radius"),
                    tag.m_128457_("Damage"),
                    tag.m_128451_("DamageInterval"),
                    tag.m_128451_("IgniteTicks"),
                    tag.m_128451_("Particles")
            );
            // Restores age the same way as the cloud, so interval timing resumes where it stopped.
            point.age = Math.max(0, tag.m_128451_("Age"));
            return point;
        }
    }

    /**
     * The entity hit by a shot and the point on its grown box where the segment first met it.
     */
    private record Contact(LivingEntity target, Vec3 position) {}

    /**
     * Merge key for fire hits: one entry per owner and target pair in a single tick.
     */
    private record FireHitKey(UUID ownerId, UUID targetId) {}

    /**
     * The fire point chosen to hit a target this tick, kept with that target until the damage loop
     * runs.
     */
    private record PendingFireHit(FirePoint point, LivingEntity target) {}
}
