// Stand-in for Minecraft's block state: its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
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
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.isSolid() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    @Override
    public String toString() { return block.toString(); }
}
