/*
 * Tests the Hydra's evil fireball with the ordinary attacks and Fire Lord set to 12000 ticks and
 * the fireball cooldown to 1. One test waits for a head to fire on its own. The others build a
 * fireball with launch(), which gives it the Hydra as owner and the player as target and starts it
 * beside the player, flying in a given direction. fireball() returns the first evil fireball in
 * the level, or null if there is none, which is also how the save test finds the reloaded copy.
 */
package com.cyvebex.bossrefactortf.hydra;

import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.HURTS;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hurtBy;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hurts;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hydra;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.hydra.HydraEvilFireball;
import com.cyvebex.bossrefactortf.registry.BossRefactorTwilightForestEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;

/** Jobs 5 and 7 (the fireball) with only the evil fireball on: a head winds one up at once. */
class HydraFireballJobsTest {
    private static final String CONFIG = """
            [hydra]
            ordinary_attack_interval_ticks = 12000
            [hydra.evil_fireball]
            cooldown_ticks = 1
            [hydra.fire_lord]
            initial_delay_ticks = 12000
            """;

    @TempDir
    static Path gameDir;

    private static HydraEvilFireball fireball(Host host) {
        return host.level.entities().stream().filter(HydraEvilFireball.class::isInstance).map(HydraEvilFireball.class::cast)
                .findFirst().orElse(null);
    }

    /** A fireball at the player's side, flying as given: across the player's path it circles the player it homes on. */
    private static HydraEvilFireball launch(Host host, double side, Vec3 direction) {
        HydraEvilFireball fireball = new HydraEvilFireball(BossRefactorTwilightForestEntities.HYDRA_EVIL_FIREBALL.get(), host.level);
        // The start point is the player's position moved side along x and 0.9 up.
        fireball.initialize(hydra(host), host.player, host.player.m_20182_().m_82520_(side, 0.9D, 0.0D), direction, false);
        host.level.m_7967_(fireball);
        return fireball;
    }

    @Test
    void aHeadFiresAFireballAtThePlayerThatExplodesOnImpactHurtingAndIgniting() throws Exception {
        Host host = HydraTestHost.start(gameDir, CONFIG);
        // Up to 60 ticks for the first fireball to appear.
        tickUntil(host, 60, () -> fireball(host) != null);
        HydraEvilFireball fireball = fireball(host);
        assertEquals("bossrefactortf:hydra_evil_fireball", EntityType.m_20613_(fireball.m_6095_()).toString());
        // The Hydra is the fireball's owner.
        assertEquals(host.boss, fireball.m_19749_());

        // The impact tick is the tick on which the fireball is removed.
        long impact = tickUntil(host, 30, fireball::m_213877_);
        // 7.2 physical and 16.8 fire add up to 24, a 30 to 70 split.
        assertTrue(hurtBy(host.player, impact, fireball, "bossrefactortf:hydra_physical", 7.2F), hurts(host.player, impact).toString());
        assertTrue(hurtBy(host.player, impact, fireball, "bossrefactortf:hydra_evil_fire", 16.8F));
        assertTrue(host.player.m_20094_() > 90);
    }

    @Test
    void aFireballHomingAroundThePlayerHurtsItByItsAuraEverySecond() throws Exception {
        Host host = HydraTestHost.start(gameDir, CONFIG);
        // Starts 2.5 along x from the player, flying -z across its side.
        HydraEvilFireball fireball = launch(host, 2.5D, new Vec3(0.0D, 0.0D, -1.0D));
        host.tick(40);

        // The aura hurts at ticks 20 and 40 only, once every 20 ticks, for 11.2 fire each time.
        for (long pulse : new long[] {20, 40}) {
            assertTrue(hurtBy(host.player, pulse, fireball, "bossrefactortf:hydra_evil_fire", 11.2F), hurts(host.player, pulse).toString());
        }
        // The first pulse also deals 4.8 physical: 4.8 and 11.2 make 16 in the same 30 to 70
        // split.
        assertTrue(hurtBy(host.player, 20, fireball, "bossrefactortf:hydra_physical", 4.8F));
        assertTrue(fireball.m_6084_());
        // The fireball is still alive and within 3.5 of the player after 40 ticks.
        assertTrue(fireball.m_20182_().m_82554_(host.player.m_20182_()) < 3.5D);
        assertTrue(host.player.m_20094_() > 0);
    }

    @Test
    void aFireballWithoutItsHydraIsDiscardedOnImpactWithoutExploding() throws Exception {
        Host host = HydraTestHost.start(gameDir, CONFIG);
        HydraEvilFireball fireball = launch(host, 1.5D, new Vec3(-1.0D, 0.0D, 0.0D));
        // The Hydra is discarded before the fireball's first tick, leaving it without its owner.
        host.boss.m_146870_();

        // The fireball starts 1.5 away and flies -x, toward the player, so it reaches it within 10
        // ticks.
        tickUntil(host, 10, fireball::m_213877_);
        assertEquals(Entity.RemovalReason.DISCARDED, fireball.m_146911_());
        // No hurt is logged at all, so the impact dealt no damage.
        assertTrue(HURTS.isEmpty(), HURTS.toString());
    }

    @Test
    void aSavedFireballKeepsItsAgeDirectionAndTarget() throws Exception {
        Host host = HydraTestHost.start(gameDir, CONFIG);
        HydraEvilFireball fireball = launch(host, 2.5D, new Vec3(0.0D, 0.0D, -1.0D));
        host.tick(10);
        // The fireball's save taken after 10 ticks, to compare with the reloaded one.
        CompoundTag before = fireball.m_20240_(new CompoundTag());

        // After saveAndReload the level holds new entity objects, so the fireball is looked up
        // again.
        host.saveAndReload();

        HydraEvilFireball loaded = fireball(host);
        CompoundTag after = loaded.m_20240_(new CompoundTag());
        // The age is 10, the ticks run before the save.
        assertEquals(10, after.m_128451_("Age"));
        for (String key : new String[] {"DirectionX", "DirectionY", "DirectionZ"}) {
            assertEquals(before.m_128457_(key), after.m_128457_(key), key);
        }
        // The target is stored as the player's UUID.
        assertEquals(host.player.m_20148_(), after.m_128342_("Target"));
        assertEquals(before.m_128342_("Owner"), after.m_128342_("Owner"));
        host.tick(10);
        // Ten more ticks bring the age to 20 and the aura pulses at tick 20, so the saved age
        // carried through the reload.
        assertTrue(hurtBy(host.player, 20, loaded, "bossrefactortf:hydra_evil_fire", 11.2F), hurts(host.player, 20).toString());
    }
}
