/*
 * Runs the Hydra with the rework on while its custom attacks are pushed out of reach, and ticks
 * until the player has taken a head hit worth 2 and a mortar hit worth 4. Each of those hits must
 * arrive as two hurts in the same tick from the same direct entity: one hydra physical, one evil
 * fire. It then checks that no hurt used the vanilla fireball type. Last, it checks that the
 * English lang file holds both death messages for each mod damage type.
 */
package com.cyvebex.bossrefactortf.hydra;

import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.HURTS;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.hydra.HydraDamageTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import standin.host.Host;
import twilightforest.entity.boss.HydraHead;
import twilightforest.entity.boss.HydraMortar;

/** Job 6 with the rework on but its own attacks far off, so the heads breathe fire and lob mortars. */
class HydraMixedFireJobTest {
    /**
     * The ordinary attack interval, the evil fireball cooldown and the Fire Lord start delay are
     * all 12000 ticks, far past the 4000-tick loop, so none of them comes due while the test runs.
     */
    private static final String CONFIG = """
            [hydra]
            ordinary_attack_interval_ticks = 12000
            [hydra.evil_fireball]
            cooldown_ticks = 12000
            [hydra.fire_lord]
            initial_delay_ticks = 12000
            """;

    @TempDir
    static Path gameDir;

    /** A hit of this total from this kind of entity, split 30 % physical and 70 % evil fire in the same tick. */
    private static boolean splitHit(Host host, Class<? extends Entity> direct, float total) {
        // The direct entity found on the physical hurt is passed on to hurtBy, so both halves must
        // come from one entity instance in one tick. For a total of 2.0 that means 0.6 physical
        // and 1.4 evil fire, and for 4.0 it means 1.2 and 2.8. The tolerance absorbs float
        // rounding in the products.
        return HURTS.stream().anyMatch(physical -> physical.entity() == host.player && direct.isInstance(physical.direct())
                && physical.type().equals("bossrefactortf:hydra_physical") && Math.abs(physical.amount() - total * 0.3F) < 1.0E-4F
                && HydraTestHost.hurtBy(host.player, physical.tick(), physical.direct(), "bossrefactortf:hydra_evil_fire", total * 0.7F));
    }

    @Test
    void fireBreathAndMortarHitsSplitIntoPhysicalAndEvilFire() throws Exception {
        Host host = HydraTestHost.start(gameDir, CONFIG);
        // Stops as soon as both splits have been seen, or after 4000 ticks, and the assertions
        // below then print the whole hurt list.
        for (int i = 0; i < 4000 && !(splitHit(host, HydraHead.class, 2.0F) && splitHit(host, HydraMortar.class, 4.0F)); i++) {
            host.tick();
        }

        assertTrue(splitHit(host, HydraHead.class, 2.0F), HURTS.toString());
        assertTrue(splitHit(host, HydraMortar.class, 4.0F), HURTS.toString());
        assertTrue(HURTS.stream().noneMatch(hurt -> hurt.type().equals("minecraft:fireball")));
        // Both damage types come from the mod's data, each with its death messages.
        String lang = new String(getClass().getResourceAsStream("/assets/bossrefactortf/lang/en_us.json").readAllBytes(), StandardCharsets.UTF_8);
        for (ResourceKey<DamageType> key : List.of(HydraDamageTypes.PHYSICAL, HydraDamageTypes.EVIL_FIRE)) {
            // The lang keys are built from the message id stored on the registered damage type. It
            // is read from the level's damage-type registry, not taken from the key's path.
            String message = host.level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key).m_203334_().f_268677_();
            assertTrue(lang.contains("\"death.attack." + message + "\"") && lang.contains("\"death.attack." + message + ".player\""), message);
        }
    }
}
