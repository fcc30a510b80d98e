// Stand-in for SenDimS's leader API: leader types and leaders with their profile, parry window,
// parried time and stun, and the parry a player makes against an open window.
package com.cyvebex.slashblade_sendims.api.leader;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import com.cyvebex.slashblade_sendims.api.leader.event.LeaderParriedEvent;
import com.cyvebex.slashblade_sendims.api.leader.event.LeaderParryAttemptEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public final class LeaderApi {
    private static final class Leader {
        final LeaderProfile profile;
        boolean windowOpen;
        long parriedUntil;
        long stunnedUntil;

        Leader(LeaderProfile profile) {
            this.profile = profile;
        }
    }

    private static final Map<EntityType<?>, LeaderProfile> TYPES = new HashMap<>();
    private static final Map<LivingEntity, Leader> LEADERS = new WeakHashMap<>();

    private LeaderApi() {
    }

    /** False when the type already has another profile. */
    public static synchronized boolean registerLeaderType(EntityType<? extends LivingEntity> type, LeaderProfile profile) {
        return TYPES.computeIfAbsent(type, key -> profile) == profile;
    }

    /** False when the entity already leads under another profile. */
    public static synchronized boolean registerLeader(LivingEntity entity, LeaderProfile profile) {
        return LEADERS.computeIfAbsent(entity, key -> new Leader(profile)).profile == profile;
    }

    /** A leader, or on the client the twin of one (same UUID), or an entity of a leader type. */
    public static synchronized boolean isLeader(LivingEntity entity) {
        if (TYPES.containsKey(entity.m_6095_())) return true;
        for (LivingEntity leader : LEADERS.keySet()) {
            if (leader.m_20148_().equals(entity.m_20148_())) return true;
        }
        return false;
    }

    /**
     * The leader SenDimS keeps for an entity: itself, or for the client's twin of a leader the
     * leader with its UUID (client and server share one game, as in single player).
     */
    public static synchronized LivingEntity leaderOf(LivingEntity entity) {
        for (LivingEntity leader : LEADERS.keySet()) {
            if (leader.m_20148_().equals(entity.m_20148_()) && !leader.m_9236_().m_5776_()) return leader;
        }
        return entity;
    }

    public static synchronized Optional<LeaderSnapshot> getSnapshot(LivingEntity entity) {
        Leader leader = LEADERS.get(entity);
        if (leader == null) return Optional.empty();
        long now = entity.m_9236_().m_46467_();
        return Optional.of(new LeaderSnapshot(leader.profile, leader.windowOpen, now < leader.parriedUntil,
                (int) Math.max(0L, leader.stunnedUntil - now)));
    }

    public static synchronized boolean isParryable(LivingEntity entity) {
        Leader leader = LEADERS.get(entity);
        return leader != null && leader.windowOpen;
    }

    public static synchronized boolean isParried(LivingEntity entity) {
        return getSnapshot(entity).map(LeaderSnapshot::parried).orElse(false);
    }

    public static synchronized boolean openParryWindow(LivingEntity entity) {
        Leader leader = LEADERS.get(entity);
        if (leader == null) return false;
        leader.windowOpen = true;
        return true;
    }

    public static synchronized boolean closeParryWindow(LivingEntity entity) {
        Leader leader = LEADERS.get(entity);
        if (leader == null) return false;
        leader.windowOpen = false;
        return true;
    }

    /**
     * A player's parry against a leader: only an open window can be parried. The attempt event
     * lets the leader's mod decide; a PARRY decision marks the leader parried and stunned for the
     * ticks the event carries, closes the window and posts the parried event.
     */
    public static boolean tryParry(LivingEntity actor, LivingEntity target, ResourceLocation sourceId) {
        Leader leader;
        synchronized (LeaderApi.class) {
            leader = LEADERS.get(target);
        }
        if (leader == null || !leader.windowOpen) return false;
        LeaderParryAttemptEvent attempt = new LeaderParryAttemptEvent(actor, target, sourceId);
        MinecraftForge.EVENT_BUS.post(attempt);
        if (attempt.getDecision() != LeaderParryDecision.PARRY) return false;
        long now = target.m_9236_().m_46467_();
        synchronized (LeaderApi.class) {
            leader.windowOpen = false;
            leader.parriedUntil = now + attempt.getParriedTicks();
            leader.stunnedUntil = now + attempt.getStunTicks();
        }
        MinecraftForge.EVENT_BUS.post(new LeaderParriedEvent(actor, target, sourceId));
        return true;
    }
}
