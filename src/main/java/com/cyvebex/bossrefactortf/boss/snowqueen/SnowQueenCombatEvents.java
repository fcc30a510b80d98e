/*
 * Forge event handlers on the FORGE bus that apply the Snow Queen rework's damage rules. On a hurt
 * event, with the rework enabled, a summon's hit on its own queen or on a fellow summon is
 * cancelled; other damage is scaled by the living-link rules. Deaths of a queen or of an owned ice
 * core are passed to SnowQueenCombat for cleanup. Explosions from rain-role unstable cores drop
 * the owner queen and her other summons from the affected entities. Ownership is compared by the
 * owner UUID each summon carries.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import java.util.Objects;
import java.util.UUID;

import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.monster.BaseIceMob;
import twilightforest.entity.monster.StableIceCore;
import twilightforest.entity.monster.UnstableIceCore;

@Mod.EventBusSubscriber(modid = "bossrefactortf", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SnowQueenCombatEvents {
    private SnowQueenCombatEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        BossRefactorTwilightForestConfig.SnowQueenConfig config = BossRefactorTwilightForestConfig.SNOW_QUEEN;
        if (!config.enabled.get()) {
            return;
        }
        // A same-owner hit is cancelled before any scaling, so friendly fire never reaches the
        // multipliers below.
        if (event.getSource().m_7639_() instanceof SnowQueenSummonAccess summon &&
                isSameOwnerTarget(summon, event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        float amount = event.getAmount();
        // With a reduction of 0.25, 10 damage becomes 7.5; the summon bonus below multiplies that
        // result again when it also applies.
        if (event.getEntity() instanceof SnowQueen queen && SnowQueenCombat.hasLivingLink(queen)) {
            amount *= (float) (1.0 - config.linkQueenDamageReduction.get());
        }
        if (event.getSource().m_7639_() instanceof SnowQueenSummonAccess summon && summon.bossRefactorTF$isSnowQueenLinked()) {
            amount *= (float) (1.0 + config.linkSummonDamageBonus.get());
        }
        event.setAmount(amount);
    }

    /**
     * LOWEST priority makes this run after other handlers. No enabled check is made, so cleanup
     * also happens with the rework turned off.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof SnowQueen queen) {
            SnowQueenCombat.cleanupAfterOwnerDeath(queen);
            return;
        }
        // Only stable or unstable ice cores that carry an owner UUID count as queen summons; other
        // BaseIceMob deaths and unowned cores are ignored.
        if ((event.getEntity() instanceof StableIceCore || event.getEntity() instanceof UnstableIceCore) &&
                event.getEntity() instanceof BaseIceMob summon &&
                event.getEntity() instanceof SnowQueenSummonAccess access &&
                access.bossRefactorTF$getSnowQueenOwnerUuid() != null) {
            SnowQueenCombat.onSummonDeath(summon);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!BossRefactorTwilightForestConfig.SNOW_QUEEN.enabled.get() ||
                !(event.getExplosion().getExploder() instanceof UnstableIceCore core) ||
                !(core instanceof SnowQueenSummonAccess summon) ||
                summon.bossRefactorTF$getSnowQueenSummonRole() != SnowQueenSummonAccess.ROLE_RAIN) {
            return;
        }
        UUID ownerUuid = summon.bossRefactorTF$getSnowQueenOwnerUuid();
        if (ownerUuid == null) {
            return;
        }
        // Summoned cores never damage their own queen or her other summons
        event.getAffectedEntities().removeIf(entity ->
                (entity instanceof SnowQueen queen && ownerUuid.equals(queen.m_20148_())) ||
                        (entity instanceof SnowQueenSummonAccess other &&
                                ownerUuid.equals(other.bossRefactorTF$getSnowQueenOwnerUuid())));
    }

    /**
     * Returns false for a summon with no owner, so unowned summons deal damage normally;
     * Objects.equals compares the UUIDs by value.
     */
    private static boolean isSameOwnerTarget(SnowQueenSummonAccess summon, Object target) {
        if (summon.bossRefactorTF$getSnowQueenOwnerUuid() == null) {
            return false;
        }
        if (target instanceof SnowQueen queen) {
            return Objects.equals(summon.bossRefactorTF$getSnowQueenOwnerUuid(), queen.m_20148_());
        }
        return target instanceof SnowQueenSummonAccess other &&
                Objects.equals(summon.bossRefactorTF$getSnowQueenOwnerUuid(), other.bossRefactorTF$getSnowQueenOwnerUuid());
    }
}
