// Stand-in for Minecraft's font: six pixels a character, text drawing recorded with its colour.
package net.minecraft.client.gui;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import standin.host.Frame;

public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /**
     * Every character counts six pixels here; Minecraft sums each glyph's own width.
     */
    public int m_92852_(Component text) {
        return text.getString().length() * 6;
    }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        Frame.draw("text", String.format("\"%s\" %s colour %08X", text.getString(), mode, color), pose, x, y, 0.0F);
        return (int) x + m_92852_(text);
    }
}
