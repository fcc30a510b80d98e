// Stand-in for Minecraft's NBT tag: a value with its type id.
package net.minecraft.nbt;

public interface Tag {
    byte f_178201_ = 8;

    byte m_7060_();

    Tag m_6426_();

    /** A number, string or int array held by a tag of the given type id. */
    record Value(byte id, Object value) implements Tag {
        @Override public byte m_7060_() { return id; }
        @Override public Tag m_6426_() { return value instanceof int[] array ? new Value(id, array.clone()) : this; }
    }
}
