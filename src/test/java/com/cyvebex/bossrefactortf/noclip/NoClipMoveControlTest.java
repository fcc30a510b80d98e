/*
 * Tests how the move control of three flying bosses behaves in a started host: knight phantom,
 * ur-ghast and snow queen. start builds host options from the boss name and health fraction, using
 * the class's shared game directory. tickUntil runs up to 600 ticks until a condition holds.
 * stepSpeed zeroes the mob's velocity, sets a move target 20 blocks ahead along x, runs one step
 * of the control and returns the resulting speed. Expected speeds are 0.1 times values read from
 * the config, so the tests follow whatever the config holds.
 */
package com.cyvebex.bossrefactortf.noclip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombatAccess;
import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombat;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.UrGhast;

/** The flying bosses' no-clip move control, reworked by its mixin, in the started host. */
class NoClipMoveControlTest {
    @TempDir
    static Path gameDir;

    private static Host start(String boss, double health) throws Exception {
        Host.Options options = new Host.Options();
        options.boss = boss;
        options.gameDir = gameDir;
        options.healthFraction = health;
        return Host.start(options);
    }

    private static void tickUntil(Host host, BooleanSupplier condition) {
        // The assertion after the loop fails the test if the condition still does not hold after
        // 600 ticks.
        for (int tick = 0; tick < 600 && !condition.getAsBoolean(); tick++) host.tick();
        assertTrue(condition.getAsBoolean());
    }

    /** Asks the mob's move control for one step toward a point twenty blocks ahead; the speed it gains. */
    private static double stepSpeed(Mob mob, double wantedSpeed) {
        MoveControl control = mob.m_21566_();
        // Zeroing the velocity first means the returned length is only what this one step added.
        mob.m_20256_(Vec3.f_82478_);
        control.m_6849_(mob.m_20185_() + 20.0D, mob.m_20186_(), mob.m_20189_(), wantedSpeed);
        control.m_8126_();
        return mob.m_20184_().m_82553_();
    }

    @Test
    void theChargingKnightHoldsThroughItsWindupThenDashesFasterForEachFallenKnight() throws Exception {
        Host host = start("knight_phantom", 1.0D);
        KnightPhantom knight = (KnightPhantom) host.boss;
        tickUntil(host, () -> knight.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_START);
        Vec3 held = knight.m_20182_();
        // During the start of the attack formation, the step adds no speed and the knight stays
        // where it was.
        assertEquals(0.0D, stepSpeed(knight, 1.0D));
        assertEquals(held, knight.m_20182_());

        tickUntil(host, knight::isChargingAtPlayer);
        double charge = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeSpeedMultiplier.get();
        // While charging, one step gives 0.1 times the charge multiplier; for example, a
        // multiplier of 2 would give 0.2.
        assertEquals(0.1D * charge, stepSpeed(knight, 1.0D), 1.0E-9D);
        // Two of the other knights are killed so the fallen-knight bonus applies.
        host.bosses.get(5).m_6074_();
        host.bosses.get(4).m_6074_();
        double bonus = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.speedBonusPerFallenKnight.get();
        assertEquals(0.1D * KnightPhantomCombat.adjustedMoveSpeed(knight, 1.0D), stepSpeed(knight, 1.0D), 1.0E-9D);
        // The dash must beat the charge speed with a single bonus added, so the bonus stacks once
        // for each fallen knight.
        assertTrue(stepSpeed(knight, 1.0D) > 0.1D * charge * (1.0D + bonus), "two fallen knights speed the dash up");
    }

    @Test
    void theUrGhastHoldsItsPositionThroughTheMistWindup() throws Exception {
        Host host = start("ur_ghast", 0.4D);
        UrGhast ghast = (UrGhast) host.boss;
        tickUntil(host, () -> UrGhastCombat.shouldHoldPosition(ghast));
        Vec3 held = ghast.m_20182_();
        // For up to ten ticks while the hold lasts, the ghast is given a target 20 blocks away,
        // yet its position must not change at all.
        for (int tick = 0; tick < 10 && UrGhastCombat.shouldHoldPosition(ghast); tick++) {
            ghast.m_21566_().m_6849_(held.f_82479_ + 20.0D, held.f_82480_, held.f_82481_, 1.0D);
            host.tick();
            assertEquals(held, ghast.m_20182_());
        }
    }

    @Test
    void theSnowQueenChasesAtTheChaseSpeedAndFasterInPhaseTwo() throws Exception {
        Host host = start("snow_queen", 1.0D);
        Mob queen = host.boss;
        tickUntil(host, () -> queen.m_5448_() != null);
        double chase = BossRefactorTwilightForestConfig.SNOW_QUEEN.chaseSpeedMultiplier.get();
        // Dividing by 0.1 gives back the multiplier; for example, 0.15 divided by 0.1 is 1.5.
        assertEquals(chase, stepSpeed(queen, 1.0D) / 0.1D, 1.0E-9D);

        queen.m_21153_(queen.m_21233_() * 0.4F);
        // The second-phase flag may lag behind the health change, so the test ticks until both the
        // flag and a target are present.
        tickUntil(host, () -> ((SnowQueenCombatAccess) queen).bossRefactorTF$isSnowQueenSecondPhase() && queen.m_5448_() != null);
        double phaseTwo = BossRefactorTwilightForestConfig.SNOW_QUEEN.phaseTwoSpeedMultiplier.get();
        // In phase two the two multipliers combine; for example, 1.5 and 1.2 give 1.8.
        assertEquals(chase * phaseTwo, stepSpeed(queen, 1.0D) / 0.1D, 1.0E-9D);
    }
}
