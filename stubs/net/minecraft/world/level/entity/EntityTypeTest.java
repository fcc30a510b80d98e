// Stand-in for Minecraft's entity type test: a cast to a class.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override public T m_141992_(B entity) { return type.isInstance(entity) ? type.cast(entity) : null; }
            @Override public Class<? extends B> m_142225_() { return type; }
        };
    }

    @Nullable T m_141992_(B entity);

    Class<? extends B> m_142225_();
}
