/*
 * Client-side tests that start a Host with a client for one boss at a time and check what its
 * frame draws (labels, quads, parts, items, lines) through Frame.drawn, and which particles its
 * client level logs through HostLog. Each test starts its own host through start(), which clears
 * the log first. Tests that need a given attack force it by saving the boss's combat state,
 * editing the tag and loading it back before the next tick. One config, written once into the
 * shared temp game directory, sets the Hydra's attack interval, fireball cooldown and Fire Lord
 * delay to 12000 ticks, the Naga's fire-snake cooldown to 0 and the fireball's visual scale to
 * 2.5.
 */
package com.cyvebex.bossrefactortf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiAttackState;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatState;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatAccess;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiFallingIceAccess;
import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatAccess;
import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatState;
import com.cyvebex.bossrefactortf.boss.hydra.HydraEvilFireball;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenSummonAccess;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.registry.BossRefactorTwilightForestEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.host.Frame;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.Hydra;
import twilightforest.entity.projectile.FallingIce;
import twilightforest.init.TFEntities;

/** Jobs 1 to 6 and 8 of the client issue: what the client's frame draws and its level spawns. */
class ClientJobsTest {
    /**
     * Static, so one directory serves every test in the class and the config written by config()
     * reaches each host.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void config() throws Exception {
        // The file is written before any test runs, so every Host.start in this class reads it
        // from the game directory.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/bossrefactortf-common.toml"), """
                [naga.second_phase]
                fire_snake_cooldown_ticks = 0
                [hydra]
                ordinary_attack_interval_ticks = 12000
                [hydra.evil_fireball]
                visual_scale = 2.5
                cooldown_ticks = 12000
                [hydra.fire_lord]
                initial_delay_ticks = 12000
                """);
    }

    private static Host start(String boss, double health) throws Exception {
        Host.Options options = new Host.Options();
        options.boss = boss;
        options.gameDir = dir;
        options.client = true;
        options.healthFraction = health;
        HostLog.clear();
        return Host.start(options);
    }

    /**
     * An empty prefix keeps every drawn entry of the kind, which is how labels() gets all text.
     */
    private static List<String> drawn(String kind, String start) {
        return Frame.drawn(kind).stream().map(Frame.Drawn::what).filter(what -> what.startsWith(start)).toList();
    }

    private static List<String> labels() {
        return drawn("text", "");
    }

    /**
     * Matches by prefix, so "dust 1.00 0.02 0.02" counts only dust of that colour.
     */
    private static long clientParticles(String what) {
        return HostLog.lines("client particle").stream().filter(line -> line.text().startsWith(what)).count();
    }

    @Test
    void alphaYetiShowsItsFatigueAndWhilePursuingItsImbalanceAboveIt() throws Exception {
        Host host = start("alpha_yeti", 1.0D);
        // The label is checked only after a tick has run.
        host.tick();
        // Each label is drawn twice: a see-through pass in colour 55FFFFFF and a normal pass in
        // FFFFFFFF.
        assertEquals(List.of("\"Fatigue 0/3\" SEE_THROUGH colour 55FFFFFF", "\"Fatigue 0/3\" NORMAL colour FFFFFFFF"), labels());

        AlphaYetiCombatState combat = ((AlphaYetiCombatAccess) host.boss).bossRefactorTF$getAlphaYetiCombatState();
        CompoundTag tag = combat.save();
        // Loading PURSUIT with fatigue 2 and imbalance 1 turns the label into "Fatigue 2/3
        // Imbalance 1/3", with two spaces between the parts.
        tag.m_128405_("AttackState", AlphaYetiAttackState.PURSUIT.ordinal());
        tag.m_128405_("StateDuration", 100);
        tag.m_128405_("Fatigue", 2);
        tag.m_128405_("Imbalance", 1);
        combat.load(tag);
        host.tick();
        assertEquals(List.of("\"Fatigue 2/3  Imbalance 1/3\" SEE_THROUGH colour 55FFFFFF", "\"Fatigue 2/3  Imbalance 1/3\" NORMAL colour FFFFFFFF"), labels());
        // The label sits 0.75 above the top of the boss: its feet plus its height plus 0.75,
        // within 0.001.
        assertEquals(host.boss.m_20186_() + host.boss.m_20206_() + 0.75D, Frame.drawn("text").get(0).at().f_82480_, 1.0E-3D);
    }

    @Test
    void nagaShowsItsStunImmunityLabelOnlyWhileItHasStunImmunity() throws Exception {
        Host host = start("naga", 1.0D);
        host.tick();
        assertEquals(List.of(), labels());

        // At full health no label was drawn; at 40 percent of maximum health the Stun Immunity
        // label appears on the next tick.
        host.boss.m_21153_(host.boss.m_21233_() * 0.4F);
        host.tick();
        assertEquals(List.of("\"Stun Immunity\" SEE_THROUGH colour 55FFFFFF", "\"Stun Immunity\" NORMAL colour FFFFFFFF"), labels());
        // The same 0.75 offset, here measured from the Naga's feet.
        assertEquals(host.boss.m_20206_() + 0.75D, Frame.drawn("text").get(0).at().f_82480_ - host.boss.m_20186_(), 1.0E-3D);
    }

    @Test
    void lichShieldBashWindupDrawsTheShieldAheadAlongItsCorridorGrowing() throws Exception {
        Host host = start("lich", 1.0D);
        // The first quad is sampled after 2 ticks and again 20 ticks later, so the two frames show
        // the windup's growth.
        host.tick(2);
        Frame.Drawn early = Frame.drawn("quad").get(0);
        host.tick(20);
        Frame.Drawn late = Frame.drawn("quad").get(0);
        // The corridor runs from the Lich toward the player, down -z.
        assertTrue(early.at().f_82481_ < host.boss.m_20189_() - 1.0D && late.at().f_82481_ < early.at().f_82481_);
        // Everything after the first five characters of the quad's description is parsed as its
        // size, which must grow by more than 0.5 between the two frames.
        assertTrue(Double.parseDouble(late.what().substring(5)) > Double.parseDouble(early.what().substring(5)) + 0.5D);
    }

    @Test
    void hydraFireballIsAFullBrightItemAtItsScaleHeadsPoseForEachSkillAndNineHeadsAreDrawn() throws Exception {
        Host host = start("hydra", 1.0D);
        HydraCombatAccess access = (HydraCombatAccess) host.boss;
        // All nine heads are turned on, so the frame must draw nine hydra_head parts.
        access.bossRefactorTF$activateNumberOfHeads(9);
        host.tick();
        assertEquals(9, drawn("part", "hydra_head ").size());

        // The rest pose, then Sweep and Slam windups, Fire Lord and a fireball windup of head 0 (the
        // combat winds up no Bite of its own, so no Bite pose is shown).
        Set<String> poses = new HashSet<>();
        // Each pair is an ActionState and a Skill id, loaded at tick 20 of a 40-tick action with
        // head 0 active and locked onto the player's z; after one tick the first hydra_head part's
        // description is taken as the pose.
        for (int[] action : new int[][] {{0, 0}, {1, 2}, {1, 3}, {4, 4}, {6, 5}}) {
            HydraCombatState combat = access.bossRefactorTF$getHydraCombatState();
            CompoundTag tag = combat.save();
            tag.m_128405_("ActionState", action[0]);
            tag.m_128405_("Skill", action[1]);
            tag.m_128405_("ActionTicks", 20);
            tag.m_128405_("ActionDuration", 40);
            tag.m_128405_("ActiveHeadIndex", 0);
            tag.m_128347_("LockedZ", host.player.m_20189_());
            combat.load(tag);
            host.tick();
            Frame.Drawn pose = Frame.drawn("part").stream().filter(part -> part.what().startsWith("hydra_head ")).findFirst().orElseThrow();
            poses.add(pose.toString());
            // Fields 2 and 3 of the description are read as pitch and yaw in radians.
            String[] rotation = pose.what().split(" ");
            if (action[1] == 3) {
                // Before its drop the slam rears the head 68 degrees up from the head entity's pitch.
                float entityPitch = ((Hydra) host.boss).hc[0].headEntity.m_146909_();
                // The drawn pitch less the head entity's pitch must be about -68 degrees: with an
                // entity pitch of 10 the drawn pitch must be near -58, within 1 degree.
                assertEquals(-68.0D, Math.toDegrees(Float.parseFloat(rotation[2])) - entityPitch, 1.0D);
            } else if (action[1] == 2) {
                // The sweep's yaw stays within 75 degrees either side of its locked direction.
                double locked = Math.atan2(-access.bossRefactorTF$getVisibleHydraDirectionX(), access.bossRefactorTF$getVisibleHydraDirectionZ());
                // atan2(-x, z) turns the locked direction into a yaw, and IEEEremainder wraps the
                // difference into -π to π, so yaws on either side of ±π still compare as close.
                assertTrue(Math.abs(Math.IEEEremainder(Float.parseFloat(rotation[3]) - locked, 2.0D * Math.PI)) <= Math.toRadians(75.0D), pose.what());
            }
        }
        // Five distinct poses for the five loaded actions means no two of them draw head 0 alike.
        assertEquals(5, poses.size());

        // A fireball spawned by hand at (20, 2, 0) must draw as a fire_charge item at the config's
        // 2.5 scale.
        HydraEvilFireball fireball = new HydraEvilFireball(BossRefactorTwilightForestEntities.HYDRA_EVIL_FIREBALL.get(), host.level);
        fireball.m_6034_(20.0D, 2.0D, 0.0D);
        host.level.m_7967_(fireball);
        host.tick();
        assertEquals(List.of("fire_charge scale 2.50 light 15728880"), drawn("item", ""));
    }

    @Test
    void fireSnakeTintsTheNagaAndItsSegmentsAndSecondPhaseTintsTheMinoshroom() throws Exception {
        Host host = start("naga", 1.0D);
        // The Minoshroom is spawned at (6, 0, 6) beside the Naga so both tints are checked in one
        // frame.
        Mob minoshroom = host.spawn(TFEntities.MINOSHROOM.get(), 6.0D, 0.0D, 6.0D);
        host.tick();
        // At full health every drawn part has the plain white tint.
        assertEquals(Set.of("tint 1.00 1.00 1.00 1.00"), tints(""));

        // Both bosses drop to 40 percent of maximum health before the next tick.
        host.boss.m_21153_(host.boss.m_21233_() * 0.4F);
        minoshroom.m_21153_(minoshroom.m_21233_() * 0.4F);
        host.tick();
        assertEquals(Set.of("tint 1.00 0.25 0.20 1.00"), tints("naga"));
        // Twelve naga_segment parts are drawn with the Naga.
        assertEquals(12, drawn("part", "naga_segment").size());
        assertEquals(Set.of("tint 1.00 0.35 0.35 1.00"), tints("minoshroom"));
    }

    private static Set<String> tints(String part) {
        Set<String> tints = new HashSet<>();
        // Keeps each part's description from "tint" on; a description without "tint" makes indexOf
        // return -1 and substring throw.
        drawn("part", part).forEach(what -> tints.add(what.substring(what.indexOf("tint"))));
        return tints;
    }

    @Test
    void tantrumSmokeAndRingFireballTrailAndFallingIceParticlesAreSpawnedOnTheClientLevel() throws Exception {
        // The Ur-Ghast starts at 40 percent of its health.
        Host host = start("ur_ghast", 0.4D);
        HydraEvilFireball fireball = new HydraEvilFireball(BossRefactorTwilightForestEntities.HYDRA_EVIL_FIREBALL.get(), host.level);
        fireball.m_6034_(20.0D, 2.0D, 0.0D);
        host.level.m_7967_(fireball);
        // The falling ice starts 12 above (-20, 0) and is marked visual only before it is added.
        FallingIce ice = new FallingIce(host.level, -20.0D, 12.0D, 0.0D, Blocks.f_50354_.m_49966_(), 0);
        ((AlphaYetiFallingIceAccess) ice).bossRefactorTF$markVisualOnly();
        host.level.m_7967_(ice);
        host.tick(20);

        // Five tantrum smoke a tick (one of them the Ur-Ghast's own) and a ring of 24 every 10 ticks.
        assertEquals(100, clientParticles("explosion"));
        assertEquals(48, clientParticles("dust 1.00 0.02 0.02"));
        // A trail particle a tick behind the fireball, and one a tick under the ice as it falls.
        assertEquals(20, clientParticles("flame"));
        // One falling_dust a tick for 20 ticks.
        assertEquals(20, clientParticles("falling_dust"));
    }

    @Test
    void snowQueenIsLinkedByALineToEachLinkedLivingSummonInTheConfiguredColourAndWidth() throws Exception {
        Host host = start("snow_queen", 1.0D);
        Mob queen = host.boss;
        List<Frame.Drawn> lines = List.of();
        // Waits up to 300 ticks for the first drawn line, healing the player to 20 each tick so it
        // lives through the wait.
        for (int tick = 0; tick < 300 && lines.isEmpty(); tick++) {
            host.player.m_21153_(20.0F);
            host.tick();
            lines = Frame.drawn("line");
        }
        assertTrue(!lines.isEmpty(), "no link was drawn");
        var config = BossRefactorTwilightForestConfig.SNOW_QUEEN;
        // Counts only entities whose summon access reports them linked and which are alive; the
        // assert below needs one line for each.
        List<LivingEntity> linked = host.level.entities().stream()
                .filter(entity -> entity instanceof SnowQueenSummonAccess summon && summon.bossRefactorTF$isSnowQueenLinked())
                .map(LivingEntity.class::cast).filter(LivingEntity::m_6084_).toList();
        assertEquals(linked.size(), lines.size());
        // Colour channels in the config run 0 to 255 and are divided by 255 and printed with two
        // decimals: 255 becomes 1.00 and 128 becomes 0.50.
        String style = String.format("debug_line_strip width %s colour %.2f %.2f %.2f %.2f", config.linkLineWidth.get(),
                config.linkRed.get() / 255.0F, config.linkGreen.get() / 255.0F, config.linkBlue.get() / 255.0F, config.linkAlpha.get() / 255.0F);
        for (Frame.Drawn line : lines) {
            assertTrue(line.what().startsWith(style), line.what());
            // Each line starts at the queen's mid-height: her feet plus half her height.
            assertEquals(queen.m_20186_() + queen.m_20206_() * 0.5D, line.at().f_82480_, 1.0E-3D);
            // Each line must end at a linked summon's mid-height point, matched through the text
            // form of a Vec3.
            assertTrue(linked.stream().anyMatch(summon -> line.what().endsWith(new Vec3(summon.m_20185_(),
                    summon.m_20186_() + summon.m_20206_() * 0.5D, summon.m_20189_()).toString())), line.what());
        }
    }
}
