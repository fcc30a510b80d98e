/*
 * Starts the Hydra with only the custom melee active and the SenDimS integration on. It checks the
 * health modifier and the clamped health, then ticks 300 times, asserting on each tick that the
 * boss is parryable exactly while a custom melee is winding up. A listener on each parry event
 * tries a second parry on the same target and records the results together with the combat state.
 * Every record must match, at least three parries must happen, the log must hold one parry line
 * per event, and the player must never be hurt.
 */
package com.cyvebex.bossrefactortf.hydra;

import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.HURTS;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.combatState;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;
import com.cyvebex.slashblade_sendims.api.leader.event.LeaderParriedEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import standin.host.Host;
import standin.host.HostLog;

/** Job 8: SenDimS installed and the player parrying every open window, with only the custom melee on. */
class HydraSenDimsJobTest {
    private static final String CONFIG = HydraTestHost.MELEE_ONLY;

    @TempDir
    static Path gameDir;

    @Test
    void theHydraHasSixTimesItsHealthAndEachParryInterruptsTheWindingUpHeadOnce() throws Exception {
        Host host = HydraTestHost.start(gameDir, CONFIG, options -> options.sendims = true);
        // 360 x 6 = 2160, which Minecraft's maximum-health cap of 1024 clamps.
        AttributeModifier scale = host.boss.m_21051_(Attributes.f_22276_).m_22122_().stream().findFirst().orElseThrow();
        assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, scale.m_22217_());
        assertEquals(5.0D, scale.m_22218_());
        // Max health and current health both read the 1024 cap, so the boss starts at full health.
        assertEquals(1024.0F, host.boss.m_21233_());
        assertEquals(1024.0F, host.boss.m_21223_());

        // At each parry: the SenDimS stun, a second parry in the same tick, and the state after both.
        List<int[]> parries = new ArrayList<>();
        // The listener stays registered on the global event bus and captures this host. It reads
        // the combat state after the second parry attempt, so it records the state both parries
        // leave behind.
        MinecraftForge.EVENT_BUS.addListener((LeaderParriedEvent event) -> {
            int again = ((TwilightBossParryAccess) event.getTarget()).bossRefactorTF$acceptParry(event.getActor(), new ResourceLocation("slashblade_sendims", "parry"));
            CompoundTag state = combatState(host);
            // Record layout: stun ticks, the second parry's result, ActionState, ActionDuration
            // and ActionTicks.
            parries.add(new int[] {LeaderApi.getSnapshot(event.getTarget()).orElseThrow().stunTicks(), again,
                    state.m_128451_("ActionState"), state.m_128451_("ActionDuration"), state.m_128451_("ActionTicks")});
        });
        for (int i = 0; i < 300; i++) {
            host.tick();
            // Parryable must equal winding-up on every tick in both directions. The window is open
            // during a windup and shut during recovery and idle time.
            assertEquals(HydraTestHost.windingUpMelee(host), LeaderApi.isParryable(host.boss), "tick " + HostLog.tick);
        }

        assertTrue(parries.size() >= 3, "parries " + parries.size());
        // Parry log lines must equal the events seen, so each parry is logged exactly once.
        assertEquals(parries.size(), HostLog.lines("parry").size());
        for (int[] parry : parries) {
            // Every parry gives a 1-tick stun and a second result of 0. It also leaves ActionState
            // 3 with a 40-tick duration restarted at tick 0.
            assertEquals(List.of(1, 0, 3, 40, 0), List.of(parry[0], parry[1], parry[2], parry[3], parry[4]));
        }
        // Because each windup is parried, no hurt reaches the player in 300 ticks.
        assertTrue(HURTS.stream().noneMatch(hurt -> hurt.entity() == host.player), HURTS.toString());
    }
}
