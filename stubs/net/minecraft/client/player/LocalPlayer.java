// Stand-in for Minecraft's local player on the client.
package net.minecraft.client.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public static final EntityType<LocalPlayer> TYPE = new EntityType<>(LocalPlayer::new, MobCategory.MISC, 0.6F, 1.8F);

    public LocalPlayer(EntityType<? extends LocalPlayer> type, Level level) {
        super(type, level);
    }

    /**
     * A String here; Minecraft's getName gives a Component.
     */
    @Override
    public String getName() { return "local_player#" + m_19879_(); }
}
