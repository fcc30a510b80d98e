// Stand-in for Minecraft's items used by the project and the start.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41852_ = new Item("air");
    public static final Item f_42740_ = new ShieldItem("shield");
    public static final Item f_42383_ = new Item("iron_sword");
    public static final Item f_42613_ = new Item("fire_charge");

    private Items() {
    }
}
