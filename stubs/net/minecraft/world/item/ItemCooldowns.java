// Stand-in for Minecraft's item cooldowns of a player, counted in that player's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import standin.host.HostLog;

public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    public boolean m_41519_(Item item) { return remaining.getOrDefault(item, 0) > 0; }

    public float m_41521_(Item item, float partialTicks) {
        // Only 0 or 1 here; Minecraft's gives the fraction of the cooldown still left.
        return remaining.getOrDefault(item, 0) > 0 ? 1.0F : 0.0F;
    }

    public void m_41524_(Item item, int ticks) {
        remaining.put(item, ticks);
        HostLog.add("cooldown", item + " for " + ticks + " ticks");
    }

    public int remaining(Item item) { return remaining.getOrDefault(item, 0); }

    public void m_41518_() {
        remaining.replaceAll((item, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
