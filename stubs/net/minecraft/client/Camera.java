// Stand-in for Minecraft's camera: at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() { return position; }
    public void setPosition(Vec3 newPosition) { position = newPosition; }
}
