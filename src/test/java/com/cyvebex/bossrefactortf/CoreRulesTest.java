/*
 * Checks rules that need no running world. A leader type may be declared external or
 * managed-or-external, but not both. Every AttackTelegraph shape survives an NBT encode and
 * decode. Windup progress is clamped. The NBT round trip covers a telegraph with a locked origin
 * and one built without an origin, whose NaN origin fields must come back as NaN.
 */
package com.cyvebex.bossrefactortf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphNbt;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import twilightforest.entity.boss.Naga;

class CoreRulesTest {
    @Test
    void aLeaderTypeCannotBeBothExternalAndManagedOrExternal() {
        // Two fresh entity type objects that nothing else has declared, so the first declaration
        // of each returns true.
        EntityType<Naga> external = new EntityType<>(Naga::new, MobCategory.MONSTER, 1.0F, 1.0F);
        EntityType<Naga> managed = new EntityType<>(Naga::new, MobCategory.MONSTER, 1.0F, 1.0F);
        assertTrue(TwilightBossParryIntegration.declareExternalLeaderType(external));
        assertTrue(TwilightBossParryIntegration.declareManagedOrExternalLeaderType(managed));

        // Once a type sits in one category, declaring it in the other throws
        // IllegalStateException, in both directions.
        assertThrows(IllegalStateException.class, () -> TwilightBossParryIntegration.declareManagedOrExternalLeaderType(external));
        assertThrows(IllegalStateException.class, () -> TwilightBossParryIntegration.declareExternalLeaderType(managed));
    }

    @Test
    void telegraphsRoundTripThroughNbtForEveryShape() {
        for (AttackTelegraphShape shape : AttackTelegraphShape.values()) {
            AttackTelegraph locked = new AttackTelegraph(shape, 1.5F, 2.0F, -3.0F, 0.6F, 0.8F, 7.0F, 2.5F, 4.0F, 0.25F);
            AttackTelegraph relative = new AttackTelegraph(shape, 0.0F, 1.0F, 0.0F, 0.0F, 3.0F, 0.5F);
            for (AttackTelegraph telegraph : new AttackTelegraph[] {locked, relative}) {
                AttackTelegraph decoded = AttackTelegraphNbt.decode(AttackTelegraphNbt.encode(telegraph));
                // A NONE telegraph decodes to the shared NONE constant even when the encoded
                // telegraph carried other field values, so identity is asserted rather than
                // equality.
                if (shape == AttackTelegraphShape.NONE) {
                    assertSame(AttackTelegraph.NONE, decoded);
                } else {
                    // Record equality compares float components with Float.compare, so the NaN
                    // origins of the relative telegraph count as equal on both sides.
                    assertEquals(telegraph, decoded);
                    assertEquals(telegraph.hasLockedOrigin(), decoded.hasLockedOrigin());
                }
            }
        }
    }

    @Test
    void windupProgressIsClampedAndCompleteWithoutTicks() {
        // A total of 0 ticks gives 1 even with 3 ticks elapsed. 5 of 10 gives 0.5. 15 of 10 would
        // be 1.5 and clamps to 1.
        assertEquals(1.0F, AttackTelegraph.windupProgress(3, 0));
        assertEquals(0.5F, AttackTelegraph.windupProgress(5, 10));
        assertEquals(1.0F, AttackTelegraph.windupProgress(15, 10));
    }
}
