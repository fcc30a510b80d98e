/*
 * Adds a combat layer to the Snow Queen boss, driven each tick through tickSidecar and
 * tickBaseTraits and by hooks from her summons and her drop attack. Per-queen state lives in a
 * SnowQueenCombatState reached through the queen's SnowQueenCombatAccess, which also holds the
 * values that shield placement, phase display and telegraphs read. A one-way second phase, entered
 * below a health threshold, adds attribute multipliers and a falling-ice strike. Both phases run
 * rounds of staggered dashing ice-core volleys, link up to two owned cores, and teleport the queen
 * to each linked core's death spot with an area burst. Summon deaths seen while the queen can't be
 * found by UUID are kept in SnowQueenSummonData and drained on her next tick.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatRules;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiFallingIceAccess;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.boss.SnowQueenIceShield;
import twilightforest.entity.monster.BaseIceMob;
import twilightforest.entity.monster.StableIceCore;
import twilightforest.entity.monster.UnstableIceCore;
import twilightforest.entity.projectile.FallingIce;
import twilightforest.init.TFDamageTypes;
import twilightforest.init.TFEntities;
import twilightforest.init.TFMobEffects;
import twilightforest.init.TFSounds;
import twilightforest.util.EntityUtil;

public final class SnowQueenCombat {
    /**
     * Fixed modifier ids let each sync find, compare and remove the exact modifier this class
     * added, so repeated syncing replaces it instead of stacking copies.
     */
    private static final UUID PHASE_ATTACK_MODIFIER_ID = UUID.fromString(
        "d2b8161b-46df-4059-a6e8-ad22cfe2841b");
    private static final UUID PHASE_MOVEMENT_MODIFIER_ID = UUID.fromString(
        "0e1e5dfa-e497-4f58-8029-20968a38f563");
    private static final UUID PHASE_FLYING_MODIFIER_ID = UUID.fromString(
        "66e2fa9f-60c7-4dfa-bd0a-b26595b8315d");
    /**
     * Separate id for the drop modifier, which exists only for the length of one
     * attackOriginalDropContact call.
     */
    private static final UUID DROP_DAMAGE_MODIFIER_ID = UUID.fromString(
        "c16e6db7-ef61-4528-af36-1b33636f433c");
    private static final String PHASE_ATTACK_MODIFIER_NAME =
        "BossRefactorTF Snow Queen phase attack";
    private static final String PHASE_MOVEMENT_MODIFIER_NAME =
        "BossRefactorTF Snow Queen phase movement";
    private static final String PHASE_FLYING_MODIFIER_NAME =
        "BossRefactorTF Snow Queen phase flying";
    private static final String DROP_DAMAGE_MODIFIER_NAME =
        "BossRefactorTF Snow Queen drop damage";

    /**
     * No instances; every method is static and works on the queen passed in.
     */
    private SnowQueenCombat() {
    }

    /**
     * Read from config on every call rather than cached, so a change takes effect on the next
     * tick.
     */
    public static boolean customCombatEnabled() {
        return BossRefactorTwilightForestConfig.SNOW_QUEEN.enabled.get();
    }

    /**
     * When the level reports client side this reads the flag that synchronizeShieldData writes
     * through the access interface; otherwise it reads the config directly.
     */
    public static boolean customCombatActive(final SnowQueen queen) {
        return queen.m_9236_().m_5776_()
            ? access(queen).bossRefactorTF$isSnowQueenCustomCombatActive()
            : customCombatEnabled();
    }

    /**
     * Per-tick driver. The phase check runs first, so volley counts and falling ice see the
     * current phase. Pruning runs before anything that walks the summon sets, and it also pulls in
     * death positions that were deferred while the queen was absent.
     */
    public static void tickSidecar(final SnowQueen queen) {
        if (queen.m_9236_().m_5776_() || !customCombatEnabled()) {
            return;
        }

        final SnowQueenCombatState state = state(queen);
        checkSecondPhase(queen, state);
        pruneSummonReferences(queen, state);

        // The cooldown only counts down between rounds; a round in progress holds it where it is.
        if (!state.rainRoundActive && state.rainCooldownRemaining > 0) {
            state.rainCooldownRemaining--;
        }
        // A new round starts once the cooldown reaches zero, except during the DROP phase, where
        // it waits.
        if (
            !state.rainRoundActive
                && state.rainCooldownRemaining <= 0
                && queen.getCurrentPhase() != SnowQueen.Phase.DROP
        ) {
            beginRainRound(state);
        }
        // Runs on the same tick a round begins, so a windup of 1 fires the volley at once.
        tickRainRound(queen, state);

        tickLinkEstablishment(queen, state);
        tickLinkDeathSidecar(queen, state);
        tickFallingIce(queen, state);
        synchronizeParryWindow(queen);
    }

    /**
     * Resets the per-round flags and loads the queen-side windup from config. The rain cooldown is
     * reloaded only when the round ends.
     */
    private static void beginRainRound(final SnowQueenCombatState state) {
        state.rainRoundActive = true;
        state.rainVolleySpawned = false;
        state.rainQueenWindupRemaining = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .shatteredIceRainQueenWindupTicks.get();
    }

    /**
     * Round lifecycle: wait out the windup, spawn one volley once a target exists, then stay
     * active until every core in rainVolley is gone, and only then start the cooldown.
     */
    private static void tickRainRound(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        if (!state.rainRoundActive) {
            return;
        }

        // Decrement-then-test: a windup of 3 goes 3→2, then 2→1 on the first two ticks and falls
        // through on the third. A windup of 0 falls through at once.
        if (state.rainQueenWindupRemaining > 0 && --state.rainQueenWindupRemaining > 0) {
            return;
        }
        // With no valid target the spawn is retried every tick without restarting the windup,
        // because the counter is already at 0.
        if (!state.rainVolleySpawned) {
            final LivingEntity target = ensureTarget(queen);
            if (target != null) {
                spawnRainVolley(queen, state, target);
                state.rainVolleySpawned = true;
            }
        }
        if (!state.rainVolleySpawned) {
            return;
        }
        // Cores that can't be found, aren't living entities or are dead are dropped, so an
        // unloaded core counts as finished for the round.
        state.rainVolley.removeIf(uuid -> {
            final Entity summon = ((ServerLevel) queen.m_9236_()).m_8791_(uuid);
            return !(summon instanceof LivingEntity living) || !living.m_6084_();
        });
        if (!state.rainVolley.isEmpty()) {
            return;
        }
        // Round over: clear the flags and start the cooldown that tickSidecar counts down.
        state.rainRoundActive = false;
        state.rainVolleySpawned = false;
        state.rainCooldownRemaining = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .shatteredIceRainCooldownTicks.get();
    }

    /**
     * Runs on both sides. On the server it syncs phase, shield layout and modifiers into the
     * access fields. Both sides then place the shields from those fields through
     * iceShieldPosition.
     */
    public static void tickBaseTraits(final SnowQueen queen) {
        final SnowQueenCombatState state = state(queen);
        if (!queen.m_9236_().m_5776_()) {
            if (customCombatEnabled()) {
                checkSecondPhase(queen, state);
            }
            synchronizeShieldData(queen, state);
            // Modifiers are applied only while custom combat is enabled, so turning it off strips
            // the phase bonuses even though the state keeps secondPhase.
            synchronizePhaseModifiers(queen, customCombatEnabled() && state.secondPhase);
            access(queen).bossRefactorTF$setSnowQueenSecondPhase(state.secondPhase);
        }
        if (customCombatActive(queen)) {
            positionIceShields(queen, state.secondPhase);
        }
        else {
            restoreOriginalIceShields(queen);
        }
    }

    /**
     * Copies the shield layout settings into the queen's access fields, which iceShieldPosition
     * and activeShieldCount read back.
     */
    private static void synchronizeShieldData(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        final boolean active = config.enabled.get();
        final SnowQueenCombatAccess access = access(queen);

        access.bossRefactorTF$setSnowQueenCustomCombatActive(active);
        // When active, the count comes from the phase-specific config. When inactive it is 7, the
        // same number restoreOriginalIceShields keeps visible. The result is passed through
        // SnowQueenCombatRules.shieldCount with the array length before it is stored.
        final int configuredCount = active
            ? (state.secondPhase
                ? config.secondPhaseIceShieldCount.get()
                : config.firstPhaseIceShieldCount.get())
            : 7;
        access.bossRefactorTF$setSnowQueenActiveShieldCount(
            SnowQueenCombatRules.shieldCount(configuredCount, queen.iceArray.length)
        );
        access.bossRefactorTF$setSnowQueenShieldOrbitRadius(
            config.iceShieldOrbitRadius.get()
        );
        access.bossRefactorTF$setSnowQueenShieldAngularSpeed(
            config.iceShieldAngularSpeedDegreesPerTick.get()
        );
        access.bossRefactorTF$setSnowQueenShieldVerticalOffset(
            config.iceShieldVerticalOffset.get()
        );
        access.bossRefactorTF$setSnowQueenShieldWaveAmplitude(
            config.iceShieldWaveAmplitude.get()
        );
        access.bossRefactorTF$setSnowQueenShieldWaveSpeed(
            config.iceShieldWaveSpeedDegreesPerTick.get()
        );
    }

    /**
     * Orbit position for one shield index; indices outside 0 to count-1 are parked below the
     * queen. The angle comes from SnowQueenCombatRules.shieldAngleDegrees using index, count, game
     * tick and angular speed. The point sits at the orbit radius on a horizontal circle around
     * her, lifted by the vertical offset plus a per-shield wave.
     */
    public static Vec3 iceShieldPosition(final SnowQueen queen, final int index) {
        final int count = activeShieldCount(queen);
        if (index < 0 || index >= count) {
            return hiddenIceShieldPosition(queen);
        }

        final SnowQueenCombatAccess access = access(queen);
        // Game time is narrowed to int before it feeds the angle and wave helpers.
        final int gameTick = (int) queen.m_9236_().m_46467_();
        final double angle = Math.toRadians(SnowQueenCombatRules.shieldAngleDegrees(
            index,
            count,
            gameTick,
            access.bossRefactorTF$getSnowQueenShieldAngularSpeed()
        ));
        final double radius = access.bossRefactorTF$getSnowQueenShieldOrbitRadius();
        // cos drives x and sin drives z, so angle 0 puts the shield radius blocks along +x. With
        // radius 3 and an angle of 90° it lands 3 blocks along +z.
        return new Vec3(
            queen.m_20185_() + Math.cos(angle) * radius,
            queen.m_20186_()
                + access.bossRefactorTF$getSnowQueenShieldVerticalOffset()
                + SnowQueenCombatRules.shieldWaveOffset(
                    index,
                    count,
                    gameTick,
                    access.bossRefactorTF$getSnowQueenShieldWaveAmplitude(),
                    access.bossRefactorTF$getSnowQueenShieldWaveSpeed()
                ),
            queen.m_20189_() + Math.sin(angle) * radius
        );
    }

    /**
     * Parking spot for unused shields: the queen's x and z, lowered by m_20206_().
     */
    public static Vec3 hiddenIceShieldPosition(final SnowQueen queen) {
        return new Vec3(queen.m_20185_(), queen.m_20186_() - queen.m_20206_(), queen.m_20189_());
    }

    /**
     * True only while custom combat is active, the shield parry option is on and
     * updateIceShieldParryWindow has left the window open.
     */
    public static boolean isCurrentAttackParryable(final SnowQueen queen) {
        return customCombatActive(queen)
            && BossRefactorTwilightForestConfig.SNOW_QUEEN.iceShieldSlashBladeParryEnabled.get()
            && state(queen).iceShieldParryWindowActive;
    }

    /**
     * Adds checks on the actor: null is rejected, and the actor must pass the same targeting rules
     * that shield contact damage uses.
     */
    public static boolean isCurrentAttackParryable(
        final SnowQueen queen,
        @Nullable final LivingEntity actor
    ) {
        return actor != null
            && isCurrentAttackParryable(queen)
            && isShieldParryCandidate(queen, actor);
    }

    /**
     * Returns true for a parry accepted now, or one already accepted for this actor on this tick,
     * so repeated calls within a tick agree. An accepted parry closes the window and gives the
     * actor a spell without contact damage.
     */
    public static boolean acceptParry(
        final SnowQueen queen,
        @Nullable final LivingEntity actor,
        final ResourceLocation sourceId
    ) {
        if (actor == null) {
            return false;
        }
        final SnowQueenCombatState state = state(queen);
        final long gameTime = queen.m_9236_().m_46467_();
        if (
            state.lastParryGameTime == gameTime
                && actor.m_20148_().equals(state.lastParryActorUuid)
        ) {
            return true;
        }
        if (!isCurrentAttackParryable(queen, actor)) {
            return false;
        }

        state.lastParryGameTime = gameTime;
        state.lastParryActorUuid = actor.m_20148_();
        // The immunity lasts the longer of the collision cooldown and the feedback ticks: with 20
        // and 10 it ends at gameTime + 20. damageShieldContacts skips the actor until then.
        state.shieldCollisionCooldowns.put(
            actor.m_20148_(),
            gameTime + Math.max(
                BossRefactorTwilightForestConfig.SNOW_QUEEN
                    .iceShieldCollisionDamageCooldownTicks.get(),
                BossRefactorTwilightForestConfig.SNOW_QUEEN
                    .iceShieldParryFeedbackTicks.get()
            )
        );
        // Clearing the start tick means the next threat reopens the window from a fresh start.
        state.iceShieldParryWindowStart = Long.MIN_VALUE;
        state.iceShieldParryWindowActive = false;
        return true;
    }

    /**
     * Pushes the stored phase flag and both telegraphs back into the access fields. On the server
     * it also reapplies the phase modifiers.
     */
    public static void restoreVisualState(final SnowQueen queen) {
        final SnowQueenCombatState state = state(queen);
        access(queen).bossRefactorTF$setSnowQueenSecondPhase(state.secondPhase);
        access(queen).bossRefactorTF$setSnowQueenTelegraph(state.currentTelegraph);
        access(queen).bossRefactorTF$setSnowQueenDropTelegraph(state.dropTelegraph);
        if (!queen.m_9236_().m_5776_()) {
            synchronizePhaseModifiers(queen, customCombatEnabled() && state.secondPhase);
        }
    }

    /**
     * Whether any linked summon is loaded and alive. Dead-marked summons are pruned first, so a
     * death recorded in SnowQueenSummonData is not counted. Returns false on the client side or
     * when custom combat is off.
     */
    public static boolean hasLivingLink(final SnowQueen queen) {
        if (!customCombatEnabled() || queen.m_9236_().m_5776_()) {
            return false;
        }
        final ServerLevel level = (ServerLevel) queen.m_9236_();
        final SnowQueenCombatState state = state(queen);
        final SnowQueenSummonData summonData = SnowQueenSummonData.get(level);
        pruneDeadSummonReferences(state, summonData);
        for (final UUID summonUuid : state.linkedSummons) {
            final Entity summon = level.m_8791_(summonUuid);
            if (summon instanceof LivingEntity living && living.m_6084_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-tick hook for ice mobs that carry summon data. The owner is looked up by UUID. If she
     * can't be found, the cached entity id is cleared, and a summon whose owner is recorded dead
     * is unlinked and discarded.
     */
    public static void tickSummon(final BaseIceMob summon) {
        if (summon.m_9236_().m_5776_() || !(summon instanceof SnowQueenSummonAccess access)) {
            return;
        }

        final SnowQueen owner = resolveOwner(summon, access);
        if (owner == null) {
            access.bossRefactorTF$setSnowQueenOwnerEntityId(0);
            final UUID ownerUuid = access.bossRefactorTF$getSnowQueenOwnerUuid();
            if (
                ownerUuid != null
                    && SnowQueenSummonData.get((ServerLevel) summon.m_9236_()).isOwnerDead(ownerUuid)
            ) {
                access.bossRefactorTF$setSnowQueenLinked(false);
                summon.m_146870_();
            }
            return;
        }
        // A dead owner or disabled combat leaves the summon alone without clearing its data.
        if (!owner.m_6084_() || !customCombatEnabled()) {
            return;
        }

        access.bossRefactorTF$setSnowQueenOwnerEntityId(owner.m_19879_());
        // The summon's own linked flag is dropped once the owner's set no longer holds it, for
        // example after pruning or cleanup.
        if (
            access.bossRefactorTF$isSnowQueenLinked()
                && !state(owner).linkedSummons.contains(summon.m_20148_())
        ) {
            access.bossRefactorTF$setSnowQueenLinked(false);
        }
        // Stable cores copy the queen's current target.
        if (summon instanceof StableIceCore stable) {
            stable.m_6710_(owner.m_5448_());
        }
        // Only unstable cores in the rain role have their windup and dash driven from here.
        if (
            summon instanceof UnstableIceCore unstable
                && access.bossRefactorTF$getSnowQueenSummonRole() == SnowQueenSummonAccess.ROLE_RAIN
        ) {
            tickRainSummon(unstable, owner, access);
        }
    }

    /**
     * Death hook. The reported flag makes it run once per summon. The death is recorded in
     * SnowQueenSummonData before anything else, so an owner that is absent now can learn of it
     * later.
     */
    public static void onSummonDeath(final BaseIceMob summon) {
        if (summon.m_9236_().m_5776_() || !(summon instanceof SnowQueenSummonAccess access)) {
            return;
        }
        if (
            access.bossRefactorTF$getSnowQueenOwnerUuid() == null
                || access.bossRefactorTF$hasReportedSnowQueenDeath()
        ) {
            return;
        }

        final UUID ownerUuid = access.bossRefactorTF$getSnowQueenOwnerUuid();
        boolean linked = access.bossRefactorTF$isSnowQueenLinked();
        final SnowQueenSummonData summonData = SnowQueenSummonData.get((ServerLevel) summon.m_9236_());
        access.bossRefactorTF$setReportedSnowQueenDeath(true);
        summonData.markSummonDead(summon.m_20148_());
        final SnowQueen owner = resolveOwner(summon, access);
        // Owner not found: the position of a linked summon is queued in the saved data for her,
        // unless she is recorded dead. pruneSummonReferences drains it later.
        if (owner == null) {
            if (linked && !summonData.isOwnerDead(ownerUuid)) {
                summonData.enqueue(ownerUuid, summon.m_20182_());
            }
            return;
        }

        final SnowQueenCombatState state = state(owner);
        state.ownedSummons.remove(summon.m_20148_());
        state.rainVolley.remove(summon.m_20148_());
        // Once the owner is known, link status is taken from her set, not from the summon's own
        // flag.
        linked = state.linkedSummons.remove(summon.m_20148_());
        // The owner handled this death directly, so the dead mark is removed and the death is not
        // pruned a second time.
        summonData.clearSummonDead(summon.m_20148_());
        access.bossRefactorTF$setSnowQueenLinked(false);
        if (!linked || !owner.m_6084_() || state.suppressLinkDeathQueue) {
            return;
        }

        // Only the first queued position starts the teleport delay; later ones wait behind it.
        // With a delay of 40 and two linked deaths on the same tick, the queen teleports once the
        // delay runs out and again one delay later.
        final boolean queueWasEmpty = state.linkDeathPositions.isEmpty();
        state.linkDeathPositions.addLast(summon.m_20182_());
        if (queueWasEmpty) {
            state.linkTeleportRemaining = BossRefactorTwilightForestConfig.SNOW_QUEEN
                .linkTeleportDelayTicks.get();
        }
    }

    /**
     * Discards all owned summons and clears the summon and link sets, the telegraph and the parry
     * window. suppressLinkDeathQueue keeps onSummonDeath from queuing teleports. Each summon is
     * also marked unlinked and already reported, so its death hook exits early.
     */
    public static void cleanupOwnedSummons(final SnowQueen queen) {
        if (queen.m_9236_().m_5776_()) {
            return;
        }

        final SnowQueenCombatState state = state(queen);
        state.suppressLinkDeathQueue = true;
        final ServerLevel level = (ServerLevel) queen.m_9236_();
        // Iterates a copy of the set, so the set itself can change while summons are discarded.
        for (final UUID summonUuid : new ArrayList<>(state.ownedSummons)) {
            final Entity summon = level.m_8791_(summonUuid);
            if (summon instanceof SnowQueenSummonAccess access) {
                access.bossRefactorTF$setSnowQueenLinked(false);
                access.bossRefactorTF$setReportedSnowQueenDeath(true);
            }
            if (summon != null) {
                summon.m_146870_();
            }
        }
        state.ownedSummons.clear();
        state.linkedSummons.clear();
        state.rainVolley.clear();
        state.linkDeathPositions.clear();
        clearTelegraph(queen);
        closeParryWindow(queen);
    }

    /**
     * Marks the owner dead in saved data before cleanup. Summons that are still unloaded are then
     * discarded by tickSummon when they next tick, and their deaths are not queued.
     */
    public static void cleanupAfterOwnerDeath(final SnowQueen queen) {
        if (queen.m_9236_() instanceof ServerLevel level) {
            SnowQueenSummonData.get(level).markOwnerDead(queen.m_20148_());
        }
        cleanupOwnedSummons(queen);
    }

    /**
     * Spawns one volley of rain cores behind the queen, in a line across the direction to the
     * target, each with a staggered windup.
     */
    private static void spawnRainVolley(
        final SnowQueen queen,
        final SnowQueenCombatState state,
        final LivingEntity target
    ) {
        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        // randomInclusive accepts its bounds in either order.
        final int count = state.secondPhase
            ? randomInclusive(
                queen,
                config.shatteredIceRainSecondPhaseMinimumCount.get(),
                config.shatteredIceRainSecondPhaseMaximumCount.get()
            )
            : randomInclusive(
                queen,
                config.shatteredIceRainFirstPhaseMinimumCount.get(),
                config.shatteredIceRainFirstPhaseMaximumCount.get()
            );
        // side is the direction turned 90° in the horizontal plane: direction (0,0,1) gives side
        // (-1,0,0).
        final Vec3 direction = horizontalDirection(queen.m_20182_(), target.m_20182_());
        final Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        // base is pushed backward along direction by the spawn distance behind, then raised by the
        // vertical offset.
        final Vec3 base = queen.m_20182_()
            .m_82546_(direction.m_82490_(config.shatteredIceRainSpawnDistanceBehind.get()))
            .m_82520_(0.0D, config.shatteredIceRainSpawnVerticalOffset.get(), 0.0D);
        // Clearing here drops tracking of any earlier volley, so only this volley's cores are
        // awaited.
        state.rainVolley.clear();

        for (int index = 0; index < count; index++) {
            final UnstableIceCore core = TFEntities.UNSTABLE_ICE_CORE.get().m_20615_(queen.m_9236_());
            if (core == null) {
                continue;
            }
            // Centres the line on base: count 4 gives offsets of -1.5, -0.5, 0.5 and 1.5 spacings,
            // and count 3 gives -1, 0 and 1.
            final double centeredIndex = index - (count - 1) * 0.5D;
            final Vec3 spawn = base.m_82549_(side.m_82490_(
                centeredIndex * config.shatteredIceRainSpawnSpacing.get()
            ));
            core.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, queen.m_146908_(), queen.m_146909_());
            configureOwnedSummon(queen, core, SnowQueenSummonAccess.ROLE_RAIN);
            final SnowQueenSummonAccess summonAccess = (SnowQueenSummonAccess) core;
            summonAccess.bossRefactorTF$setSnowQueenSummonState(SnowQueenSummonAccess.STATE_WINDUP);
            summonAccess.bossRefactorTF$setSnowQueenSummonTicks(0);
            // Stagger: core 0 launches after the crystal windup and core 2 after windup + 2 ×
            // interval. With 20 and 5 ticks, the cores fire at 20, 25 and 30.
            summonAccess.bossRefactorTF$setSnowQueenSummonDuration(
                config.shatteredIceRainCrystalWindupTicks.get()
                    + index * config.shatteredIceRainLaunchIntervalTicks.get()
            );
            queen.m_9236_().m_7967_(core);
            state.ownedSummons.add(core.m_20148_());
            state.rainVolley.add(core.m_20148_());
            // The last core spawned becomes the preferred link target for tickLinkEstablishment.
            state.preferredLinkUuid = core.m_20148_();
        }
    }

    /**
     * Marks a summon as owned by this queen with the given role. m_21557_ and m_20242_ are set
     * true only for rain cores. The reported flag is reset so onSummonDeath handles the summon's
     * eventual death.
     */
    private static void configureOwnedSummon(
        final SnowQueen queen,
        final BaseIceMob summon,
        final int role
    ) {
        final SnowQueenSummonAccess access = (SnowQueenSummonAccess) summon;
        summon.m_21557_(role == SnowQueenSummonAccess.ROLE_RAIN);
        summon.m_20242_(role == SnowQueenSummonAccess.ROLE_RAIN);
        access.bossRefactorTF$setSnowQueenOwnerUuid(queen.m_20148_());
        access.bossRefactorTF$setSnowQueenOwnerEntityId(queen.m_19879_());
        access.bossRefactorTF$setSnowQueenSummonRole(role);
        access.bossRefactorTF$setSnowQueenSummonState(SnowQueenSummonAccess.STATE_IDLE);
        access.bossRefactorTF$setReportedSnowQueenDeath(false);
    }

    /**
     * Windup holds velocity at zero while ticks count up to the stored duration. The dash
     * direction is then fixed toward the owner's current target, or along her m_20154_() if she
     * has none, and the core switches to dashing. Other states are ignored here.
     */
    private static void tickRainSummon(
        final UnstableIceCore core,
        final SnowQueen owner,
        final SnowQueenSummonAccess access
    ) {
        switch (access.bossRefactorTF$getSnowQueenSummonState()) {
            case SnowQueenSummonAccess.STATE_WINDUP -> {
                core.m_20256_(Vec3.f_82478_);
                final int ticks = access.bossRefactorTF$getSnowQueenSummonTicks() + 1;
                access.bossRefactorTF$setSnowQueenSummonTicks(ticks);
                if (ticks >= access.bossRefactorTF$getSnowQueenSummonDuration()) {
                    final LivingEntity target = owner.m_5448_();
                    final Vec3 direction = target != null
                        ? target.m_20182_().m_82546_(core.m_20182_()).m_82541_()
                        : owner.m_20154_().m_82541_();
                    access.bossRefactorTF$setSnowQueenDash(direction.f_82479_, direction.f_82480_, direction.f_82481_);
                    access.bossRefactorTF$setSnowQueenSummonTicks(0);
                    access.bossRefactorTF$setSnowQueenSummonState(SnowQueenSummonAccess.STATE_DASHING);
                }
            }
            case SnowQueenSummonAccess.STATE_DASHING -> tickRainDash(core, owner, access);
            default -> {
            }
        }
    }

    /**
     * One dash step per tick: the unit direction times the dash speed, moved with collision, then
     * damage is checked across the space swept this tick.
     */
    private static void tickRainDash(
        final UnstableIceCore core,
        final SnowQueen owner,
        final SnowQueenSummonAccess access
    ) {
        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        final Vec3 delta = new Vec3(
            access.bossRefactorTF$getSnowQueenDashX() * config.shatteredIceRainDashSpeed.get(),
            access.bossRefactorTF$getSnowQueenDashY() * config.shatteredIceRainDashSpeed.get(),
            access.bossRefactorTF$getSnowQueenDashZ() * config.shatteredIceRainDashSpeed.get()
        );
        // Bounds from before and after the move are merged, so a fast core can't skip over a
        // target between ticks. The union is then inflated by the hitbox setting.
        final AABB beforeMove = core.m_20191_();
        core.m_20256_(delta);
        core.m_6478_(MoverType.SELF, delta);
        final AABB sweptBounds = beforeMove.m_82367_(core.m_20191_())
            .m_82400_(config.shatteredIceRainDashHitboxInflation.get());
        // Read right after the move, before velocity is cleared.
        final boolean collided = core.f_19862_ || core.f_19863_;
        core.m_20256_(Vec3.f_82478_);

        boolean hit = false;
        // Only the first matching target is handled. The frost effect needs the damage to land,
        // but any overlap ends the dash.
        for (final LivingEntity target : core.m_9236_().m_6443_(
            LivingEntity.class,
            sweptBounds,
            candidate -> isRainTarget(
                owner,
                candidate,
                config.shatteredIceRainDashHitsNonPlayers.get()
            )
        )) {
            if (target.m_6469_(
                owner.m_269291_().m_269333_(core),
                skillDamage(owner, config.shatteredIceRainDashDamageMultiplier.get())
            )) {
                target.m_7292_(new MobEffectInstance(
                    TFMobEffects.FROSTY.get(),
                    config.shatteredIceRainFrostedDurationTicks.get(),
                    config.shatteredIceRainFrostedAmplifier.get()
                ));
            }
            hit = true;
            break;
        }
        final int ticks = access.bossRefactorTF$getSnowQueenSummonTicks() + 1;
        access.bossRefactorTF$setSnowQueenSummonTicks(ticks);
        // The dash ends on block collision, on any target contact, or on reaching the maximum dash
        // ticks. The core is then put in the dying state and killed.
        if (
            collided
                || hit
                || ticks >= config.shatteredIceRainMaximumDashTicks.get()
        ) {
            access.bossRefactorTF$setSnowQueenSummonState(SnowQueenSummonAccess.STATE_DYING);
            core.m_6074_();
        }
    }

    /**
     * One-way latch: nothing here clears secondPhase. On entry the falling-ice cooldown is seeded
     * from SnowQueenCombatRules.fallingIceCooldownBeforeWindup, and the phase modifiers are
     * applied at once instead of on the next sync.
     */
    private static void checkSecondPhase(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        if (
            state.secondPhase
                || !SnowQueenCombatRules.isSecondPhase(
                    queen.m_21223_(),
                    queen.m_21233_(),
                    BossRefactorTwilightForestConfig.SNOW_QUEEN.phaseTwoHealthThreshold.get()
                )
        ) {
            return;
        }

        state.secondPhase = true;
        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        state.fallingIceCooldown = SnowQueenCombatRules.fallingIceCooldownBeforeWindup(
            config.fallingIceIntervalTicks.get(),
            config.fallingIceWindupTicks.get()
        );
        access(queen).bossRefactorTF$setSnowQueenSecondPhase(true);
        synchronizePhaseModifiers(queen, true);
    }

    /**
     * Every shield is repositioned each tick. Shields past the active count are hidden and parked
     * below the queen, and only visible ones deal contact damage on the server.
     */
    private static void positionIceShields(final SnowQueen queen, final boolean secondPhase) {
        final int count = activeShieldCount(queen);
        for (int index = 0; index < queen.iceArray.length; index++) {
            final SnowQueenIceShield shield = queen.iceArray[index];
            final boolean visible = index < count;
            shield.m_6842_(!visible);
            final Vec3 position = visible
                ? iceShieldPosition(queen, index)
                : hiddenIceShieldPosition(queen);
            shield.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            if (!queen.m_9236_().m_5776_() && visible) {
                damageShieldContacts(queen, shield);
            }
        }
    }

    /**
     * Fallback when custom combat is off: the first seven shields are shown and left where they
     * are, and the rest are hidden and parked.
     */
    private static void restoreOriginalIceShields(final SnowQueen queen) {
        for (int index = 0; index < queen.iceArray.length; index++) {
            final SnowQueenIceShield shield = queen.iceArray[index];
            final boolean originalShield = index < 7;
            shield.m_6842_(!originalShield);
            if (!originalShield) {
                final Vec3 position = hiddenIceShieldPosition(queen);
                shield.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            }
        }
    }

    /**
     * Contact damage from one shield. Expired cooldown entries are dropped first. A target is
     * skipped while its cooldown runs or if it parried on this very tick, and each hit starts a
     * new cooldown of iceShieldCollisionDamageCooldownTicks.
     */
    private static void damageShieldContacts(
        final SnowQueen queen,
        final SnowQueenIceShield shield
    ) {
        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        final SnowQueenCombatState state = state(queen);
        final long gameTime = queen.m_9236_().m_46467_();
        state.shieldCollisionCooldowns.entrySet().removeIf(
            entry -> entry.getValue() <= gameTime
        );
        for (final LivingEntity target : queen.m_9236_().m_6443_(
            LivingEntity.class,
            shield.m_20191_().m_82400_(config.iceShieldCollisionHitboxInflation.get()),
            candidate -> isSkillTarget(
                queen,
                candidate,
                config.iceShieldCollisionHitsNonPlayers.get()
            )
        )) {
            // With Long.MIN_VALUE as the default, a target with no entry is never on cooldown.
            final long expiresAt = state.shieldCollisionCooldowns.getOrDefault(
                target.m_20148_(),
                Long.MIN_VALUE
            );
            if (
                gameTime < expiresAt
                    || (gameTime == state.lastParryGameTime
                        && target.m_20148_().equals(state.lastParryActorUuid))
            ) {
                continue;
            }
            hurtWithIceShieldCheck(
                target,
                queen.m_269291_().m_269333_(queen),
                skillDamage(queen, config.iceShieldCollisionDamageMultiplier.get())
            );
            state.shieldCollisionCooldowns.put(
                target.m_20148_(),
                gameTime + config.iceShieldCollisionDamageCooldownTicks.get()
            );
        }
    }

    /**
     * Reads the count stored by synchronizeShieldData and passes it through
     * SnowQueenCombatRules.shieldCount again, so both sides derive it the same way from the access
     * field.
     */
    private static int activeShieldCount(final SnowQueen queen) {
        return SnowQueenCombatRules.shieldCount(
            access(queen).bossRefactorTF$getSnowQueenActiveShieldCount(),
            queen.iceArray.length
        );
    }

    /**
     * Config multipliers become MULTIPLY_TOTAL amounts by subtracting 1: a multiplier of 1.5 gives
     * 0.5, raising the attribute by half. The speed multiplier is applied to both movement and
     * flying speed.
     */
    private static void synchronizePhaseModifiers(
        final SnowQueen queen,
        final boolean secondPhase
    ) {
        final double damageAmount = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .phaseTwoDamageMultiplier.get() - 1.0D;
        final double speedAmount = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .phaseTwoSpeedMultiplier.get() - 1.0D;
        synchronizeModifier(
            queen.m_21051_(Attributes.f_22281_),
            PHASE_ATTACK_MODIFIER_ID,
            PHASE_ATTACK_MODIFIER_NAME,
            damageAmount,
            secondPhase
        );
        synchronizeModifier(
            queen.m_21051_(Attributes.f_22279_),
            PHASE_MOVEMENT_MODIFIER_ID,
            PHASE_MOVEMENT_MODIFIER_NAME,
            speedAmount,
            secondPhase
        );
        synchronizeModifier(
            queen.m_21051_(Attributes.f_22280_),
            PHASE_FLYING_MODIFIER_ID,
            PHASE_FLYING_MODIFIER_NAME,
            speedAmount,
            secondPhase
        );
    }

    /**
     * Syncs one modifier without side effects on repeat: removed when inactive, left untouched
     * when present with the same amount, otherwise replaced. A null attribute is ignored.
     */
    private static void synchronizeModifier(
        @Nullable final AttributeInstance attribute,
        final UUID id,
        final String name,
        final double amount,
        final boolean active
    ) {
        if (attribute == null) {
            return;
        }
        final AttributeModifier existing = attribute.m_22111_(id);
        if (!active) {
            if (existing != null) {
                attribute.m_22120_(id);
            }
            return;
        }
        // Comparing amounts avoids removing and re-adding the modifier every tick while the config
        // is unchanged.
        if (existing != null && Double.compare(existing.m_22218_(), amount) == 0) {
            return;
        }
        if (existing != null) {
            attribute.m_22120_(id);
        }
        attribute.m_22118_(new AttributeModifier(
            id,
            name,
            amount,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /**
     * Overload with no excluded targets.
     */
    private static void damageCircle(
        final SnowQueen queen,
        final double x,
        final double y,
        final double z,
        final double radius,
        final float damage,
        final boolean hitsNonPlayers
    ) {
        damageCircle(queen, x, y, z, radius, damage, hitsNonPlayers, Set.of());
    }

    /**
     * Area damage: candidates come from a cube of half-size radius, then only those whose x and z
     * lie inside the horizontal circle, checked by isInsideCircle, are hurt. Vertical reach is
     * therefore ±radius. Excluded UUIDs are skipped.
     */
    private static void damageCircle(
        final SnowQueen queen,
        final double x,
        final double y,
        final double z,
        final double radius,
        final float damage,
        final boolean hitsNonPlayers,
        final Set<UUID> excludedTargets
    ) {
        final AABB bounds = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        // One source built from the queen is shared by all targets.
        final DamageSource source = queen.m_269291_().m_269333_(queen);
        for (final LivingEntity target : queen.m_9236_().m_6443_(
            LivingEntity.class,
            bounds,
            candidate -> isSkillTarget(queen, candidate, hitsNonPlayers)
        )) {
            if (
                excludedTargets.contains(target.m_20148_())
                    || !SnowQueenCombatRules.isInsideCircle(
                        target.m_20185_(),
                        target.m_20189_(),
                        x,
                        z,
                        radius
                    )
            ) {
                continue;
            }
            target.m_6469_(source, damage);
        }
    }

    /**
     * Shield contact damage with an item cooldown rule for players. The item in use is copied and
     * the block check is made before the hit, so both reflect the player's state at the moment of
     * the strike.
     */
    private static void hurtWithIceShieldCheck(
        final LivingEntity target,
        final DamageSource source,
        final float damage
    ) {
        final ItemStack usedShield = target instanceof ServerPlayer player
            ? player.m_21211_().m_41777_()
            : ItemStack.f_41583_;
        final boolean shieldBlocked = target instanceof ServerPlayer player
            && usedShield.m_41720_() instanceof ShieldItem
            && player.m_21275_(source);
        target.m_6469_(source, damage);
        // Only a block made with a ShieldItem, with the config option on, triggers this branch.
        // The item cooldown also needs a non-empty copied stack and a positive cooldown.
        if (
            shieldBlocked
                && BossRefactorTwilightForestConfig.SNOW_QUEEN.iceShieldShieldCooldownEnabled.get()
        ) {
            final int cooldown = BossRefactorTwilightForestConfig.SNOW_QUEEN
                .iceShieldShieldCooldownTicks.get();
            if (!usedShield.m_41619_() && cooldown > 0) {
                ((ServerPlayer) target).m_36335_().m_41524_(usedShield.m_41720_(), cooldown);
            }
            ((ServerPlayer) target).m_5810_();
        }
    }

    /**
     * Keeps the parry window open while a target is in the threat zone, and for at least the
     * minimum ticks after it opened. With a minimum of 10, a threat at tick 100 that leaves at 103
     * keeps the window until tick 110. A threat lasting to tick 130 closes it on the first tick
     * without one. A parry clears it at once.
     */
    private static void updateIceShieldParryWindow(
        final SnowQueen queen,
        final boolean parried
    ) {
        final SnowQueenCombatState state = state(queen);
        if (parried) {
            state.iceShieldParryWindowStart = Long.MIN_VALUE;
            state.iceShieldParryWindowActive = false;
            return;
        }

        final boolean threatened = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .iceShieldSlashBladeParryEnabled.get()
            && hasShieldThreatTarget(queen);
        final long gameTime = queen.m_9236_().m_46467_();
        if (threatened) {
            // The start tick is recorded only once per window, so a continuing threat doesn't push
            // the minimum further out.
            if (state.iceShieldParryWindowStart == Long.MIN_VALUE) {
                state.iceShieldParryWindowStart = gameTime;
            }
        }
        else if (
            state.iceShieldParryWindowStart != Long.MIN_VALUE
                && gameTime - state.iceShieldParryWindowStart
                    >= BossRefactorTwilightForestConfig.SNOW_QUEEN
                        .iceShieldParryMinimumWindowTicks.get()
        ) {
            state.iceShieldParryWindowStart = Long.MIN_VALUE;
        }
        state.iceShieldParryWindowActive = state.iceShieldParryWindowStart != Long.MIN_VALUE;
    }

    /**
     * Union of all active shields' bounds, inflated by contact inflation plus approach distance
     * plus extra. Returns null when no shield is active.
     */
    @Nullable
    private static AABB iceShieldThreatZone(final SnowQueen queen, final double extra) {
        final int count = activeShieldCount(queen);
        AABB zone = null;
        for (int index = 0; index < count; index++) {
            final AABB bounds = queen.iceArray[index].m_20191_();
            zone = zone == null ? bounds : zone.m_82367_(bounds);
        }
        if (zone == null) {
            return null;
        }
        return zone.m_82400_(
            BossRefactorTwilightForestConfig.SNOW_QUEEN
                .iceShieldCollisionHitboxInflation.get()
                + BossRefactorTwilightForestConfig.SNOW_QUEEN
                    .iceShieldParryApproachDistance.get()
                + extra
        );
    }

    /**
     * True when any entity that passes the shield-contact targeting rules is inside the threat
     * zone.
     */
    private static boolean hasShieldThreatTarget(final SnowQueen queen) {
        final AABB zone = iceShieldThreatZone(queen, 0.0D);
        return zone != null
            && !queen.m_9236_().m_6443_(
                LivingEntity.class,
                zone,
                candidate -> isSkillTarget(
                    queen,
                    candidate,
                    BossRefactorTwilightForestConfig.SNOW_QUEEN
                        .iceShieldCollisionHitsNonPlayers.get()
                )
            ).isEmpty();
    }

    private static boolean isShieldParryCandidate(
        final SnowQueen queen,
        final LivingEntity actor
    ) {
        return isSkillTarget(
            queen,
            actor,
            BossRefactorTwilightForestConfig.SNOW_QUEEN
                .iceShieldCollisionHitsNonPlayers.get()
        );
    }

    /**
     * A combat target that is a player, or any living combat target when hitsNonPlayers is set.
     */
    private static boolean isSkillTarget(
        final SnowQueen queen,
        final LivingEntity target,
        final boolean hitsNonPlayers
    ) {
        return isCombatTarget(queen, target) && (hitsNonPlayers || target instanceof Player);
    }

    /**
     * The same rule as isSkillTarget, applied to targets of dashing rain cores.
     */
    private static boolean isRainTarget(
        final SnowQueen queen,
        final LivingEntity target,
        final boolean hitsNonPlayers
    ) {
        return isSkillTarget(queen, target, hitsNonPlayers) && !isOwnedSummon(queen, target);
    }

    /**
     * Excludes the queen herself, dead entities, anyone m_7307_ reports as her ally, her own
     * summons, and players for whom m_7500_ or m_5833_ is true.
     */
    private static boolean isCombatTarget(final SnowQueen queen, final LivingEntity target) {
        return target != queen
            && target.m_6084_()
            && !queen.m_7307_(target)
            && !isOwnedSummon(queen, target)
            && (!(target instanceof Player player) || (!player.m_7500_() && !player.m_5833_()));
    }

    private static boolean isOwnedSummon(final SnowQueen queen, final Entity entity) {
        return entity instanceof SnowQueenSummonAccess summon
            && summon.bossRefactorTF$isOwnedBy(queen.m_20148_());
    }

    /**
     * Keeps the current target if it is still a retainable player in range. Otherwise it sets and
     * returns the nearest valid player, which may be null and so clears the target.
     */
    @Nullable
    private static LivingEntity ensureTarget(final SnowQueen queen) {
        final LivingEntity target = queen.m_5448_();
        if (isRetainableTarget(queen, target)) {
            return target;
        }

        final LivingEntity replacement = acquireTarget(queen);
        queen.m_6710_(replacement);
        return replacement;
    }

    /**
     * Nearest valid player within the range of the Attributes.f_22277_ value. A box query inflated
     * by that range is followed by a true distance check on squared values: range 16 accepts a
     * squared distance up to 256.
     */
    @Nullable
    private static LivingEntity acquireTarget(final SnowQueen queen) {
        final double range = queen.m_21133_(Attributes.f_22277_);
        return queen.m_9236_().m_6443_(
            Player.class,
            queen.m_20191_().m_82400_(range),
            target -> isValidPlayerTarget(queen, target)
                && queen.m_20280_(target) <= range * range
        ).stream().min(Comparator.comparingDouble(queen::m_20280_)).orElse(null);
    }

    /**
     * Only players are retained. A removed or invalid player, or one beyond range, is dropped.
     */
    private static boolean isRetainableTarget(
        final SnowQueen queen,
        @Nullable final LivingEntity target
    ) {
        if (
            !(target instanceof Player player)
                || target.m_213877_()
                || !isValidPlayerTarget(queen, player)
        ) {
            return false;
        }
        final double range = queen.m_21133_(Attributes.f_22277_);
        return queen.m_20280_(target) <= range * range;
    }

    private static boolean isValidPlayerTarget(final SnowQueen queen, final Player player) {
        return player.m_6084_()
            && !queen.m_7307_(player)
            && !player.m_7500_()
            && !player.m_5833_();
    }

    /**
     * Looks the owner up by UUID only in a ServerLevel, and returns it only if it is a SnowQueen.
     */
    @Nullable
    private static SnowQueen resolveOwner(
        final BaseIceMob summon,
        final SnowQueenSummonAccess access
    ) {
        final UUID ownerUuid = access.bossRefactorTF$getSnowQueenOwnerUuid();
        if (ownerUuid != null && summon.m_9236_() instanceof ServerLevel level) {
            final Entity owner = level.m_8791_(ownerUuid);
            return owner instanceof SnowQueen queen ? queen : null;
        }
        return null;
    }

    /**
     * Drains positions queued by onSummonDeath while this queen couldn't be found, starting the
     * teleport delay if the local queue was empty. Then it drops dead-marked summons, owned
     * summons that are removed, and linked summons that are removed or can't be found.
     */
    private static void pruneSummonReferences(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        final ServerLevel level = (ServerLevel) queen.m_9236_();
        final SnowQueenSummonData summonData = SnowQueenSummonData.get(level);
        final boolean deathQueueWasEmpty = state.linkDeathPositions.isEmpty();
        for (final Vec3 position : summonData.drain(queen.m_20148_())) {
            state.linkDeathPositions.addLast(position);
        }
        if (deathQueueWasEmpty && !state.linkDeathPositions.isEmpty()) {
            state.linkTeleportRemaining = BossRefactorTwilightForestConfig.SNOW_QUEEN
                .linkTeleportDelayTicks.get();
        }
        pruneDeadSummonReferences(state, summonData);
        // Owned entries whose entity can't be found are kept, so an unloaded core still belongs to
        // the queen; linked entries are held to the stricter rule below.
        state.ownedSummons.removeIf(uuid -> {
            final Entity entity = level.m_8791_(uuid);
            return entity != null && entity.m_213877_();
        });
        state.linkedSummons.removeIf(uuid -> {
            final Entity entity = level.m_8791_(uuid);
            return entity == null || entity.m_213877_();
        });
    }

    /**
     * Drops each owned summon marked dead in saved data from all three sets and clears the mark.
     * Only UUIDs in ownedSummons are checked.
     */
    private static void pruneDeadSummonReferences(
        final SnowQueenCombatState state,
        final SnowQueenSummonData summonData
    ) {
        for (final UUID summonUuid : new ArrayList<>(state.ownedSummons)) {
            if (!summonData.isSummonDead(summonUuid)) {
                continue;
            }
            state.ownedSummons.remove(summonUuid);
            state.linkedSummons.remove(summonUuid);
            state.rainVolley.remove(summonUuid);
            summonData.clearSummonDead(summonUuid);
        }
    }

    /**
     * Links owned cores after a windup, up to the smaller of 2 and maximumLinks. The windup
     * counter advances only on ticks with both a free slot and a candidate; if either is missing,
     * it resets to 0.
     */
    private static void tickLinkEstablishment(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        final int maximumLinks = Math.min(
            2,
            BossRefactorTwilightForestConfig.SNOW_QUEEN.maximumLinks.get()
        );
        if (state.linkedSummons.size() >= maximumLinks) {
            state.linkEstablishTicks = 0;
            return;
        }

        final ArrayList<BaseIceMob> candidates = ownedLinkCandidates(queen, state);
        if (candidates.isEmpty()) {
            state.linkEstablishTicks = 0;
            return;
        }

        final int windup = BossRefactorTwilightForestConfig.SNOW_QUEEN.linkEstablishWindupTicks.get();
        state.linkEstablishTicks++;
        if (state.linkEstablishTicks < windup) {
            return;
        }

        // Candidates are ordered nearest first before the preferred one is moved to the front.
        candidates.sort(Comparator.comparingDouble(queen::m_20280_));
        if (state.preferredLinkUuid != null) {
            // Stable sort: the preferred summon moves to the front, the rest stay ordered by distance.
            candidates.sort(Comparator.comparing(
                candidate -> !candidate.m_20148_().equals(state.preferredLinkUuid)
            ));
        }
        for (final BaseIceMob candidate : candidates) {
            if (state.linkedSummons.size() >= maximumLinks) {
                break;
            }
            state.linkedSummons.add(candidate.m_20148_());
            ((SnowQueenSummonAccess) candidate).bossRefactorTF$setSnowQueenLinked(true);
        }
        state.linkEstablishTicks = 0;
    }

    /**
     * A core qualifies only if it is a stable or unstable core, alive, owned by this queen and not
     * yet linked.
     */
    private static ArrayList<BaseIceMob> ownedLinkCandidates(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        final ServerLevel level = (ServerLevel) queen.m_9236_();
        final ArrayList<BaseIceMob> candidates = new ArrayList<>();
        for (final UUID summonUuid : state.ownedSummons) {
            final Entity entity = level.m_8791_(summonUuid);
            if (
                !(entity instanceof StableIceCore) && !(entity instanceof UnstableIceCore)
                    || !(entity instanceof BaseIceMob summon)
                    || !summon.m_6084_()
                    || !(entity instanceof SnowQueenSummonAccess summonAccess)
                    || !summonAccess.bossRefactorTF$isOwnedBy(queen.m_20148_())
                    || summonAccess.bossRefactorTF$isSnowQueenLinked()
            ) {
                continue;
            }
            candidates.add(summon);
        }
        return candidates;
    }

    /**
     * Works through queued link-death positions one per delay: teleport to the oldest, deal burst
     * damage around it, then wait the delay again if more remain.
     */
    private static void tickLinkDeathSidecar(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        if (state.linkDeathPositions.isEmpty()) {
            state.linkTeleportRemaining = 0;
            return;
        }
        // Same decrement-then-test as the rain windup: a remaining count of 0 or 1 acts on this
        // tick.
        if (state.linkTeleportRemaining > 0 && --state.linkTeleportRemaining > 0) {
            return;
        }

        final Vec3 position = state.linkDeathPositions.pollFirst();
        queen.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        damageCircle(
            queen,
            position.f_82479_,
            position.f_82480_,
            position.f_82481_,
            config.linkBurstRadius.get(),
            skillDamage(queen, config.linkBurstDamageMultiplier.get()),
            config.linkBurstHitsNonPlayers.get()
        );
        state.linkTeleportRemaining = state.linkDeathPositions.isEmpty()
            ? 0
            : config.linkTeleportDelayTicks.get();
    }

    /**
     * Second-phase strike during the BEAM phase only. Outside it, a pending strike is cancelled
     * and the telegraph cleared each tick, while the cooldown keeps its value. A strike locks onto
     * a player's position, shows falling ice and a filling circle telegraph over the windup, then
     * damages the circle and seeds the cooldown again.
     */
    private static void tickFallingIce(final SnowQueen queen, final SnowQueenCombatState state) {
        if (!state.secondPhase || queen.getCurrentPhase() != SnowQueen.Phase.BEAM) {
            if (state.fallingIcePending) {
                state.fallingIcePending = false;
                state.fallingIceVisualSpawned = false;
            }
            clearTelegraph(queen);
            return;
        }

        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        if (!state.fallingIcePending) {
            // The cooldown counts down only while no strike is pending. A missing or non-player
            // target is retried on the next tick.
            if (state.fallingIceCooldown > 0 && --state.fallingIceCooldown > 0) {
                return;
            }
            final LivingEntity target = ensureTarget(queen);
            if (!(target instanceof Player)) {
                return;
            }
            state.fallingIceX = target.m_20185_();
            state.fallingIceY = target.m_20186_();
            state.fallingIceZ = target.m_20189_();
            state.fallingIceTotal = config.fallingIceWindupTicks.get();
            state.fallingIceRemaining = state.fallingIceTotal;
            state.fallingIcePending = true;
            state.fallingIceVisualSpawned = false;
            // The locked copy is what setCircleTelegraph draws.
            state.lockedX = state.fallingIceX;
            state.lockedY = state.fallingIceY;
            state.lockedZ = state.fallingIceZ;
        }

        if (!state.fallingIceVisualSpawned) {
            spawnFallingIceVisuals(queen, state);
            state.fallingIceVisualSpawned = true;
        }
        // Progress comes from the elapsed windup: with a total of 40 and 10 remaining, 30 of 40
        // ticks have passed.
        setCircleTelegraph(
            queen,
            state,
            AttackTelegraph.windupProgress(
                state.fallingIceTotal - state.fallingIceRemaining,
                state.fallingIceTotal
            ),
            config.fallingIceRadius.get().floatValue()
        );
        if (state.fallingIceRemaining > 0 && --state.fallingIceRemaining > 0) {
            return;
        }

        damageCircle(
            queen,
            state.fallingIceX,
            state.fallingIceY,
            state.fallingIceZ,
            config.fallingIceRadius.get(),
            skillDamage(queen, config.fallingIceDamageMultiplier.get()),
            config.fallingIceHitsNonPlayers.get()
        );
        state.fallingIcePending = false;
        state.fallingIceVisualSpawned = false;
        state.fallingIceCooldown = SnowQueenCombatRules.fallingIceCooldownBeforeWindup(
            config.fallingIceIntervalTicks.get(),
            config.fallingIceWindupTicks.get()
        );
        clearTelegraph(queen);
    }

    /**
     * Starts the drop warning. It clears direct hits left from any earlier drop, stores a
     * zero-progress circle at the given point with the configured radius, publishes it, and
     * optionally plays the warning sound.
     */
    public static void beginOriginalDropTelegraph(
        final SnowQueen queen,
        final double x,
        final double y,
        final double z
    ) {
        if (!customCombatEnabled() || queen.m_9236_().m_5776_()) {
            return;
        }
        final SnowQueenCombatState state = state(queen);
        state.dropDirectHits.clear();
        state.dropTelegraph = new AttackTelegraph(
            AttackTelegraphShape.CIRCLE,
            (float) x,
            (float) y,
            (float) z,
            0.0F,
            1.0F,
            0.0F,
            0.0F,
            BossRefactorTwilightForestConfig.SNOW_QUEEN.dropTelegraphRadius.get().floatValue(),
            0.0F
        );
        access(queen).bossRefactorTF$setSnowQueenDropTelegraph(state.dropTelegraph);
        if (BossRefactorTwilightForestConfig.SNOW_QUEEN.dropWarningSoundEnabled.get()) {
            queen.m_5496_(
                TFSounds.SNOW_QUEEN_ATTACK.get(),
                BossRefactorTwilightForestConfig.SNOW_QUEEN.dropWarningSoundVolume.get().floatValue(),
                1.0F
            );
        }
    }

    /**
     * Sets progress from hover ticks, or to full once dropping, and emits ring particles. Does
     * nothing if no drop telegraph is set.
     */
    public static void updateOriginalDropTelegraph(
        final SnowQueen queen,
        final int hoverTicks,
        final int maximumHoverTicks,
        final boolean dropping
    ) {
        if (!customCombatEnabled() || queen.m_9236_().m_5776_()) {
            return;
        }
        final SnowQueenCombatState state = state(queen);
        if (state.dropTelegraph.shape() == AttackTelegraphShape.NONE) {
            return;
        }
        state.dropTelegraph = state.dropTelegraph.withProgress(
            dropping ? 1.0F : AttackTelegraph.windupProgress(hoverTicks, maximumHoverTicks)
        );
        access(queen).bossRefactorTF$setSnowQueenDropTelegraph(state.dropTelegraph);
        emitDropWarningParticles(queen, state.dropTelegraph);
    }

    /**
     * Landing damage on the telegraph circle, skipping anyone already hit by direct contact during
     * this drop, then clears the telegraph. No damage is dealt if no telegraph was started.
     */
    public static void completeOriginalDrop(final SnowQueen queen) {
        if (!customCombatEnabled() || queen.m_9236_().m_5776_()) {
            return;
        }
        final AttackTelegraph telegraph = state(queen).dropTelegraph;
        if (telegraph.shape() != AttackTelegraphShape.NONE) {
            damageCircle(
                queen,
                telegraph.originX(),
                telegraph.originY(),
                telegraph.originZ(),
                BossRefactorTwilightForestConfig.SNOW_QUEEN.dropTelegraphRadius.get(),
                skillDamage(queen, BossRefactorTwilightForestConfig.SNOW_QUEEN.dropDamageMultiplier.get()),
                BossRefactorTwilightForestConfig.SNOW_QUEEN.dropHitsNonPlayers.get(),
                state(queen).dropDirectHits
            );
        }
        clearOriginalDropTelegraph(queen);
    }

    public static void clearOriginalDropTelegraph(final SnowQueen queen) {
        final SnowQueenCombatState state = state(queen);
        state.dropTelegraph = AttackTelegraph.NONE;
        state.dropDirectHits.clear();
        access(queen).bossRefactorTF$setSnowQueenDropTelegraph(AttackTelegraph.NONE);
    }

    /**
     * Records a direct drop hit so the landing circle skips the target, then applies
     * the squish damage with a transient, configurable drop damage modifier.
     */
    public static boolean attackOriginalDropContact(
        final SnowQueen queen,
        final Entity target
    ) {
        final SnowQueenCombatState state = state(queen);
        // Recorded before the attribute check, so even a contact that deals no damage here is
        // excluded from the landing circle.
        state.dropDirectHits.add(target.m_20148_());
        final AttributeInstance attackDamage = queen.m_21051_(Attributes.f_22281_);
        if (attackDamage == null) {
            return false;
        }
        // Any leftover modifier with this id is removed before adding, so the multiplier never
        // stacks.
        attackDamage.m_22120_(DROP_DAMAGE_MODIFIER_ID);
        final double multiplier = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .dropDamageMultiplier.get();
        // A multiplier of exactly 1.0 adds nothing; 2.0 adds a MULTIPLY_TOTAL of 1.0, doubling
        // attack damage for this hit.
        final boolean scaled = Double.compare(multiplier, 1.0D) != 0;
        if (scaled) {
            attackDamage.m_22118_(new AttributeModifier(
                DROP_DAMAGE_MODIFIER_ID,
                DROP_DAMAGE_MODIFIER_NAME,
                multiplier - 1.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
        try {
            final DamageSource source = TFDamageTypes.getEntityDamageSource(
                queen.m_9236_(),
                TFDamageTypes.SQUISH,
                queen,
                TFEntities.SNOW_QUEEN.get()
            );
            return EntityUtil.properlyApplyCustomDamageSource(queen, target, source);
        }
        finally {
            // The finally block strips the modifier even if applying the damage throws.
            if (scaled) {
                attackDamage.m_22120_(DROP_DAMAGE_MODIFIER_ID);
            }
        }
    }

    /**
     * Places count snowflake particles evenly on the telegraph ring, rotating by 0.12 radians per
     * unit of queen.f_19797_. With count 4 they sit a quarter turn apart. Math.max keeps the
     * division defined.
     */
    private static void emitDropWarningParticles(
        final SnowQueen queen,
        final AttackTelegraph telegraph
    ) {
        if (!(queen.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        final int count = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .dropSnowflakeParticlesPerTick.get();
        final double radius = BossRefactorTwilightForestConfig.SNOW_QUEEN
            .dropTelegraphRadius.get();
        for (int index = 0; index < count; index++) {
            final double angle = Math.PI * 2.0D * index / Math.max(1, count) + queen.f_19797_ * 0.12D;
            level.m_8767_(
                ParticleTypes.f_175821_,
                telegraph.originX() + Math.cos(angle) * radius,
                telegraph.originY() + 0.15D,
                telegraph.originZ() + Math.sin(angle) * radius,
                1,
                0.0D,
                0.02D,
                0.0D,
                0.0D
            );
        }
    }

    /**
     * Visual-only falling ice spread over the strike circle; the damage itself comes from
     * damageCircle. Angles are evenly spaced, and the distance is radius × sqrt(random), so points
     * spread evenly by area instead of bunching at the centre. Initial vertical velocity comes
     * from AlphaYetiCombatRules.fallingIceInitialVelocity, using the spawn height and the windup
     * length.
     */
    private static void spawnFallingIceVisuals(
        final SnowQueen queen,
        final SnowQueenCombatState state
    ) {
        final BossRefactorTwilightForestConfig.SnowQueenConfig config =
            BossRefactorTwilightForestConfig.SNOW_QUEEN;
        final int count = config.fallingIceCount.get();
        final double radius = config.fallingIceRadius.get();
        final double height = config.fallingIceSpawnHeight.get();
        for (int index = 0; index < count; index++) {
            final double angle = Math.PI * 2.0D * index / Math.max(1, count);
            final double distance = radius * Math.sqrt(queen.m_217043_().m_188500_());
            final FallingIce fallingIce = new FallingIce(
                queen.m_9236_(),
                state.fallingIceX + Math.cos(angle) * distance,
                state.fallingIceY + height,
                state.fallingIceZ + Math.sin(angle) * distance,
                Blocks.f_50354_.m_49966_(),
                0
            );
            ((AlphaYetiFallingIceAccess) fallingIce).bossRefactorTF$markVisualOnly();
            fallingIce.m_20334_(
                0.0D,
                AlphaYetiCombatRules.fallingIceInitialVelocity(
                    height,
                    Math.max(1, state.fallingIceTotal)
                ),
                0.0D
            );
            queen.m_9236_().m_7967_(fallingIce);
        }
    }

    /**
     * Inclusive range that accepts its bounds in either order: (5, 3) gives 3 plus a draw below 3,
     * so 3, 4 or 5.
     */
    private static int randomInclusive(
        final SnowQueen queen,
        final int first,
        final int second
    ) {
        final int minimum = Math.min(first, second);
        final int maximum = Math.max(first, second);
        return minimum + queen.m_217043_().m_188503_(maximum - minimum + 1);
    }

    /**
     * Horizontal unit vector from one point to another. If the two share x and z, +z is used.
     */
    private static Vec3 horizontalDirection(final Vec3 from, final Vec3 to) {
        final Vec3 direction = to.m_82546_(from).m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.m_82541_();
    }

    /**
     * Scales the current attack damage attribute, which already includes the second-phase
     * modifier.
     */
    private static float skillDamage(final SnowQueen queen, final double multiplier) {
        return SnowQueenCombatRules.scaledDamage(
            queen.m_21133_(Attributes.f_22281_),
            multiplier
        );
    }

    /**
     * Draws the falling-ice circle at the locked position, not the live target.
     */
    private static void setCircleTelegraph(
        final SnowQueen queen,
        final SnowQueenCombatState state,
        final float progress,
        final float radius
    ) {
        final AttackTelegraph telegraph = new AttackTelegraph(
            AttackTelegraphShape.CIRCLE,
            (float) state.lockedX,
            (float) state.lockedY,
            (float) state.lockedZ,
            0.0F,
            1.0F,
            0.0F,
            0.0F,
            radius,
            progress
        );
        state.currentTelegraph = telegraph;
        access(queen).bossRefactorTF$setSnowQueenTelegraph(telegraph);
    }

    private static void clearTelegraph(final SnowQueen queen) {
        state(queen).currentTelegraph = AttackTelegraph.NONE;
        access(queen).bossRefactorTF$setSnowQueenTelegraph(AttackTelegraph.NONE);
    }

    /**
     * Parry bridge sync; without the access interface or an available bridge nothing happens. The
     * window is updated first. The bridge window is then closed when the current attack isn't
     * parryable, or opened when it is and the bridge reports neither an open window nor a parry. A
     * failed open is logged.
     */
    private static void synchronizeParryWindow(final SnowQueen queen) {
        if (!(queen instanceof TwilightBossParryAccess parryAccess)) {
            return;
        }
        final TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (!bridge.isAvailable()) {
            return;
        }
        updateIceShieldParryWindow(queen, bridge.isParried(queen));
        if (!parryAccess.bossRefactorTF$isCurrentAttackParryable()) {
            closeParryWindow(queen);
            return;
        }
        if (!bridge.isParryable(queen) && !bridge.isParried(queen) && !bridge.openWindow(queen)) {
            BossRefactorTwilightForest.LOGGER.warn(
                "Unable to open the SenDimS parry window for Snow Queen {}",
                queen.m_20148_()
            );
        }
    }

    /**
     * Only asks the bridge to close a window it reports as open, and logs a failed close.
     */
    private static void closeParryWindow(final SnowQueen queen) {
        final TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (bridge.isAvailable() && bridge.isParryable(queen) && !bridge.closeWindow(queen)) {
            BossRefactorTwilightForest.LOGGER.warn(
                "Unable to close the SenDimS parry window for Snow Queen {}",
                queen.m_20148_()
            );
        }
    }

    /**
     * State lives on the queen behind the access interface; the cast in access expects every
     * SnowQueen to implement SnowQueenCombatAccess.
     */
    private static SnowQueenCombatState state(final SnowQueen queen) {
        return access(queen).bossRefactorTF$getSnowQueenCombatState();
    }

    private static SnowQueenCombatAccess access(final SnowQueen queen) {
        return (SnowQueenCombatAccess) queen;
    }
}
