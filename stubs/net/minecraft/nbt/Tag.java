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

        /** Equal by contents, int arrays included, as Minecraft's tags are. */
        @Override public boolean equals(Object other) {
            return other instanceof Value tag && tag.id == id && java.util.Objects.deepEquals(tag.value, value);
        }

        @Override public int hashCode() { return 31 * id + java.util.Arrays.deepHashCode(new Object[] {value}); }
    }
}
