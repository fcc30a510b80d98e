// Stand-in for Minecraft's texture sheets.
package net.minecraft.client.renderer;

public final class Sheets {
    /**
     * A named marker only, without the game's render state.
     */
    private static final RenderType SHIELD = new RenderType("shield_sheet");

    private Sheets() {
    }

    public static RenderType m_110792_() { return SHIELD; }
}
