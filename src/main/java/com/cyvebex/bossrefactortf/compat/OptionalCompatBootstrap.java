/*
 * Starts the SenDimS parry compatibility only when ModList reports that mod as loaded, loading the
 * bridge class by name so nothing from it is resolved earlier. An exception thrown inside its
 * initialize is unwrapped to its cause. Lookup, linkage or other runtime errors instead disable
 * the integration as an incompatible install.
 */
package com.cyvebex.bossrefactortf.compat;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;

import java.lang.reflect.InvocationTargetException;

import net.minecraftforge.fml.ModList;

public final class OptionalCompatBootstrap {
	private static final String SENDIMS_MOD_ID = "slashblade_sendims";
	private static final String SENDIMS_BOOTSTRAP =
			"com.cyvebex.bossrefactortf.compat.sendims.TwilightForestSenDimsCompat";

	private OptionalCompatBootstrap() {
	}

	public static void initialize() {
		if (!ModList.get().isLoaded(SENDIMS_MOD_ID)) {
			BossRefactorTwilightForest.LOGGER.info(
					"SlashBlade SenDimS is not installed; boss parry integration is disabled");
			return;
		}

		try {
			Class<?> bootstrap = Class.forName(SENDIMS_BOOTSTRAP);
			bootstrap.getMethod("initialize").invoke(null);
		} catch (InvocationTargetException error) {
			TwilightBossParryIntegration.disable(
					"SenDimS compatibility failed during initialization",
					error.getCause());
		} catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
			TwilightBossParryIntegration.disable(
					"the installed SenDimS is not compatible",
					error);
		}
	}
}
