// Stand-in for Minecraft's baked model: named quads, the unculled ones under a null direction.
package net.minecraft.client.resources.model;

import java.util.List;

import org.joml.Vector3f;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class BakedModel {
    private final String name;
    private final List<BakedQuad> unculled;

    /** A model of one unit square facing +Z, as a flat item such as a shield face is. */
    public BakedModel(String name) {
        this.name = name;
        this.unculled = List.of(new BakedQuad(new Vector3f[] {new Vector3f(0, 0, 0), new Vector3f(1, 0, 0),
                new Vector3f(1, 1, 0), new Vector3f(0, 1, 0)}));
    }

    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        return side == null ? unculled : List.of();
    }

    @Override
    public String toString() { return name; }
}
