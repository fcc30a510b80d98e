// Stand-in for Minecraft's text formats used by the project.
package net.minecraft;

public enum ChatFormatting {
    AQUA, GOLD, RED, WHITE
}
