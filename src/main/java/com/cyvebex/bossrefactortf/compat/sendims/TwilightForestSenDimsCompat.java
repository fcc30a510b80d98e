/*
 * Connects the boss parry hooks to the SenDimS Leader API. initialize registers one instance on
 * the Forge event bus, installs it as the parry bridge and, on the client, registers an indicator
 * provider by name. The bridge methods route through ensureActive, which registers a boss as an
 * EXTERNAL leader on first use if its type is in either list kept by TwilightBossParryIntegration.
 * The two event handlers ask the boss, through TwilightBossParryAccess, whether the current attack
 * is parryable and how long feedback lasts, then pass each accepted parry back to it. A
 * LinkageError in either handler disables the integration.
 */
package com.cyvebex.bossrefactortf.compat.sendims;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossLeaderProfile;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;
import com.cyvebex.slashblade_sendims.api.leader.LeaderParryDecision;
import com.cyvebex.slashblade_sendims.api.leader.LeaderProfile;
import com.cyvebex.slashblade_sendims.api.leader.event.LeaderParriedEvent;
import com.cyvebex.slashblade_sendims.api.leader.event.LeaderParryAttemptEvent;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Bridges the boss parry integration to SenDimS. It is loaded reflectively only
 * after ModList reports that the SenDimS mod is present.
 */
public final class TwilightForestSenDimsCompat implements TwilightBossParryBridge {
	private static final String CLIENT_INDICATOR_PROVIDER =
			"com.cyvebex.bossrefactortf.compat.sendims.client.ExternalLeaderIndicatorProvider";
	/**
	 * Stun length used in place of the feedback duration when the boss suppresses the external
	 * stun.
	 */
	private static final int SUPPRESSED_STUN_TICKS = 1;
	/**
	 * Bounds for the parried and stun ticks; a non-parryable attempt's 0 is also raised to 30,
	 * though its decision stays NONE.
	 */
	private static final int MINIMUM_PARRIED_TICKS = 30;
	private static final int MAXIMUM_PARRIED_TICKS = 100;

	private TwilightForestSenDimsCompat() {
	}

	/**
	 * Each call creates and registers a fresh instance, so repeated calls would leave several
	 * handlers on the event bus.
	 */
	public static void initialize() {
		TwilightForestSenDimsCompat compat = new TwilightForestSenDimsCompat();
		MinecraftForge.EVENT_BUS.register(compat);
		TwilightBossParryIntegration.install(compat);
		// The provider is loaded by name only on the client, so a dedicated server never resolves
		// it; a load failure is only logged and leaves the bridge active.
		if (FMLEnvironment.dist == Dist.CLIENT) {
			registerClientIndicatorProvider();
		}
		BossRefactorTwilightForest.LOGGER.info(
				"Enabled SlashBlade SenDimS compatibility with {} external boss adapters",
				TwilightBossParryIntegration.externalLeaderTypes().size());
	}

	private static void registerClientIndicatorProvider() {
		try {
			Class<?> provider = Class.forName(CLIENT_INDICATOR_PROVIDER);
			provider.getMethod("register").invoke(null);
		} catch (ReflectiveOperationException | LinkageError error) {
			BossRefactorTwilightForest.LOGGER.warn(
					"Unable to register the SenDimS external Leader indicator provider",
					error);
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean registerLeaderType(EntityType<? extends LivingEntity> entityType) {
		// A false result from LeaderApi is logged as a conflicting profile for that type and
		// returned unchanged to the caller.
		boolean registered = LeaderApi.registerLeaderType(entityType, LeaderProfile.EXTERNAL);
		if (!registered) {
			BossRefactorTwilightForest.LOGGER.error(
					"A conflicting Leader profile is already registered for {}",
					EntityType.m_20613_(entityType));
		}
		return registered;
	}

	@Override
	public boolean ensureActive(LivingEntity boss) {
		// A boss that already has a profile, MANAGED or EXTERNAL, counts as active without being
		// registered again.
		if (leaderProfile(boss) != TwilightBossLeaderProfile.NONE) {
			return true;
		}

		// Types in neither list are never registered, so the parry queries below return false for
		// them.
		boolean strictExternal = TwilightBossParryIntegration.externalLeaderTypes().contains(boss.m_6095_());
		boolean managedOrExternal = TwilightBossParryIntegration.managedOrExternalLeaderTypes().contains(boss.m_6095_());
		if (!strictExternal && !managedOrExternal) {
			return false;
		}

		// Registration can report failure while the boss still ends up with a profile; only a
		// failure that leaves no profile is logged, and the result re-reads the profile.
		boolean registered = LeaderApi.registerLeader(boss, LeaderProfile.EXTERNAL);
		if (!registered && leaderProfile(boss) == TwilightBossLeaderProfile.NONE) {
			BossRefactorTwilightForest.LOGGER.error(
					"Unable to activate SenDimS Leader mechanics for {}", boss.m_20148_());
			return false;
		}
		return leaderProfile(boss) != TwilightBossLeaderProfile.NONE;
	}

	@Override
	public TwilightBossLeaderProfile leaderProfile(LivingEntity boss) {
		// A boss with no snapshot maps to NONE.
		return LeaderApi.getSnapshot(boss).map(snapshot -> switch (snapshot.profile()) {
			case MANAGED -> TwilightBossLeaderProfile.MANAGED;
			case EXTERNAL -> TwilightBossLeaderProfile.EXTERNAL;
		}).orElse(TwilightBossLeaderProfile.NONE);
	}

	@Override
	public boolean isParryable(LivingEntity boss) {
		// These four calls first go through ensureActive, so a query can register the boss as a
		// side effect; for an unlisted type they return false without reaching LeaderApi.
		return ensureActive(boss) && LeaderApi.isParryable(boss);
	}

	@Override
	public boolean isParried(LivingEntity boss) {
		return ensureActive(boss) && LeaderApi.isParried(boss);
	}

	@Override
	public boolean openWindow(LivingEntity boss) {
		return ensureActive(boss) && LeaderApi.openParryWindow(boss);
	}

	@Override
	public boolean closeWindow(LivingEntity boss) {
		return ensureActive(boss) && LeaderApi.closeParryWindow(boss);
	}

	// Runs last so the owning boss decides the final parry outcome.
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onParryAttempt(LeaderParryAttemptEvent event) {
		// Checks the currently installed bridge rather than this instance, whose isAvailable
		// always returns true.
		if (!TwilightBossParryIntegration.bridge().isAvailable()
				|| !(event.getTarget() instanceof TwilightBossParryAccess access)) {
			return;
		}

		try {
			// An attack that is not parryable yields 0 here and the decision NONE, so it is not
			// parried. Otherwise a value of 10 is clamped to 30 and a value of 150 to 100.
			boolean parryable = access.bossRefactorTF$isCurrentAttackParryable(event.getActor());
			int feedbackTicks = parryable
					? access.bossRefactorTF$getParryFeedbackTicks()
					: 0;
			// Clamp the feedback duration to the supported parried range.
			feedbackTicks = Math.min(MAXIMUM_PARRIED_TICKS,
					Math.max(MINIMUM_PARRIED_TICKS, feedbackTicks));
			event.setDecision(parryable ? LeaderParryDecision.PARRY : LeaderParryDecision.NONE);
			event.setParriedTicks(feedbackTicks);
			// Example: feedback 50 with suppression gives 50 parried ticks and 1 stun tick;
			// without suppression the stun is also 50.
			event.setStunTicks(access.bossRefactorTF$suppressesExternalParryStun()
					? SUPPRESSED_STUN_TICKS : feedbackTicks);
		} catch (LinkageError error) {
			TwilightBossParryIntegration.disable("incompatible SenDimS parry attempt event", error);
		}
	}

	@SubscribeEvent
	public void onParried(LeaderParriedEvent event) {
		if (!TwilightBossParryIntegration.bridge().isAvailable()) {
			return;
		}

		try {
			// Only targets implementing TwilightBossParryAccess receive the parry, with the actor
			// and the event's source id.
			if (event.getTarget() instanceof TwilightBossParryAccess access) {
				access.bossRefactorTF$acceptParry(event.getActor(), event.getSourceId());
			}
		} catch (LinkageError error) {
			TwilightBossParryIntegration.disable("incompatible SenDimS parried event", error);
		}
	}
}
