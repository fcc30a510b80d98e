// Stand-in for Minecraft's server-side player.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public static final EntityType<ServerPlayer> TYPE = new EntityType<>(ServerPlayer::new, MobCategory.MISC, 0.6F, 1.8F);

    public ServerPlayer(EntityType<? extends ServerPlayer> type, Level level) {
        super(type, level);
    }

    @Override
    public String getName() {
        // Unlike Minecraft's profile-name Component, this gives a String built from the id.
        return "player#" + m_19879_();
    }
}
