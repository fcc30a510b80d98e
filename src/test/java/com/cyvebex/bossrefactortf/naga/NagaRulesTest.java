/*
 * Checks the naga's combat rules directly and two of its behaviours in a started fight. The
 * skill-choice test tries every previous skill against all eight combinations of the three
 * readiness flags and rolls from -3 to 3. The fight tests start a NagaFight in a temporary
 * directory that the whole class shares. One writes "charge" into the saved combat state and turns
 * the player to test blocking. The other lets a venom projectile and a fire point run out and
 * counts the ticks and hits.
 */
package com.cyvebex.bossrefactortf.naga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.naga.NagaAreaEffectData;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatRules;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatState;
import com.cyvebex.bossrefactortf.boss.naga.NagaSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

class NagaRulesTest {
    /**
     * The directory is static, so every test in the class runs against the same game directory.
     */
    @TempDir
    static Path dir;

    @Test
    void skillChoiceNeverRepeatsAndTakesOnlyReadySkills() {
        for (NagaSkill previous : NagaSkill.values()) {
            // Bits 0 to 2 of ready are the three readiness flags passed below; for example, ready
            // 5 sets the first and third.
            for (int ready = 0; ready < 8; ready++) {
                for (int roll = -3; roll <= 3; roll++) {
                    NagaSkill next = NagaCombatRules.nextSkill(previous, (ready & 1) != 0, (ready & 2) != 0, (ready & 4) != 0, roll);
                    if (next == NagaSkill.NONE) continue;
                    assertNotEquals(previous, next);
                    // Ordinals 1 to 3 map onto bits 0 to 2, so a skill with ordinal 2 is only
                    // accepted when bit value 2 is set in ready.
                    assertTrue((ready & (1 << (next.ordinal() - 1))) != 0, next + " not ready");
                }
            }
        }
        // With only the second flag set and a pounce as the previous skill, no skill is chosen at
        // all.
        assertEquals(NagaSkill.NONE, NagaCombatRules.nextSkill(NagaSkill.POUNCE, false, true, false, 0));
    }

    @Test
    void stunImmunityRefusesAStunOnlyInTheSecondPhase() {
        // A stun is refused only when both flags are true; either flag alone still lets the stun
        // through.
        assertFalse(NagaCombatRules.shouldEnterStunnedState(true, true));
        assertTrue(NagaCombatRules.shouldEnterStunnedState(true, false));
        assertTrue(NagaCombatRules.shouldEnterStunnedState(false, true));
    }

    @Test
    void onlyAShieldFacingTheChargingNagaBlocksIt() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, true, 1.0);
        fight.host.tick(6);
        NagaCombatState combat = fight.access().bossRefactorTF$getNagaCombatState();
        // Rewriting the saved tag and loading it back changes only the action state, so the naga
        // starts charging and the rest of its state stays as saved.
        CompoundTag charging = combat.save();
        charging.m_128359_("ActionStateId", "charge");
        combat.load(charging, 600);
        ServerPlayer player = fight.host.player;
        // The player has to be blocking before the hits, or the facing check would never come into
        // play.
        assertTrue(player.m_21254_());

        float facing = player.m_146908_();
        // With the player turned half a turn, the block does not count: the full 5 damage takes
        // health from 20 to 15, nothing goes on cooldown and the charge goes on.
        player.m_146922_(facing + 180.0F);
        fight.naga.m_7327_(player);
        assertEquals(List.of("5.00, health 15.00/20.00"), fight.playerHurts("mob_attack"));
        assertFalse(player.m_36335_().m_41519_(Items.f_42740_));
        assertEquals("charge", fight.state());

        // Facing the naga again, the same hit is blocked: the item goes on cooldown and the naga
        // drops into the stunned state.
        player.m_146922_(facing);
        fight.naga.m_7327_(player);
        assertTrue(player.m_36335_().m_41519_(Items.f_42740_));
        assertEquals("stunned", fight.state());
    }

    @Test
    void areaEffectsHitOnTheirIntervalUntilTheyExpire() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, false, 1.0);
        fight.naga.m_21557_(true);
        NagaAreaEffectData data = NagaAreaEffectData.get(fight.host.level);
        Vec3 spot = fight.host.player.m_20182_();
        data.addFirePoint(fight.naga, spot, 2.0F);
        data.spawnVenomProjectile(fight.host.level, fight.naga, fight.naga.m_20182_(), new Vec3(1.0, 0.0, 0.0), 5.0F, false);

        // until returns how many ticks passed before the condition held, giving up after the cap
        // of 40.
        int flew = fight.until(() -> fight.effects("VenomProjectiles").isEmpty(), 40);
        assertEquals(16, flew);
        CompoundTag cloud = fight.effects("VenomClouds").m_128728_(0);
        // The cloud forms where the projectile stopped, 16 blocks along x after its 16 ticks of
        // flight.
        assertEquals(16.0, cloud.m_128459_("X"), 1.0E-6);
        // Each hit knocks the player back; it keeps standing in the fire.
        int burned = flew + fight.until(() -> {
            fight.host.player.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            return fight.effects("FirePoints").isEmpty();
        }, 300);
        // burned counts from the start of the fight, so the fire point expires 200 ticks after it
        // was placed, including the 16 ticks the projectile spent in flight.
        assertEquals(200, burned);
        // Ten burns of 0.60 over those 200 ticks is one hit every 20 ticks.
        assertEquals(10, fight.playerHurts("in_fire for 0.60").size());
        fight.host.tick(40);
        // The looser filter still finds only 10 hits 40 ticks after expiry, so the fire stopped
        // hurting once it was gone.
        assertEquals(10, fight.playerHurts("in_fire").size());
    }
}
