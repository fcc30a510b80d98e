// Stand-in for Minecraft's game events (vibrations) used by the project.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157770_ = new GameEvent("entity_place");
    public static final GameEvent f_157777_ = new GameEvent("projectile_land");
    public static final GameEvent f_157778_ = new GameEvent("projectile_shoot");
    public static final GameEvent f_157812_ = new GameEvent("explode");
    public static final GameEvent f_223706_ = new GameEvent("entity_action");
    public static final GameEvent f_223709_ = new GameEvent("entity_roar");

    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
