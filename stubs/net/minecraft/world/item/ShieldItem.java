// Stand-in for Minecraft's shield item.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(String name) {
        super(name);
    }
}
