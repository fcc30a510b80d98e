// Stand-in for Minecraft's attribute: a default value and bounds.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double m_22082_() { return defaultValue; }
    /**
     * A NaN value stays NaN here, where Minecraft's ranged attribute gives the minimum.
     */
    public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); }
    public String m_22087_() { return name; }
}
