/*
 * Holds the static parry-integration state: which boss types must use the External Leader profile,
 * which may use Managed or External, and the bridge in use. Types are declared during setup;
 * install wraps a new bridge and registers every already-declared external type with it; disable
 * swaps back to a no-op bridge for the rest of the run. Callers fetch the bridge through bridge(),
 * so a bridge that fails with a LinkageError is replaced without callers seeing more than neutral
 * results.
 */
package com.cyvebex.bossrefactortf.boss;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class TwilightBossParryIntegration {
    /**
     * Fallback used before install and after disable: reports itself unavailable, refuses every
     * operation and gives profile NONE.
     */
    private static final TwilightBossParryBridge NOOP = new TwilightBossParryBridge() {
        @Override public boolean isAvailable() { return false; }
        @Override
        public boolean registerLeaderType(EntityType<? extends LivingEntity> entityType) {
            return false;
        }
        @Override public boolean ensureActive(LivingEntity boss) { return false; }
        @Override public TwilightBossLeaderProfile leaderProfile(LivingEntity boss) {
            return TwilightBossLeaderProfile.NONE;
        }
        @Override public boolean isParryable(LivingEntity boss) { return false; }
        @Override public boolean isParried(LivingEntity boss) { return false; }
        @Override public boolean openWindow(LivingEntity boss) { return false; }
        @Override public boolean closeWindow(LivingEntity boss) { return false; }
    };

    /**
     * Insertion-ordered, so install registers types in declaration order; the declare methods keep
     * the two sets disjoint.
     */
    private static final Set<EntityType<? extends LivingEntity>> EXTERNAL_LEADERS =
            new LinkedHashSet<>();
    private static final Set<EntityType<? extends LivingEntity>> MANAGED_OR_EXTERNAL_LEADERS =
            new LinkedHashSet<>();
    /**
     * Starts as NOOP; replaced by install and reset by disable, which can happen from inside a
     * GuardedBridge call.
     */
    private static TwilightBossParryBridge bridge = NOOP;
    /**
     * Once true it stays true: install returns at once and disable stops logging.
     */
    private static boolean disabled;

    private TwilightBossParryIntegration() { }

    public static TwilightBossParryBridge bridge() {
        return bridge;
    }

    /**
     * Read-only views over the live sets, so later declarations show through them.
     */
    public static Set<EntityType<? extends LivingEntity>> externalLeaderTypes() {
        return Collections.unmodifiableSet(EXTERNAL_LEADERS);
    }

    public static Set<EntityType<? extends LivingEntity>> managedOrExternalLeaderTypes() {
        return Collections.unmodifiableSet(MANAGED_OR_EXTERNAL_LEADERS);
    }

    /**
     * Any type not declared managed-or-external, including undeclared ones, falls under
     * EXTERNAL_ONLY.
     */
    public static TwilightBossLeaderProfilePolicy leaderProfilePolicy(EntityType<?> entityType) {
        return MANAGED_OR_EXTERNAL_LEADERS.contains(entityType)
                ? TwilightBossLeaderProfilePolicy.MANAGED_OR_EXTERNAL
                : TwilightBossLeaderProfilePolicy.EXTERNAL_ONLY;
    }

    public static boolean declareExternalLeaderType(EntityType<? extends LivingEntity> entityType) {
        EntityType<? extends LivingEntity> checked = Objects.requireNonNull(entityType, "entityType");
        if (MANAGED_OR_EXTERNAL_LEADERS.contains(checked)) {
            throw new IllegalStateException("Leader type already uses the managed-or-external policy: "
                    + EntityType.m_20613_(checked));
        }
        // A duplicate declaration returns false without reaching the bridge again.
        if (!EXTERNAL_LEADERS.add(checked)) {
            return false;
        }
        // Without an available bridge the type is only recorded and true is returned; otherwise
        // the bridge's registration result is returned, and a refused type still stays in the set.
        return !bridge.isAvailable() || bridge.registerLeaderType(checked);
    }

    public static boolean declareManagedOrExternalLeaderType(
            EntityType<? extends LivingEntity> entityType) {
        EntityType<? extends LivingEntity> checked = Objects.requireNonNull(entityType, "entityType");
        if (EXTERNAL_LEADERS.contains(checked)) {
            throw new IllegalStateException("Leader type already requires the External profile: "
                    + EntityType.m_20613_(checked));
        }
        // Only recorded: install never passes managed-or-external types to registerLeaderType, and
        // a repeat returns false.
        return MANAGED_OR_EXTERNAL_LEADERS.add(checked);
    }

    public static void install(TwilightBossParryBridge newBridge) {
        // After disable, no bridge can be installed again.
        if (disabled) return;
        // Wrapping before the loop means a LinkageError during registration already disables
        // through GuardedBridge.
        bridge = new GuardedBridge(Objects.requireNonNull(newBridge, "newBridge"));
        for (EntityType<? extends LivingEntity> entityType : EXTERNAL_LEADERS) {
            // If a registration throws, disable has already swapped bridge to NOOP, so the
            // remaining types return false; the disabled check keeps those from being logged as
            // profile conflicts.
            if (!bridge.registerLeaderType(entityType) && !disabled) {
                BossRefactorTwilightForest.LOGGER.warn(
                        "SenDimS already uses another Leader profile for {}; its parry integration stays off",
                        EntityType.m_20613_(entityType));
            }
        }
    }

    public static void disable(String reason, Throwable cause) {
        // bridge is reset on every call, but the flag is set and the warning with its cause is
        // logged only once.
        bridge = NOOP;
        if (disabled) return;
        disabled = true;
        BossRefactorTwilightForest.LOGGER.warn("SenDimS boss integration disabled: {}", reason, cause);
    }

    /**
     * Decorator that turns a LinkageError from the delegate into a permanent disable plus a
     * neutral answer, false or NONE; other exceptions pass through unchanged.
     */
    private static final class GuardedBridge implements TwilightBossParryBridge {
        private static final String INCOMPATIBLE_API =
                "incompatible SenDimS Leader API";

        private final TwilightBossParryBridge delegate;

        private GuardedBridge(TwilightBossParryBridge delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isAvailable() {
            try {
                return delegate.isAvailable();
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return false;
            }
        }

        @Override
        public boolean registerLeaderType(EntityType<? extends LivingEntity> entityType) {
            try {
                return delegate.registerLeaderType(entityType);
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return false;
            }
        }

        @Override
        public boolean ensureActive(LivingEntity boss) {
            try {
                return delegate.ensureActive(boss);
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return false;
            }
        }

        @Override
        public TwilightBossLeaderProfile leaderProfile(LivingEntity boss) {
            try {
                return delegate.leaderProfile(boss);
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return TwilightBossLeaderProfile.NONE;
            }
        }

        @Override
        public boolean isParryable(LivingEntity boss) {
            try {
                return delegate.isParryable(boss);
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return false;
            }
        }

        @Override
        public boolean isParried(LivingEntity boss) {
            try {
                return delegate.isParried(boss);
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return false;
            }
        }

        @Override
        public boolean openWindow(LivingEntity boss) {
            try {
                return delegate.openWindow(boss);
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return false;
            }
        }

        @Override
        public boolean closeWindow(LivingEntity boss) {
            try {
                return delegate.closeWindow(boss);
            } catch (LinkageError error) {
                disable(INCOMPATIBLE_API, error);
                return false;
            }
        }
    }
}
