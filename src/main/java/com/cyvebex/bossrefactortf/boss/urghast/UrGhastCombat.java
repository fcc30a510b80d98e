/*
 * Runs the server-side custom combat loop for the Ur-Ghast boss, plus its client-side tantrum
 * particles and its own fireball explosion. Each server tick, tick syncs attack damage, counts
 * down cooldowns and may switch mode. Otherwise it hands off to one handler for the current
 * action, and these handlers move the ghast through normal, fireball windup, mist windup and mist
 * damage. All per-boss state sits in a UrGhastCombatState reached through the UrGhastCombatAccess
 * cast, which also holds the two mist telegraphs. Every action ends in finishAction or enterMode,
 * and both reset the action fields, the charging flag and the telegraphs.
 */
package com.cyvebex.bossrefactortf.boss.urghast;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.projectile.UrGhastFireball;

public final class UrGhastCombat {
    /**
     * Dust used for the mist columns on the server; TANTRUM_ENERGY is the smaller dust used for
     * the client-side tantrum ring.
     */
    private static final DustParticleOptions CRIMSON_MIST = new DustParticleOptions(new Vector3f(0.68F, 0.01F, 0.03F), 2.0F);
    private static final DustParticleOptions TANTRUM_ENERGY = new DustParticleOptions(new Vector3f(1.0F, 0.02F, 0.02F), 1.8F);

    /**
     * Only static helpers live here, so it is never instantiated.
     */
    private UrGhastCombat() {
    }

    public static boolean customCombatEnabled() {
        return BossRefactorTwilightForestConfig.UR_GHAST.enabled.get();
    }

    /**
     * The state is read before the config check, so the ghast must already carry a combat state
     * even when custom combat is off.
     */
    public static boolean isOffensive(UrGhast ghast) {
        UrGhastCombatState state = state(ghast);
        return customCombatEnabled() && state.mode == UrGhastCombatMode.OFFENSIVE;
    }

    /**
     * True only during the mist windup, when the ghast must stay still until it teleports.
     */
    public static boolean shouldHoldPosition(UrGhast ghast) {
        return customCombatEnabled() && state(ghast).action == UrGhastActionState.MIST_WINDUP;
    }

    public static void tick(UrGhast ghast) {
        // Runs only on the server; the client side only draws visuals in tickTantrumVisuals.
        if (ghast.m_9236_().m_5776_() || !customCombatEnabled()) return;

        // Synced before any damage math this tick, so changes to the configured base damage take
        // effect on the next tick.
        synchronizeAttackDamage(ghast);
        UrGhastCombatState state = state(ghast);
        decrementCooldowns(state);
        // A mode change resets the action, so no action handler runs on the same tick as a switch.
        if (updateMode(ghast, state)) return;
        // Reapplied every tick so the tantrum flag cannot drift from the mode.
        setTantrumForMode(ghast, state);

        switch (state.action) {
            case NORMAL -> tickNormal(ghast, state);
            case FIREBALL_WINDUP -> tickFireballWindup(ghast, state);
            case MIST_WINDUP -> tickMistWindup(ghast, state);
            case MIST_DAMAGE -> tickMistDamage(ghast, state);
        }
    }

    public static void stop(UrGhast ghast) {
        ghast.m_32758_(false);
        clearMistTelegraphs(ghast);
    }

    /**
     * Rebuilds the charging flag and telegraphs from saved state, with the same half-duration rule
     * as tickFireballWindup; for example, with a 40-tick windup, charging shows from tick 20.
     */
    public static void restoreVisualState(UrGhast ghast) {
        UrGhastCombatState state = state(ghast);
        // The tantrum flag is only written on the server; the client just reads it.
        if (!ghast.m_9236_().m_5776_()) setTantrumForMode(ghast, state);
        ghast.m_32758_(state.action == UrGhastActionState.FIREBALL_WINDUP
                && state.actionTicks * 2 >= state.actionDuration);
        if (state.action == UrGhastActionState.MIST_WINDUP || state.action == UrGhastActionState.MIST_DAMAGE) {
            updateMistTelegraphs(ghast, state);
        } else {
            clearMistTelegraphs(ghast);
        }
    }

    /**
     * Throttles hurt sounds by game time; with a 20-tick cooldown, a sound at time 100 blocks any
     * more until 120, and a hurt at 110 stays silent without moving the window.
     */
    public static boolean allowHurtSound(UrGhast ghast) {
        if (!customCombatEnabled()) return true;

        UrGhastCombatState state = state(ghast);
        long gameTime = ghast.m_9236_().m_46467_();
        if (gameTime < state.nextHurtSoundGameTime) return false;

        state.nextHurtSoundGameTime = gameTime + BossRefactorTwilightForestConfig.UR_GHAST.hurtSoundCooldownTicks.get();
        return true;
    }

    public static void tickTantrumVisuals(UrGhast ghast) {
        // Client only, and only while the ghast is alive and in a tantrum.
        if (!ghast.m_9236_().m_5776_() || !customCombatEnabled() || !ghast.isInTantrum() || ghast.m_21224_()) return;

        BossRefactorTwilightForestConfig.UrGhastConfig config = BossRefactorTwilightForestConfig.UR_GHAST;
        for (int index = 0; index < config.tantrumRedSmokeParticlesPerTick.get(); index++) {
            // Smoke is spread over 90% of the width on X and Z, centred on the ghast, and over its
            // full height on Y.
            double x = ghast.m_20185_() + (ghast.m_217043_().m_188500_() - 0.5) * ghast.m_20205_() * 0.9;
            double y = ghast.m_20186_() + ghast.m_217043_().m_188500_() * ghast.m_20206_();
            double z = ghast.m_20189_() + (ghast.m_217043_().m_188500_() - 0.5) * ghast.m_20205_() * 0.9;
            ghast.m_9236_().m_7106_(ParticleTypes.f_123811_, x, y, z, 0.85, 0.01, 0.01);
        }

        int interval = config.tantrumEnergyRingIntervalTicks.get();
        // The ring shows only on ticks that are a multiple of the interval; an interval of 0 would
        // throw on the modulo.
        if (ghast.f_19797_ % interval != 0) return;

        int particleCount = config.tantrumEnergyRingParticles.get();
        double radius = ghast.m_20205_() * 0.65;
        double y = ghast.m_20186_() + ghast.m_20206_() * 0.5;
        for (int index = 0; index < particleCount; index++) {
            // Points are spaced evenly round a circle at 65% of the width, at mid-height, each
            // drifting outward and slightly upward.
            double angle = Math.PI * 2.0 * index / particleCount;
            double cosine = Math.cos(angle);
            double sine = Math.sin(angle);
            ghast.m_9236_().m_7106_(TANTRUM_ENERGY, ghast.m_20185_() + cosine * radius, y, ghast.m_20189_() + sine * radius, cosine * 0.04, 0.03, sine * 0.04);
        }
    }

    public static boolean explodeFireball(UrGhastFireball fireball, HitResult hitResult) {
        // Returns false without touching the fireball when custom combat is off or the shooter is
        // not an Ur-Ghast.
        if (!customCombatEnabled() || !(fireball.m_19749_() instanceof UrGhast owner)) return false;

        // On the client it reports the hit as handled but does nothing, since damage, sound and
        // removal happen on the server.
        if (fireball.m_9236_().m_5776_()) return true;

        Vec3 center = hitResult.m_82450_();
        BossRefactorTwilightForestConfig.UrGhastConfig config = BossRefactorTwilightForestConfig.UR_GHAST;
        double radius = config.fireballExplosionRadius.get();
        // A cube of side 2 × radius around the hit point gathers candidates; each one's damage
        // then scales by its distance.
        AABB bounds = new AABB(
                center.f_82479_ - radius,
                center.f_82480_ - radius,
                center.f_82481_ - radius,
                center.f_82479_ + radius,
                center.f_82480_ + radius,
                center.f_82481_ + radius
        );
        for (LivingEntity target : fireball.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                candidate -> isFireballTarget(owner, candidate))) {
            // Distance runs to the nearest point of the target's box, not its centre, so large
            // mobs are hit at full strength sooner.
            double distance = distanceFromPointToAabb(center, target.m_20191_());
            float damage = (float)(UrGhastCombatRules.giantFireballDamage(
                    owner.m_21133_(Attributes.f_22281_),
                    config.fireballDamageMultiplier.get())
                    * UrGhastCombatRules.fireballDamageScale(distance, radius));
            // Targets whose scaled damage comes to zero or less are skipped, so they are neither
            // hurt nor set alight.
            if (damage <= 0.0F) continue;

            if (target.m_6469_(fireball.m_269291_().m_269453_(fireball, owner), damage)) {
                // Ignite ticks are turned into whole seconds, rounded up; for example, 30 ticks
                // gives 1.5, then 2 seconds. Fire is set only if the hurt call accepted the
                // damage.
                int fireSeconds = Mth.m_14167_(config.fireballIgniteTicks.get() / 20.0F);
                if (fireSeconds > 0) target.m_20254_(fireSeconds);
            }
        }

        if (fireball.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        fireball.m_9236_().m_6263_(
                null,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                SoundEvents.f_11913_,
                SoundSource.HOSTILE,
                4.0F,
                0.8F + owner.m_217043_().m_188501_() * 0.2F
        );
        // The game event is sent before the fireball is discarded, while it still has a valid
        // position.
        fireball.m_146850_(GameEvent.f_157777_);
        fireball.m_146870_();
        return true;
    }

    private static void decrementCooldowns(UrGhastCombatState state) {
        // Cooldowns stop at zero, so a value of 0 or below means the attack is ready.
        if (state.fireballCooldown > 0) state.fireballCooldown--;
        if (state.mistCooldown > 0) state.mistCooldown--;
    }

    private static void synchronizeAttackDamage(UrGhast ghast) {
        AttributeInstance attackDamage = ghast.m_21051_(Attributes.f_22281_);
        if (attackDamage == null) return;

        double configuredDamage = BossRefactorTwilightForestConfig.UR_GHAST.baseAttackDamage.get();
        // The base value is written only when it differs, which avoids touching the attribute
        // every tick.
        if (Double.compare(attackDamage.m_22115_(), configuredDamage) != 0) {
            attackDamage.m_22100_(configuredDamage);
        }
    }

    private static boolean updateMode(UrGhast ghast, UrGhastCombatState state) {
        BossRefactorTwilightForestConfig.UrGhastConfig config = BossRefactorTwilightForestConfig.UR_GHAST;

        // The half-health check takes the saved flag, so after it fires once the flag keeps it
        // from firing again.
        if (UrGhastCombatRules.shouldTriggerHalfHealthOffensive(
                state.halfHealthAttackTriggered,
                ghast.m_21223_(),
                ghast.m_21233_())) {
            state.halfHealthAttackTriggered = true;
            // enterMode resets the action to NORMAL, and beginMist then overrides it, so the mist
            // starts at once and skips the mist cooldown check.
            enterMode(ghast, state, UrGhastCombatMode.OFFENSIVE);
            beginMist(ghast, state);
            return true;
        }

        // Mode time counts only on ticks where the half-health trigger did not fire.
        state.modeTicks++;
        if (!UrGhastCombatRules.shouldSwitchMode(state.modeTicks, config.modeDurationTicks.get())) return false;

        enterMode(ghast, state, state.mode.opposite());
        return true;
    }

    private static void enterMode(UrGhast ghast, UrGhastCombatState state, UrGhastCombatMode mode) {
        state.mode = mode;
        state.modeTicks = 0;
        // Clearing the destination makes patrol pick a new point when the ghast next patrols.
        state.hasPatrolDestination = false;
        state.action = UrGhastActionState.NORMAL;
        state.actionTicks = 0;
        state.actionDuration = 0;
        ghast.m_32758_(false);
        clearMistTelegraphs(ghast);
        setTantrumForMode(ghast, state);
    }

    private static void setTantrumForMode(UrGhast ghast, UrGhastCombatState state) {
        boolean shouldBeInTantrum = state.mode == UrGhastCombatMode.OFFENSIVE;
        if (ghast.isInTantrum() != shouldBeInTantrum) ghast.setInTantrum(shouldBeInTantrum);
    }

    private static void tickNormal(UrGhast ghast, UrGhastCombatState state) {
        if (state.mode == UrGhastCombatMode.PATROL) {
            tickPatrolMovement(ghast, state);
        } else {
            chaseTarget(ghast);
        }

        LivingEntity target = retainableTarget(ghast);
        if (target == null) return;

        // In offensive mode the mist comes before fireballs whenever its cooldown is ready;
        // otherwise fireballs need a cooled-down timer and the sensing line-of-sight check on the
        // target.
        if (state.mode == UrGhastCombatMode.OFFENSIVE && state.mistCooldown <= 0) {
            beginMist(ghast, state);
        } else if (state.fireballCooldown <= 0 && ghast.m_21574_().m_148306_(target)) {
            beginFireballWindup(ghast, state);
        }
    }

    private static void tickPatrolMovement(UrGhast ghast, UrGhastCombatState state) {
        if (!state.hasPatrolDestination) {
            List<BlockPos> points = patrolPoints(ghast);
            // The index goes up each time a point is picked and wraps with floorMod; with 4
            // points, index 5 picks point 1.
            BlockPos point = points.get(Math.floorMod(state.patrolIndex++, points.size()));
            state.patrolX = point.m_123341_();
            // With a restriction point set, the ghast flies 20 blocks above each patrol point.
            state.patrolY = point.m_123342_() + (ghast.getRestrictionPoint() == null ? 0.0 : 20.0);
            state.patrolZ = point.m_123343_();
            state.hasPatrolDestination = true;
        }

        ghast.m_21566_().m_6849_(state.patrolX, state.patrolY, state.patrolZ, 1.0);
        double deltaX = ghast.m_20185_() - state.patrolX;
        double deltaY = ghast.m_20186_() - state.patrolY;
        double deltaZ = ghast.m_20189_() - state.patrolZ;
        // A squared distance of 4.0 means within 2 blocks, and then the next tick picks the next
        // point.
        if (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ <= 4.0) state.hasPatrolDestination = false;
    }

    private static void chaseTarget(UrGhast ghast) {
        LivingEntity target = retainableTarget(ghast);
        if (target == null) return;

        ghast.m_21566_().m_6849_(
                target.m_20185_(),
                target.m_20186_() + BossRefactorTwilightForestConfig.UR_GHAST.offensiveHeightOffset.get(),
                target.m_20189_(),
                BossRefactorTwilightForestConfig.UR_GHAST.offensiveSpeedMultiplier.get()
        );
        // Keeps the head turned to the target while the move control flies it to the configured
        // height above the target.
        ghast.m_21563_().m_24960_(target, 10.0F, ghast.m_8132_());
    }

    private static void beginFireballWindup(UrGhast ghast, UrGhastCombatState state) {
        state.action = UrGhastActionState.FIREBALL_WINDUP;
        state.actionTicks = 0;
        state.actionDuration = BossRefactorTwilightForestConfig.UR_GHAST.fireballWindupTicks.get();
        // The warn sound plays once, at windup start, before any charging visuals.
        ghast.m_5496_(ghast.getWarnSound(), 10.0F, ghast.m_6100_());
    }

    private static void tickFireballWindup(UrGhast ghast, UrGhastCombatState state) {
        LivingEntity target = retainableTarget(ghast);
        // Losing the target cancels the windup without firing or starting the fireball cooldown.
        if (target == null) {
            finishAction(ghast, state);
            return;
        }

        ghast.m_21563_().m_24960_(target, 10.0F, ghast.m_8132_());
        state.actionTicks++;
        ghast.m_32758_(state.actionTicks * 2 >= state.actionDuration);
        // Fires on the tick actionTicks reaches actionDuration; a duration of 0 or 1 fires on the
        // first windup tick.
        if (state.actionTicks < state.actionDuration) return;

        fireGiantFireballs(ghast);
        state.fireballCooldown = BossRefactorTwilightForestConfig.UR_GHAST.fireballCooldownTicks.get();
        finishAction(ghast, state);
    }

    private static void beginMist(UrGhast ghast, UrGhastCombatState state) {
        state.action = UrGhastActionState.MIST_WINDUP;
        state.actionTicks = 0;
        state.actionDuration = BossRefactorTwilightForestConfig.UR_GHAST.mistWindupTicks.get();
        state.mistOriginX = ghast.m_20185_();
        // The origin column rests on the first solid ground below the ghast, not at its flying
        // height.
        state.mistOriginY = findMistBaseY(ghast.m_9236_(), ghast.m_20185_(), ghast.m_20186_(), ghast.m_20189_());
        state.mistOriginZ = ghast.m_20189_();

        BlockPos destination = chooseMistDestination(ghast);
        // The destination is centred on the block and set one block up, so the column stands on
        // top of it.
        state.mistDestinationX = destination.m_123341_() + 0.5;
        state.mistDestinationY = destination.m_123342_() + 1.0;
        state.mistDestinationZ = destination.m_123343_() + 0.5;

        // Velocity is zeroed at windup start and again each windup tick to pin the ghast in place.
        ghast.m_20256_(Vec3.f_82478_);
        updateMistTelegraphs(ghast, state);
    }

    private static void tickMistWindup(UrGhast ghast, UrGhastCombatState state) {
        ghast.m_20256_(Vec3.f_82478_);
        emitMistParticles(ghast, state);
        updateMistTelegraphs(ghast, state);

        state.actionTicks++;
        if (state.actionTicks < state.actionDuration) return;

        // The ghast teleports to the configured height above the destination column once the
        // windup ends.
        ghast.m_6021_(
                state.mistDestinationX,
                state.mistDestinationY + BossRefactorTwilightForestConfig.UR_GHAST.mistTeleportHeight.get(),
                state.mistDestinationZ
        );
        ghast.m_20256_(Vec3.f_82478_);
        LivingEntity target = retainableTarget(ghast);
        // Fireballs fire on arrival only if a target remains; the mist phase starts either way.
        if (target != null) {
            fireGiantFireballs(ghast);
            state.fireballCooldown = BossRefactorTwilightForestConfig.UR_GHAST.fireballCooldownTicks.get();
        }
        state.action = UrGhastActionState.MIST_DAMAGE;
        state.actionTicks = 0;
        state.actionDuration = BossRefactorTwilightForestConfig.UR_GHAST.mistDamageDurationTicks.get();
        updateMistTelegraphs(ghast, state);
    }

    private static void tickMistDamage(UrGhast ghast, UrGhastCombatState state) {
        chaseTarget(ghast);
        emitMistParticles(ghast, state);
        updateMistTelegraphs(ghast, state);

        int interval = BossRefactorTwilightForestConfig.UR_GHAST.mistDamageIntervalTicks.get();
        // The pulse check uses actionTicks before the increment, so tick 0 of the mist phase can
        // already deal damage.
        if (UrGhastCombatRules.isIntervalPulse(state.actionTicks, interval)) {
            damageMistColumns(ghast, state);
        }

        state.actionTicks++;
        if (state.actionTicks < state.actionDuration) return;

        // The mist cooldown starts only after the damage phase ends, not when the windup begins.
        state.mistCooldown = BossRefactorTwilightForestConfig.UR_GHAST.mistCooldownTicks.get();
        finishAction(ghast, state);
    }

    private static void finishAction(UrGhast ghast, UrGhastCombatState state) {
        state.action = UrGhastActionState.NORMAL;
        state.actionTicks = 0;
        state.actionDuration = 0;
        ghast.m_32758_(false);
        clearMistTelegraphs(ghast);
    }

    private static void fireGiantFireballs(UrGhast ghast) {
        ghast.m_5496_(ghast.getFireSound(), 10.0F, ghast.m_6100_());
        // Projectile creation is left to the ghast's own spit method; this adds only the fire
        // sound.
        ghast.spitFireball();
    }

    private static void damageMistColumns(UrGhast ghast, UrGhastCombatState state) {
        double radius = BossRefactorTwilightForestConfig.UR_GHAST.mistRadius.get();
        double height = BossRefactorTwilightForestConfig.UR_GHAST.mistHeight.get();
        float damage = (float)UrGhastCombatRules.mistDamage(
                ghast.m_21133_(Attributes.f_22281_),
                BossRefactorTwilightForestConfig.UR_GHAST.mistDamageMultiplier.get());
        // Shared between both columns so a player standing in both is hit only once per pulse
        Set<Integer> damagedPlayers = new HashSet<>();

        damageMistColumn(ghast, state.mistOriginX, state.mistOriginY, state.mistOriginZ, radius, height, damage, damagedPlayers);
        damageMistColumn(ghast, state.mistDestinationX, state.mistDestinationY, state.mistDestinationZ, radius, height, damage, damagedPlayers);
    }

    private static void damageMistColumn(
            UrGhast ghast,
            double x,
            double y,
            double z,
            double radius,
            double height,
            float damage,
            Set<Integer> damagedPlayers) {
        // The box is only a coarse square filter, and the exact circle test comes next.
        AABB bounds = new AABB(x - radius, y, z - radius, x + radius, y + height, z + radius);
        for (Player player : ghast.m_9236_().m_6443_(
                Player.class,
                bounds,
                candidate -> !candidate.m_7500_() && !candidate.m_5833_())) {
            double deltaX = player.m_20185_() - x;
            double deltaZ = player.m_20189_() - z;
            // Only horizontal distance is compared, so the column is a true cylinder; a player at
            // the box corner (r, r) falls outside since 2r² > r².
            if (deltaX * deltaX + deltaZ * deltaZ > radius * radius) continue;
            if (!damagedPlayers.add(player.m_19879_())) continue;

            player.m_6469_(ghast.m_269291_().m_269333_(ghast), damage);
        }
    }

    private static void emitMistParticles(UrGhast ghast, UrGhastCombatState state) {
        // Particles are emitted only on the server and only on even action ticks, halving the
        // packet count.
        if (!(ghast.m_9236_() instanceof ServerLevel serverLevel) || state.actionTicks % 2 != 0) return;

        // During windup the column grows with windup progress; in the damage phase it is at full
        // size.
        double progress = state.action == UrGhastActionState.MIST_WINDUP
                ? AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration) : 1.0;
        emitMistColumn(serverLevel, ghast, state.mistOriginX, state.mistOriginY, state.mistOriginZ, progress);
        emitMistColumn(
                serverLevel,
                ghast,
                state.mistDestinationX,
                state.mistDestinationY,
                state.mistDestinationZ,
                progress);
    }

    private static void emitMistColumn(
            ServerLevel level,
            UrGhast ghast,
            double x,
            double y,
            double z,
            double progress) {
        BossRefactorTwilightForestConfig.UrGhastConfig config = BossRefactorTwilightForestConfig.UR_GHAST;
        // Radius never drops below 5% of its full size, so the column stays visible at the start
        // of windup.
        double radius = config.mistRadius.get() * Math.max(0.05, progress);
        double height = config.mistHeight.get();
        int count = config.mistParticlesPerColumn.get();
        for (int index = 0; index < count; index++) {
            double angle = ghast.m_217043_().m_188500_() * Math.PI * 2.0;
            // Taking the square root of the random value spreads particles evenly over the disk's
            // area instead of bunching them at the centre.
            double distance = Math.sqrt(ghast.m_217043_().m_188500_()) * radius;
            level.m_8767_(
                    CRIMSON_MIST,
                    x + Math.cos(angle) * distance,
                    y + ghast.m_217043_().m_188500_() * height,
                    z + Math.sin(angle) * distance,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
        }
    }

    private static void updateMistTelegraphs(UrGhast ghast, UrGhastCombatState state) {
        // Telegraphs show windup progress while winding up and are drawn full in the damage phase.
        float progress = state.action == UrGhastActionState.MIST_WINDUP
                ? AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration) : 1.0F;
        UrGhastCombatAccess access = access(ghast);
        access.bossRefactorTF$setMistOriginTelegraph(
                mistTelegraph(state.mistOriginX, state.mistOriginY, state.mistOriginZ, progress));
        access.bossRefactorTF$setMistDestinationTelegraph(
                mistTelegraph(state.mistDestinationX, state.mistDestinationY, state.mistDestinationZ, progress));
    }

    private static AttackTelegraph mistTelegraph(double x, double y, double z, float progress) {
        return new AttackTelegraph(
                AttackTelegraphShape.CYLINDER,
                (float)x,
                (float)y,
                (float)z,
                0.0F,
                1.0F,
                BossRefactorTwilightForestConfig.UR_GHAST.mistHeight.get().floatValue(),
                0.0F,
                BossRefactorTwilightForestConfig.UR_GHAST.mistRadius.get().floatValue(),
                progress
        );
    }

    private static void clearMistTelegraphs(UrGhast ghast) {
        UrGhastCombatAccess access = access(ghast);
        access.bossRefactorTF$setMistOriginTelegraph(AttackTelegraph.NONE);
        access.bossRefactorTF$setMistDestinationTelegraph(AttackTelegraph.NONE);
    }

    // Picks randomly between the two patrol points farthest from the ghast
    private static BlockPos chooseMistDestination(UrGhast ghast) {
        List<BlockPos> points = patrolPoints(ghast);
        // Sorts by negative squared distance, so the farthest points come first.
        points.sort(Comparator.<BlockPos>comparingDouble(
                point -> -point.m_203198_(ghast.m_20185_(), ghast.m_20186_(), ghast.m_20189_())));
        // Only the one or two farthest points are candidates; with a single point it is always
        // chosen.
        int candidateCount = Math.min(2, points.size());
        return points.get(ghast.m_217043_().m_188503_(candidateCount));
    }

    private static List<BlockPos> patrolPoints(UrGhast ghast) {
        // Trap locations are copied into a new list, so sorting here leaves the ghast's own list
        // unchanged.
        List<BlockPos> points = new ArrayList<>(ghast.getTrapLocations());
        if (points.isEmpty()) {
            // With no traps, four points are used, 20 blocks out on X and Z around the scan point.
            BlockPos center = ghast.getLogicalScanPoint();
            points.add(center.m_7918_(20, 0, 0));
            points.add(center.m_7918_(0, 0, -20));
            points.add(center.m_7918_(-20, 0, 0));
            points.add(center.m_7918_(0, 0, 20));
        }
        // A fixed sort by X, then Z, then Y keeps the order stable, so patrolIndex walks the same
        // sequence each time.
        points.sort(Comparator.comparingInt((BlockPos point) -> point.m_123341_())
                .thenComparingInt(Vec3i::m_123343_)
                .thenComparingInt(Vec3i::m_123342_));
        return points;
    }

    // Scans down at most 64 blocks for the first block with a collision shape
    private static double findMistBaseY(Level level, double x, double referenceY, double z) {
        // The floor is 64 blocks below the start, or the world's lowest Y if that is higher.
        int minimumY = Math.max(level.m_141937_(), Mth.m_14107_(referenceY) - 64);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(Mth.m_14107_(x), Mth.m_14107_(referenceY), Mth.m_14107_(z));
        while (cursor.m_123342_() > minimumY && level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
            cursor.m_122184_(0, -1, 0);
        }
        // Returns the top face of the first solid block; from Y 100 with solid ground at 95, it
        // returns 96. If nothing solid is found, it returns one above the lowest Y reached.
        return cursor.m_123342_() + 1.0;
    }

    private static LivingEntity retainableTarget(UrGhast ghast) {
        LivingEntity target = ghast.m_5448_();
        // The target is dropped if it is dead, removed, allied to the ghast, or a creative or
        // spectator player.
        if (target == null || !target.m_6084_() || target.m_213877_() || ghast.m_7307_(target)) return null;
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) return null;
        return target;
    }

    private static boolean isFireballTarget(UrGhast owner, LivingEntity target) {
        // Fireball blasts skip the owner, dead entities, allies, and creative or spectator
        // players.
        return target != owner
                && target.m_6084_()
                && !owner.m_7307_(target)
                && (!(target instanceof Player player) || (!player.m_7500_() && !player.m_5833_()));
    }

    private static double distanceFromPointToAabb(Vec3 point, AABB box) {
        // The gap on each axis is how far the point lies outside the box on that axis, and 0 when
        // inside, so a point inside the box has all three gaps 0.
        double deltaX = point.f_82479_ < box.f_82288_ ? box.f_82288_ - point.f_82479_ : point.f_82479_ > box.f_82291_ ? point.f_82479_ - box.f_82291_ : 0.0;
        double deltaY = point.f_82480_ < box.f_82289_ ? box.f_82289_ - point.f_82480_ : point.f_82480_ > box.f_82292_ ? point.f_82480_ - box.f_82292_ : 0.0;
        double deltaZ = point.f_82481_ < box.f_82290_ ? box.f_82290_ - point.f_82481_ : point.f_82481_ > box.f_82293_ ? point.f_82481_ - box.f_82293_ : 0.0;
        return UrGhastCombatRules.aabbDistanceFromCenter(deltaX, deltaY, deltaZ);
    }

    private static UrGhastCombatAccess access(UrGhast ghast) {
        // The cast works only if the ghast also implements UrGhastCombatAccess; otherwise it
        // throws.
        return (UrGhastCombatAccess)ghast;
    }

    private static UrGhastCombatState state(UrGhast ghast) {
        return access(ghast).bossRefactorTF$getUrGhastCombatState();
    }
}
