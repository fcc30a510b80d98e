// Stand-in for Minecraft's synced data serializers used by the project.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * These only copy; the game's serializers also write values to the network.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>(CompoundTag::m_6426_);

    private EntityDataSerializers() {
    }
}
