// Stand-in for Minecraft's list NBT tag: tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Accepts any tag; the game refuses mixed element types.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte m_7060_() { return 9; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }

    byte elementType() {
        return isEmpty() ? 0 : get(0).m_7060_();
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }
}
