/*
 * Starts a client Hydra host with the new head models on, turns on nine heads and loads a combat
 * state of ActionState 4 and Skill 4 at tick 20 of a 40-tick action. After one tick it checks the
 * drawn parts whose description starts with "new_hydra_mouth ", which mouths() collects from the
 * frame.
 */
package com.cyvebex.bossrefactortf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatAccess;
import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatState;

import net.minecraft.nbt.CompoundTag;
import standin.host.Frame;
import standin.host.Host;

/** The Hydra's heads drawn by Twilight Forest's new head models, with the mod's mixins on them. */
class ClientNewModelsTest {
    @TempDir
    static Path dir;

    @Test
    void newModelsDrawNineHeadsAndEveryMouthOpensForFireLord() throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "hydra";
        options.gameDir = dir;
        options.client = true;
        options.newModels = true;
        Host host = Host.start(options);
        HydraCombatAccess access = (HydraCombatAccess) host.boss;
        access.bossRefactorTF$activateNumberOfHeads(9);
        HydraCombatState combat = access.bossRefactorTF$getHydraCombatState();
        CompoundTag tag = combat.save();
        tag.m_128405_("ActionState", 4);
        tag.m_128405_("Skill", 4);
        tag.m_128405_("ActionTicks", 20);
        tag.m_128405_("ActionDuration", 40);
        combat.load(tag);
        host.tick();

        // One mouth per active head, so nine.
        assertEquals(9, mouths().size());
        // Field 2 of each mouth's description is parsed as its opening, and every mouth must be
        // open past 0.8.
        assertTrue(mouths().stream().allMatch(mouth -> Float.parseFloat(mouth.split(" ")[2]) > 0.8F), mouths().toString());
    }

    private static List<String> mouths() {
        return Frame.drawn("part").stream().map(Frame.Drawn::what).filter(what -> what.startsWith("new_hydra_mouth ")).toList();
    }
}
