// Stand-in for Minecraft's synced entity data: values by accessor, ids given per class chain,
// with dirty flags that the host's client mirror reads.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new TreeMap<>();

    public static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** Ids follow on from the ids of the superclasses, as in Minecraft. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
                if (ID_COUNTS.containsKey(type)) {
                    id = ID_COUNTS.get(type) + 1;
                    break;
                }
            }
        }
        // No limit here; the game throws once an id passes 254.
        ID_COUNTS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (items.containsKey(accessor.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_() + " in " + entity.getClass().getName());
        items.put(accessor.m_135015_(), new DataItem<>(accessor, value));
    }

    public <T> boolean m_285897_(EntityDataAccessor<T> accessor) {
        return items.containsKey(accessor.m_135015_());
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.m_135015_());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + accessor.m_135015_() + " for " + entity.getClass().getName());
        return item;
    }

    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor);
        if (!java.util.Objects.equals(value, item.value)) {
            // The entity's onSyncedDataUpdated hook is not called here, unlike in the game.
            item.value = value;
            item.dirty = true;
        }
    }

    /** Copies every value into another entity's data, as the network would for a client twin. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyTo(SynchedEntityData other) {
        items.forEach((id, item) -> {
            DataItem target = other.items.get(id);
            // The twin also gets no onSyncedDataUpdated call, which the game's client makes for
            // each value it receives.
            if (target != null) target.value = ((EntityDataSerializer) item.accessor.m_135016_()).m_7020_(item.value);
            item.dirty = false;
        });
    }
}
