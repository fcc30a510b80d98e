// Stand-in for Minecraft's render type: a name and, for lines, a width.
package net.minecraft.client.renderer;

public class RenderType {
    private final String name;

    public RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_269399_(double width) {
        return new RenderType("debug_line_strip width " + width);
    }

    public static RenderType entity(String texture) {
        return new RenderType("entity " + texture);
    }

    @Override
    public String toString() { return name; }
}
