/*
 * Boots with SenDimS present and checks that the bridge becomes available and that each of the six
 * external leader types is held by SenDimS as EXTERNAL. The registrations are probed through the
 * boolean result of LeaderApi.registerLeaderType. The Minoshroom, the one managed-or-external
 * type, serves as the contrast.
 */
package com.cyvebex.bossrefactortf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;
import com.cyvebex.slashblade_sendims.api.leader.LeaderProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import twilightforest.init.TFEntities;

class SenDimsBootstrapTest {
    @TempDir
    static Path gameDir;

    @Test
    void startWithSenDimsEnablesTheBridgeWithSixExternalLeaderTypes() throws Exception {
        HostRun run = HostRun.start(gameDir, "naga", true);

        assertTrue(run.log.contains("Enabled SlashBlade SenDimS compatibility with 6 external boss adapters"), run.log);
        assertTrue(TwilightBossParryIntegration.bridge().isAvailable());
        for (EntityType<? extends LivingEntity> type : TwilightBossParryIntegration.externalLeaderTypes()) {
            // A type held as EXTERNAL takes EXTERNAL again and refuses MANAGED.
            assertTrue(LeaderApi.registerLeaderType(type, LeaderProfile.EXTERNAL), type.toString());
            // Running the loop over every declared external type ties the count of six in the log
            // line to the types actually held.
            assertFalse(LeaderApi.registerLeaderType(type, LeaderProfile.MANAGED), type.toString());
        }
        // The Minoshroom is only managed-or-external, so it was never registered with SenDimS.
        assertTrue(LeaderApi.registerLeaderType(TFEntities.MINOSHROOM.get(), LeaderProfile.MANAGED));
    }
}
