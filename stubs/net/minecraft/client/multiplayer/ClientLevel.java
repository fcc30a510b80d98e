// Stand-in for Minecraft's client level: the entities the server sent, ticked on the client.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess registryAccess) {
        super(true, registryAccess);
    }

    /**
     * Adds the entity and posts the join event, unlike Minecraft's client level, which adds
     * nothing here and returns false.
     */
    @Override
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        return super.m_7967_(entity);
    }

    public Iterable<Entity> m_104735_() { return List.copyOf(entities); }

    public void setGameTime(long time) { gameTime = time; }
}
