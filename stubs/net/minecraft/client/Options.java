// Stand-in for Minecraft's client options: the text background opacity.
package net.minecraft.client;

public class Options {
    public int m_92170_(float opacity) {
        return (int) (opacity * 255.0F) << 24;
    }
}
