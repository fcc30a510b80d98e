// Stand-in for Twilight Forest's Hydra head controller: one head entity and its attack state.
package twilightforest.entity.boss;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class HydraHeadContainer {
    public final HydraHead headEntity;
    protected final Hydra hydra;
    protected final int headNum;
    public boolean isSecondaryAttacking;
    private boolean active;
    private boolean attacking;
    @Nullable private Entity targetEntity;

    public HydraHeadContainer(Hydra hydra, int number, boolean startActive) {
        this.hydra = hydra;
        this.headNum = number;
        this.active = startActive;
        this.headEntity = new HydraHead(hydra);
    }

    public boolean isActive() { return active; }
    public void setActive(boolean value) { active = value; }
    public boolean isAttacking() { return attacking; }
    public boolean isIdle() { return active && !attacking; }
    public void endCurrentAction() { attacking = false; }
    public void setTargetEntity(@Nullable Entity target) { targetEntity = target; }
    @Nullable public Entity getTargetEntity() { return targetEntity; }
}
