// Stand-in for Minecraft's server level: adds entities through Forge's join event, ticks them,
// sends particles (recorded) and finds entities by UUID.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import standin.host.HostLog;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, RegistryAccess registryAccess) {
        super(false, registryAccess);
        this.server = server;
        HostLog.tick = gameTime;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        super.m_7967_(entity);
        HostLog.add("added", entity.getName() + " at " + entity.m_20182_());
        return true;
    }

    @Override
    public void onEntityRemoved(Entity entity, Entity.RemovalReason reason) {
        super.onEntityRemoved(entity, reason);
        HostLog.add("removed", entity.getName() + " (" + reason + ")");
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.m_20148_().equals(uuid)) return entity;
        }
        return null;
    }

    /** Every loaded entity that passes the type test and the filter. */
    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            T cast = test.m_141992_(entity);
            if (cast != null && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Only logged; the game sends a packet to each player in range.
        HostLog.add("particle", String.format("%d x %s at (%.1f, %.1f, %.1f)", count, particle, x, y, z));
        // The game returns how many players it reached, not the particle count.
        return count;
    }

    /** One server tick: queued tasks, then the level tick events around every entity's and block entity's tick. */
    public void tick() {
        server.startTick();
        gameTime++;
        HostLog.tick = gameTime;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        for (BlockEntity blockEntity : blockEntities()) blockEntity.serverTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }
}
