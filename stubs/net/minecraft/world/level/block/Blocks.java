// Stand-in for Minecraft's blocks used by the project and the stand-in world.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block f_50016_ = new Block("air", false);
    public static final Block f_50069_ = new Block("stone", true, 1.5F);
    public static final Block f_50354_ = new Block("packed_ice", true, 0.5F);

    private Blocks() {
    }
}
