// Stand-in for Minecraft's synced data key: an id within its entity class chain.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int m_135015_, EntityDataSerializer<T> m_135016_) {
}
