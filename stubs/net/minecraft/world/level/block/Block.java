// Stand-in for Minecraft's block: solid or not, its destroy time (-1 unbreakable), its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean solid;
    private final float destroyTime;
    private final BlockState defaultState;

    public Block(String name, boolean solid) {
        this(name, solid, 0.0F);
    }

    public Block(String name, boolean solid, float destroyTime) {
        this.name = name;
        this.solid = solid;
        this.destroyTime = destroyTime;
        this.defaultState = new BlockState(this);
    }

    public BlockState m_49966_() { return defaultState; }
    public boolean isSolid() { return solid; }
    public float destroyTime() { return destroyTime; }

    /**
     * Minecraft gives the state's registry index; this stub hashes the block's name instead.
     */
    public static int m_49956_(BlockState state) { return state.m_60734_().name.hashCode(); }

    @Override
    public String toString() { return name; }
}
