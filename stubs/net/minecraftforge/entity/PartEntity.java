// Stand-in for Forge's part of a multipart entity: an entity tied to its parent.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    protected PartEntity(EntityType<?> type, T parent) {
        super(type, parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
