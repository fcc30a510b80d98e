/*
 * With the Hydra rework turned off in config, ticks up to 3000 times until the player has been
 * hurt both by the Hydra or a head and by a mortar. On every tick it checks that no custom skill
 * is shown and no telegraph exists. Afterwards every recorded hurt must use one of three vanilla
 * damage types, and the combat state must never have been initialized.
 */
package com.cyvebex.bossrefactortf.hydra;

import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.HURTS;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.access;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.combatState;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.telegraphs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.hydra.HydraSkill;

import net.minecraft.world.entity.Entity;
import standin.host.Host;
import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHead;
import twilightforest.entity.boss.HydraMortar;

/** Job 2, the other side: with the rework off the Hydra keeps its own attacks. */
class HydraOwnAttacksTest {
    @TempDir
    static Path gameDir;

    /**
     * Only hurts on the host player with a positive amount count, and the direct source only has
     * to be an instance of the class, not one particular entity.
     */
    private static boolean hurtBy(Host host, Class<? extends Entity> direct) {
        return HURTS.stream().anyMatch(hurt -> hurt.entity() == host.player && direct.isInstance(hurt.direct()) && hurt.amount() > 0.0F);
    }

    private static boolean bittenOrBurnt(Host host) {
        // A bite can have the Hydra body or a head entity as its direct source, so either class
        // satisfies the check.
        return hurtBy(host, Hydra.class) || hurtBy(host, HydraHead.class);
    }

    @Test
    void withTheReworkOffTheHeadsBiteAndBreatheFireAndLobMortarsAsBefore() throws Exception {
        Host host = HydraTestHost.start(gameDir, "[hydra]\nenabled = false\n");
        for (int i = 0; i < 3000 && !(bittenOrBurnt(host) && hurtBy(host, HydraMortar.class)); i++) {
            host.tick();
            // Both checks run on every tick, not only at the end, so a custom skill or telegraph
            // that shows up for even one tick fails the test.
            assertEquals(HydraSkill.NONE, access(host).bossRefactorTF$getVisibleHydraSkill());
            assertTrue(telegraphs(host).isEmpty());
        }

        assertTrue(bittenOrBurnt(host) && hurtBy(host, HydraMortar.class), HURTS.toString());
        // Any other type, including the mod's hydra physical or evil fire, fails here, because
        // allMatch needs every hurt on any entity to be in the list.
        assertTrue(HURTS.stream().allMatch(hurt -> List.of("minecraft:mob_attack", "minecraft:fireball", "minecraft:on_fire").contains(hurt.type())));
        assertFalse(combatState(host).m_128471_("CombatInitialized"));
    }
}
