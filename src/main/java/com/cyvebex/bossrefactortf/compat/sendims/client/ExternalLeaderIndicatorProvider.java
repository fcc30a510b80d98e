/*
 * Supplies the client leader indicator API with a warning level per entity: none unless the
 * current attack is parryable, then the telegraph's progress if its parry indicator is visible,
 * otherwise 1.0.
 */
package com.cyvebex.bossrefactortf.compat.sendims.client;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.ParryIndicatorStyle;
import com.cyvebex.slashblade_sendims.api.leader.client.ClientLeaderIndicatorApi;

import java.util.OptionalDouble;

import net.minecraft.world.entity.LivingEntity;

public final class ExternalLeaderIndicatorProvider {
    private ExternalLeaderIndicatorProvider() {
    }

    public static void register() {
        // A method reference is passed, so progress is worked out afresh for each entity whenever
        // the API asks.
        ClientLeaderIndicatorApi.registerExternalWarningProvider(
                ExternalLeaderIndicatorProvider::warningProgress);
    }

    private static OptionalDouble warningProgress(LivingEntity entity) {
        // Empty means no warning for non-boss entities and for attacks that cannot be parried.
        if (!(entity instanceof TwilightBossParryAccess access)
                || !access.bossRefactorTF$isCurrentAttackParryable()) {
            return OptionalDouble.empty();
        }
        if (entity instanceof AttackTelegraphAccess telegraphAccess) {
            AttackTelegraph telegraph = telegraphAccess.bossRefactorTF$getAttackTelegraph();
            if (ParryIndicatorStyle.isVisible(true, telegraph)) {
                return OptionalDouble.of(telegraph.progress());
            }
        }
        // Parryable attack without a telegraph, or with its indicator hidden, reports a full
        // warning.
        return OptionalDouble.of(1.0D);
    }
}
