/*
 * Rewrites the amount of each LivingHurtEvent while the Knight Phantom config is enabled. When the
 * hurt entity is a knight that implements KnightPhantomCombatAccess, the amount goes through
 * KnightPhantomCombatRules.incomingDamage. When the source's m_7639_ entity is such a knight, the
 * amount is then multiplied by fallenKnightMultiplier. Both steps act on one running value, so a
 * knight hurting a knight gets both adjustments.
 */
package com.cyvebex.bossrefactortf.boss.knightphantom;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.tags.DamageTypeTags;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.entity.boss.KnightPhantom;

@Mod.EventBusSubscriber(modid = "bossrefactortf", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KnightPhantomCombatEvents {
    private KnightPhantomCombatEvents() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        BossRefactorTwilightForestConfig.KnightPhantomConfig config = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM;
        if (!config.enabled.get()) return;

        float damage = event.getAmount();
        // Knights that do not also implement the access interface are left unchanged here.
        if (event.getEntity() instanceof KnightPhantom knight && knight instanceof KnightPhantomCombatAccess access) {
            // Fire handling applies only when the config switch is on and the source carries the
            // f_268745_ tag.
            boolean isFire = config.fireVulnerabilityEnabled.get() && event.getSource().m_269533_(DamageTypeTags.f_268745_);
            boolean lastKnight = config.lastKnightEnabled.get() && config.lastKnightDamageReductionEnabled.get()
                    && access.bossRefactorTF$isLastKnightPhaseActive();
            damage = KnightPhantomCombatRules.incomingDamage(damage, isFire, config.fireDamageMultiplier.get(),
                    lastKnight, config.lastKnightDamageReduction.get());
        }

        if (event.getSource().m_7639_() instanceof KnightPhantom attacker
                && attacker instanceof KnightPhantomCombatAccess access
                && config.fallenKnightScalingEnabled.get()) {
            // Worked example: 2 fallen knights with a bonus of 0.25 gives 1.5, so 10 damage
            // becomes 15.
            damage *= (float) KnightPhantomCombatRules.fallenKnightMultiplier(
                    access.bossRefactorTF$getFallenKnightCount(), config.damageBonusPerFallenKnight.get());
        }

        // The amount is written back even when neither branch matched, in which case it is
        // unchanged.
        event.setAmount(damage);
    }
}
