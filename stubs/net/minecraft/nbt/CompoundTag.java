// Stand-in for Minecraft's compound NBT tag: named tags, with Minecraft's type ids and defaults
// (0, false, "" or empty) for a missing or mistyped key.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here; the game's compound uses a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return 10; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    public Set<String> m_128431_() { return tags.keySet(); }
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    public Tag m_128423_(String key) { return tags.get(key); }
    public void m_128473_(String key) { tags.remove(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.m_7060_() == type || type == 99 && tag.m_7060_() >= 1 && tag.m_7060_() <= 6;
    }

    public void m_128379_(String key, boolean value) { put(key, 1, (byte) (value ? 1 : 0)); }
    public void m_128405_(String key, int value) { put(key, 3, value); }
    public void m_128356_(String key, long value) { put(key, 4, value); }
    public void m_128350_(String key, float value) { put(key, 5, value); }
    public void m_128347_(String key, double value) { put(key, 6, value); }
    public void m_128359_(String key, String value) { put(key, 8, value); }

    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        put(key, 11, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    private void put(String key, int id, Object value) {
        tags.put(key, new Value((byte) id, value));
    }

    private Number number(String key) {
        return tags.get(key) instanceof Value value && value.value() instanceof Number number ? number : 0;
    }

    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }

    public String m_128461_(String key) {
        return tags.get(key) instanceof Value value && value.value() instanceof String string ? string : "";
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof Value value && value.value() instanceof int[] array && array.length == 4;
    }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("No UUID under " + key);
        int[] array = (int[]) ((Value) tags.get(key)).value();
        return new UUID((long) array[0] << 32 | array[1] & 0xFFFFFFFFL, (long) array[2] << 32 | array[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) return list;
        return new ListTag();
    }

    @Override public boolean equals(Object other) { return other instanceof CompoundTag compound && compound.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the map's Java form, not the game's SNBT text.
     */
    @Override public String toString() { return tags.toString(); }
}
