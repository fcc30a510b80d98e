// Stand-in for Minecraft's scoreboard team: its name.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String m_5758_();
}
