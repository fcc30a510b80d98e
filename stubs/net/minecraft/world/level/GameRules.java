// Stand-in for Minecraft's game rules: boolean rules with defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    /**
     * Only mobGriefing exists here, among Minecraft's many rules.
     */
    public static final Key f_46132_ = new Key("mobGriefing", true);

    public record Key(String name, boolean defaultValue) { }

    private final Map<Key, Boolean> values = new HashMap<>();

    public boolean m_46207_(Key key) { return values.getOrDefault(key, key.defaultValue()); }
    public void set(Key key, boolean value) { values.put(key, value); }
}
