// Stand-in for Minecraft's baked quad: four corner positions.
package net.minecraft.client.renderer.block.model;

import org.joml.Vector3f;

public record BakedQuad(Vector3f[] corners) {
}
