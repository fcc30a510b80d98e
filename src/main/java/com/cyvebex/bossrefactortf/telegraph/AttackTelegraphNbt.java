/*
 * Turns an attack telegraph into a compound NBT tag and back, storing the shape as its enum
 * ordinal and each numeric field under its own key. decode reads exactly the keys encode writes,
 * so both must change together.
 */
package com.cyvebex.bossrefactortf.telegraph;

import net.minecraft.nbt.CompoundTag;

public final class AttackTelegraphNbt {
    private AttackTelegraphNbt() {
    }

    public static CompoundTag encode(AttackTelegraph telegraph) {
        CompoundTag tag = new CompoundTag();
        // Storing the ordinal means reordering the shape enum changes how saved tags decode.
        tag.m_128405_("Shape", telegraph.shape().ordinal());
        tag.m_128350_("OriginX", telegraph.originX());
        tag.m_128350_("OriginY", telegraph.originY());
        tag.m_128350_("OriginZ", telegraph.originZ());
        tag.m_128350_("DirectionX", telegraph.directionX());
        tag.m_128350_("DirectionZ", telegraph.directionZ());
        tag.m_128350_("Length", telegraph.length());
        tag.m_128350_("Width", telegraph.width());
        tag.m_128350_("Radius", telegraph.radius());
        tag.m_128350_("Progress", telegraph.progress());
        return tag;
    }

    public static AttackTelegraph decode(CompoundTag tag) {
        AttackTelegraphShape shape = AttackTelegraphShape.byId(tag.m_128451_("Shape"));
        // A NONE shape returns the shared NONE constant without reading any other key.
        if (shape == AttackTelegraphShape.NONE) {
            return AttackTelegraph.NONE;
        }

        // Values are passed in the constructor's parameter order.
        return new AttackTelegraph(
            shape,
            tag.m_128457_("OriginX"),
            tag.m_128457_("OriginY"),
            tag.m_128457_("OriginZ"),
            tag.m_128457_("DirectionX"),
            tag.m_128457_("DirectionZ"),
            tag.m_128457_("Length"),
            tag.m_128457_("Width"),
            tag.m_128457_("Radius"),
            tag.m_128457_("Progress")
        );
    }
}
