// The stand-in host's client: a client level that mirrors the server's entities (a twin per
// entity with the same id, its synced data (and its parts'), position and rotation copied each
// tick, as the network would), ticked on the client, and a frame rendered from the local player's
// eyes.
package standin.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ClientHost {
    private static final float PARTIAL_TICK = 1.0F;
    /**
     * Every entity is drawn with this one packed light value, while the game looks up the light at
     * each entity's position.
     */
    private static final int FULL_BRIGHT = 15728880;

    public final Minecraft minecraft;
    public final ClientLevel level;
    private final Camera camera = new Camera();
    private final Map<Integer, Entity> twins = new HashMap<>();

    ClientHost(Minecraft minecraft, RegistryAccess registryAccess) {
        this.minecraft = minecraft;
        this.level = new ClientLevel(registryAccess);
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = null;
    }

    /** Brings the client level up to the server's: new twins, removed twins, copied state; then ticks it. */
    public void sync(ServerLevel server) {
        level.setGameTime(server.m_46467_());
        List<Entity> entities = server.entities();
        Map<Integer, Entity> alive = new HashMap<>();
        for (Entity entity : entities) alive.put(entity.m_19879_(), entity);
        for (Entity twin : List.copyOf(twins.values())) {
            if (!alive.containsKey(twin.m_19879_())) {
                twins.remove(twin.m_19879_());
                twin.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }
        for (Entity entity : entities) {
            Entity twin = twins.get(entity.m_19879_());
            if (twin == null) {
                // Twins are built straight from the server entity's type, not from a spawn packet
                // as the game's client builds them.
                twin = entity instanceof ServerPlayer ? new LocalPlayer(LocalPlayer.TYPE, level) : entity.m_6095_().m_20615_(level);
                twin.m_20234_(entity.m_19879_());
                twin.m_20084_(entity.m_20148_());
                twin.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
                entity.m_20088_().copyTo(twin.m_20088_());
                twins.put(entity.m_19879_(), twin);
                level.m_7967_(twin);
                if (twin instanceof LocalPlayer player) minecraft.f_91074_ = player;
            }
        }
        for (Entity twin : List.copyOf(twins.values())) {
            Vec3 previous = twin.m_20182_();
            if (!twin.m_213877_()) twin.m_8119_();
            Entity entity = alive.get(twin.m_19879_());
            entity.m_20088_().copyTo(twin.m_20088_());
            if (entity.isMultipartEntity()) {
                for (int i = 0; i < entity.getParts().length; i++) entity.getParts()[i].m_20088_().copyTo(twin.getParts()[i].m_20088_());
            }
            twin.f_19854_ = twin.f_19790_ = previous.f_82479_;
            twin.f_19855_ = twin.f_19791_ = previous.f_82480_;
            twin.f_19856_ = twin.f_19792_ = previous.f_82481_;
            twin.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            twin.m_20256_(entity.m_20184_());
            twin.m_146922_(entity.m_146908_());
            twin.m_146926_(entity.m_146909_());
            if (entity instanceof LivingEntity living && twin instanceof LivingEntity livingTwin) {
                livingTwin.f_20883_ = living.f_20883_;
                livingTwin.f_20885_ = living.f_20885_;
            }
        }
    }

    private static void render(EntityRenderDispatcher dispatcher, Entity entity, Vec3 eyes, PoseStack poseStack, MultiBufferSource buffers) {
        dispatcher.m_114384_(entity, entity.m_20185_() - eyes.f_82479_, entity.m_20186_() - eyes.f_82480_,
                entity.m_20189_() - eyes.f_82481_, entity.m_146908_(), PARTIAL_TICK, poseStack, buffers, FULL_BRIGHT);
    }

    /** Renders one frame: every entity with its parts, then the level stage after particles. */
    public void frame() {
        LocalPlayer player = minecraft.f_91074_;
        Vec3 eyes = player != null ? player.m_146892_() : Vec3.f_82478_;
        camera.setPosition(eyes);
        Frame.begin(eyes);
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        dispatcher.prepare(camera);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        PoseStack poseStack = new PoseStack();
        for (Entity entity : level.m_104735_()) {
            if (entity == player) continue;
            render(dispatcher, entity, eyes, poseStack, buffers);
            if (entity.isMultipartEntity()) {
                for (Entity part : entity.getParts()) render(dispatcher, part, eyes, poseStack, buffers);
            }
        }
        buffers.m_109911_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, PARTIAL_TICK, camera));
        buffers.m_109911_();
    }
}
