// Stand-in for Minecraft's buffer source: vertices are recorded, lines as pairs of points.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import standin.host.Frame;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final List<double[]> vertices = new ArrayList<>();
        private RenderType current;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            current = type;
            return new VertexConsumer() {
                private final double[] vertex = new double[7];

                @Override
                public VertexConsumer m_5483_(double x, double y, double z) {
                    vertex[0] = x;
                    vertex[1] = y;
                    vertex[2] = z;
                    return this;
                }

                @Override
                public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
                    vertex[3] = red;
                    vertex[4] = green;
                    vertex[5] = blue;
                    vertex[6] = alpha;
                    return this;
                }

                @Override
                public void m_5752_() {
                    vertices.add(vertex.clone());
                }
            };
        }

        /** Ends the batch of one render type: each pair of its vertices is one recorded line. */
        public void m_109912_(RenderType type) {
            // All recorded vertices are paired here, whatever type they were requested for;
            // Minecraft ends only that type's buffer.
            for (int i = 0; i + 1 < vertices.size(); i += 2) {
                double[] from = vertices.get(i);
                double[] to = vertices.get(i + 1);
                Frame.drawAt("line", String.format("%s colour %.2f %.2f %.2f %.2f to %s", type,
                        from[3], from[4], from[5], from[6], Frame.world(to[0], to[1], to[2])), from[0], from[1], from[2]);
            }
            vertices.clear();
        }

        /**
         * Ends only the last requested type here; Minecraft's ends every pending batch.
         */
        public void m_109911_() {
            if (current != null) m_109912_(current);
        }
    }
}
