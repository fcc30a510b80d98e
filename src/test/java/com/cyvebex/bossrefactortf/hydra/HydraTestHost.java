package com.cyvebex.bossrefactortf.hydra;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHeadContainer;

/**
 * Starts the stand-in host for a Hydra test with the test class's config (written before the
 * mod loads, once per JVM), gives the player enough health to live through the fight and full
 * knockback resistance to stand its ground, and keeps every hurt with its source.
 */
final class HydraTestHost {
    record Hurt(long tick, LivingEntity entity, String type, Entity direct, float amount) { }

    static final List<Hurt> HURTS = new ArrayList<>();

    /** Only the custom melee on: it attacks as soon as it can, the fireball and Fire Lord far off. */
    static final String MELEE_ONLY = """
            [hydra]
            ordinary_attack_interval_ticks = 0
            [hydra.evil_fireball]
            cooldown_ticks = 12000
            [hydra.fire_lord]
            initial_delay_ticks = 12000
            """;

    static {
        MinecraftForge.EVENT_BUS.addListener((LivingHurtEvent event) -> HURTS.add(new Hurt(HostLog.tick, event.getEntity(),
                event.getSource().toString(), event.getSource().m_7640_(), event.getAmount())));
    }

    private HydraTestHost() {
    }

    static Host start(Path gameDir, String config) throws Exception {
        return start(gameDir, config, options -> { });
    }

    static Host start(Path gameDir, String config, Consumer<Host.Options> setup) throws Exception {
        Path file = gameDir.resolve("config/bossrefactortf-common.toml");
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        Host.Options options = new Host.Options();
        options.gameDir = gameDir;
        setup.accept(options);
        Host host = Host.start(options);
        HostLog.clear();
        HURTS.clear();
        host.player.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        host.player.m_21153_(1000.0F);
        host.player.m_21051_(Attributes.f_22278_).m_22100_(1.0D);
        return host;
    }

    static Hydra hydra(Host host) {
        return (Hydra) host.boss;
    }

    static HydraCombatAccess access(Host host) {
        return (HydraCombatAccess) host.boss;
    }

    static List<AttackTelegraph> telegraphs(Host host) {
        return ((AttackTelegraphAccess) host.boss).bossRefactorTF$getAttackTelegraphs();
    }

    static long activeHeads(Host host) {
        return Arrays.stream(hydra(host).hc).filter(HydraHeadContainer::isActive).count();
    }

    static boolean windingUpMelee(Host host) {
        return access(host).bossRefactorTF$getVisibleHydraSkill().isCustomMelee() && !access(host).bossRefactorTF$isVisibleHydraRecovering();
    }

    static CompoundTag combatState(Host host) {
        return access(host).bossRefactorTF$getHydraCombatState().save();
    }

    /** Ticks until the condition holds and returns the tick it held on. */
    static long tickUntil(Host host, int maxTicks, BooleanSupplier condition) {
        for (int i = 0; i < maxTicks; i++) {
            host.tick();
            if (condition.getAsBoolean()) return HostLog.tick;
        }
        return fail("condition not met within " + maxTicks + " ticks");
    }

    static List<Hurt> hurts(Entity entity, long tick) {
        return HURTS.stream().filter(hurt -> hurt.entity() == entity && hurt.tick() == tick).toList();
    }

    /** True when the entity took exactly these amounts of these types at that tick, from that direct entity. */
    static boolean hurtBy(Entity entity, long tick, Entity direct, String type, float amount) {
        return hurts(entity, tick).stream().anyMatch(hurt -> hurt.type().equals(type) && hurt.direct() == direct
                && Math.abs(hurt.amount() - amount) < 1.0E-3F);
    }
}
