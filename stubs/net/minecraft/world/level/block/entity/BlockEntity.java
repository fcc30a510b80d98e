// Stand-in for Minecraft's block entity: the type a level's block entity lookup answers with.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
