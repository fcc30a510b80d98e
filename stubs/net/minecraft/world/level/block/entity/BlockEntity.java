// Stand-in for Minecraft's block entity: data kept at a block position of a level, ticked by the
// level each tick as the block's ticker would be.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class BlockEntity {
    protected final BlockPos pos;
    protected Level level;

    protected BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
    public void setLevel(Level newLevel) { level = newLevel; }

    /** The work of the block's server ticker; none by default. */
    public void serverTick() {
    }
}
