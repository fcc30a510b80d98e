/*
 * Keeps a boss's maximum-health modifiers in line with the Leader profile the bridge reports,
 * whenever a parry-capable living entity joins a server level. The join handler chooses immediate
 * or queued synchronization by policy; synchronizeSenDimsTraits then asks the bridge to activate
 * the boss, checks the profile against the policy, and applies or strips the health scale. Each
 * change keeps health at the same fraction of its maximum, except a first scale, which leaves the
 * boss full.
 */
package com.cyvebex.bossrefactortf.boss;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BossRefactorTwilightForest.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwilightBossSenDimsEvents {
    /**
     * Fixed UUID lets later passes find and replace this mod's own modifier, apart from the legacy
     * modifiers matched by name and amount.
     */
    private static final UUID EXTERNAL_LEADER_HEALTH_MODIFIER_ID =
            UUID.fromString("0aa462d1-55a5-43ad-93ae-d2819faac415");
    private static final String EXTERNAL_LEADER_HEALTH_MODIFIER_NAME =
            "bossrefactortf.sendims_external_leader_health";

    private TwilightBossSenDimsEvents() { }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client levels, non-living entities and entities without the parry hooks are left alone.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof LivingEntity boss)
                || !(boss instanceof TwilightBossParryAccess)) {
            return;
        }

        TwilightBossLeaderProfilePolicy policy = TwilightBossParryIntegration.leaderProfilePolicy(boss.m_6095_());
        if (policy == TwilightBossLeaderProfilePolicy.MANAGED_OR_EXTERNAL) {
            // The task captures the boss and runs when the server drains its queue; a boss for
            // which m_213877_ is then true is skipped.
            level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_(), () -> {
                if (!boss.m_213877_()) synchronizeSenDimsTraits(boss);
            }));
            return;
        }

        // External-only leaders are synchronized right away; the others wait for the server task queue.
        synchronizeSenDimsTraits(boss);
    }

    /**
     * Activation comes before the profile query, and the policy check before any modifier is
     * added, so a rejected profile never gains this mod's scale.
     */
    static void synchronizeSenDimsTraits(LivingEntity boss) {
        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        // With no usable bridge, this mod's modifier and every legacy-matching one are stripped,
        // with health kept by ratio.
        if (!bridge.isAvailable()) {
            removeExternalHealthScale(boss);
            return;
        }

        // A failed activation is only logged; the modifiers stay exactly as they were.
        if (!bridge.ensureActive(boss)) {
            BossRefactorTwilightForest.LOGGER.error(
                    "SenDimS did not activate Leader mechanics for parryable entity {}", boss.m_20148_());
            return;
        }

        TwilightBossLeaderProfile profile = bridge.leaderProfile(boss);
        TwilightBossLeaderProfilePolicy policy = TwilightBossParryIntegration.leaderProfilePolicy(boss.m_6095_());
        // On a rejected profile only this mod's own modifier is removed; legacy-matching ones
        // stay. Example: an EXTERNAL_ONLY type reported as MANAGED lands here.
        if (!policy.accepts(profile)) {
            removeProjectExternalHealthScale(boss);
            BossRefactorTwilightForest.LOGGER.error(
                    "Parryable entity {} is using SenDimS Leader profile {}, which {} does not allow",
                    boss.m_20148_(), profile, policy);
            return;
        }

        // A non-EXTERNAL profile here can only be MANAGED under MANAGED_OR_EXTERNAL, which gets no
        // scale from this mod.
        if (profile == TwilightBossLeaderProfile.EXTERNAL) {
            applyExternalHealthScale(boss);
        } else {
            removeProjectExternalHealthScale(boss);
        }
    }

    private static void applyExternalHealthScale(LivingEntity boss) {
        AttributeInstance maximumHealth = boss.m_21051_(Attributes.f_22276_);
        if (maximumHealth == null) return;

        AttributeModifier externalScale =
                maximumHealth.m_22111_(EXTERNAL_LEADER_HEALTH_MODIFIER_ID);
        List<AttributeModifier> legacyScales = maximumHealth.m_22122_().stream()
                .filter(TwilightBossSenDimsEvents::isLegacySenDimsHealthScale)
                .toList();

        // Exactly one scale already present, own or legacy-matching, counts as done and is kept;
        // none, or two or more, falls through to a rebuild.
        boolean alreadyFinal = externalScale != null && legacyScales.isEmpty()
                || externalScale == null && legacyScales.size() == 1;
        if (alreadyFinal) return;

        // Only a freshly parryable boss must begin at full health; correction preserves its ratio.
        boolean firstScale = externalScale == null && legacyScales.isEmpty();
        // Read before removal so the ratio carries over. Example: base 100 with the own and one
        // legacy modifier gives 100 × 6 × 6 = 3600; health 1800 is half, so after rebuilding to
        // 600 health becomes 300.
        float previousMaximumHealth = boss.m_21233_();
        float previousHealth = boss.m_21223_();

        if (externalScale != null) {
            maximumHealth.m_22120_(EXTERNAL_LEADER_HEALTH_MODIFIER_ID);
        }
        for (AttributeModifier legacyScale : legacyScales) {
            maximumHealth.m_22120_(legacyScale.m_22209_());
        }

        // Amount 5.0 with MULTIPLY_TOTAL multiplies the total by 1 + 5, the sixfold value from
        // TwilightBossSenDimsRules.
        maximumHealth.m_22125_(new AttributeModifier(
                EXTERNAL_LEADER_HEALTH_MODIFIER_ID,
                EXTERNAL_LEADER_HEALTH_MODIFIER_NAME,
                TwilightBossSenDimsRules.MAXIMUM_HEALTH_MODIFIER_AMOUNT,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        // A first scale, or a previous maximum of zero or below, sets health to the new m_21233_
        // value: base 100 becomes 600 with health 600.
        boss.m_21153_(!firstScale && previousMaximumHealth > 0.0F
                ? TwilightBossSenDimsRules.healthAfterScaleRemoval(
                        previousHealth, previousMaximumHealth, boss.m_21233_())
                : boss.m_21233_());
    }

    /**
     * Matches on the modifier's m_22214_ and m_22218_ values and a MULTIPLY_TOTAL operation; its
     * UUID plays no part.
     */
    private static boolean isLegacySenDimsHealthScale(AttributeModifier modifier) {
        return TwilightBossSenDimsRules.isSenDimsHealthModifier(
                modifier.m_22214_(), modifier.m_22218_(),
                modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Strips this mod's modifier and every legacy-matching one, keeping the health ratio; nothing
     * changes when neither is present.
     */
    private static void removeExternalHealthScale(LivingEntity boss) {
        AttributeInstance maximumHealth = boss.m_21051_(Attributes.f_22276_);
        if (maximumHealth == null) return;

        boolean hasExternalScale =
                maximumHealth.m_22111_(EXTERNAL_LEADER_HEALTH_MODIFIER_ID) != null;
        List<UUID> legacyScaleIds = maximumHealth.m_22122_().stream()
                .filter(TwilightBossSenDimsEvents::isLegacySenDimsHealthScale)
                .map(AttributeModifier::m_22209_)
                .toList();
        if (!hasExternalScale && legacyScaleIds.isEmpty()) return;

        // Example: scaled 600 with health 150 is a quarter, so after removal to 100 health becomes
        // 25.
        float scaledMaximumHealth = boss.m_21233_();
        float currentHealth = boss.m_21223_();
        if (hasExternalScale) {
            maximumHealth.m_22120_(EXTERNAL_LEADER_HEALTH_MODIFIER_ID);
        }
        for (UUID modifierId : legacyScaleIds) {
            maximumHealth.m_22120_(modifierId);
        }
        boss.m_21153_(TwilightBossSenDimsRules.healthAfterScaleRemoval(
                currentHealth, scaledMaximumHealth, boss.m_21233_()));
    }

    /**
     * Removes only the modifier with this mod's UUID, leaving legacy-matching ones, and rescales
     * health by ratio.
     */
    private static void removeProjectExternalHealthScale(LivingEntity boss) {
        AttributeInstance maximumHealth = boss.m_21051_(Attributes.f_22276_);
        if (maximumHealth == null) return;
        AttributeModifier modifier = maximumHealth.m_22111_(EXTERNAL_LEADER_HEALTH_MODIFIER_ID);
        if (modifier == null) return;

        float scaledMaximumHealth = boss.m_21233_();
        float currentHealth = boss.m_21223_();
        maximumHealth.m_22120_(EXTERNAL_LEADER_HEALTH_MODIFIER_ID);
        boss.m_21153_(TwilightBossSenDimsRules.healthAfterScaleRemoval(
                currentHealth, scaledMaximumHealth, boss.m_21233_()));
    }
}
