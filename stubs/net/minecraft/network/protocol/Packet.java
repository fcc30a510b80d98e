// Stand-in for Minecraft's network packet: here a spawn packet naming its entity.
package net.minecraft.network.protocol;

public final class Packet<T> {
    private final Object payload;

    public Packet(Object payload) {
        this.payload = payload;
    }

    public Object payload() { return payload; }
}
