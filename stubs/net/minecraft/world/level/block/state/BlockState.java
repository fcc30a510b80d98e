// Stand-in for Minecraft's block state: its block, its collision shape, its destroy speed, and
// Forge's check whether an entity may destroy it.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() { return block; }
    public boolean m_60795_() { return !block.isSolid(); }
    public boolean m_60713_(Block other) { return block == other; }
    public float m_60800_(Level level, BlockPos pos) { return block.destroyTime(); }

    /** Forge refuses only the ender dragon and the wither some blocks; neither lives in this world. */
    public boolean canEntityDestroy(Level level, BlockPos pos, Entity entity) { return true; }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.isSolid() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    @Override
    public String toString() { return block.toString(); }
}
