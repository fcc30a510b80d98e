package com.cyvebex.bossrefactortf.boss.knightphantom;

import net.minecraft.world.entity.Entity;

/**
 * Access to the phantom weapon-throwing goal's launch behaviour.
 */
public interface PhantomThrowWeaponGoalAccess {
    /**
     * Throws an axe at the given entity.
     */
    void bossRefactorTF$launchAxeAt(Entity target);

    /**
     * Launches the pick volley; takes no target.
     */
    void bossRefactorTF$launchPicks();
}
