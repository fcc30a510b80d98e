// Stand-in for Twilight Forest's knight phantom formation goal: runs the knight's formation
// clock, lets the lowest-numbered knight send a random knight to charge after each hover, and
// flies the knight to its formation's destination (a ring above the home point, or the charge).
package twilightforest.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.boss.KnightPhantom;

public class PhantomUpdateFormationAndMoveGoal extends Goal {
    private final KnightPhantom boss;

    public PhantomUpdateFormationAndMoveGoal(KnightPhantom boss) {
        this.boss = boss;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return boss.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        boss.setTicksProgress(boss.getTicksProgress() + 1);
        if (boss.getTicksProgress() >= boss.getMaxTicksForFormation()) switchToNextFormation();
        Vec3 destination = getDestination();
        boss.m_21566_().m_6849_(destination.f_82479_, destination.f_82480_, destination.f_82481_, boss.isChargingAtPlayer() ? 2.0D : 1.0D);
        LivingEntity target = boss.m_5448_();
        if (boss.isChargingAtPlayer() && target != null && boss.m_20191_().m_82400_(0.5D).m_82381_(target.m_20191_())) {
            boss.m_7327_(target);
        }
    }

    protected void switchToNextFormation() {
        LivingEntity target = boss.m_5448_();
        if (boss.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_START) {
            if (target != null) boss.setChargePos(target.m_20183_());
            boss.switchToFormation(KnightPhantom.Formation.ATTACK_PLAYER_ATTACK);
            return;
        }
        List<KnightPhantom> knights = boss.getNearbyKnights();
        boolean leader = knights.stream().min(Comparator.comparingInt(KnightPhantom::getNumber)).orElse(boss) == boss;
        if (boss.getCurrentFormation() == KnightPhantom.Formation.HOVER && leader && target != null) {
            makeARandomKnightCharge(knights);
        } else {
            boss.switchToFormation(KnightPhantom.Formation.HOVER);
        }
    }

    /** One knight, picked at random, charges; the others wait for it. */
    protected void makeARandomKnightCharge(List<KnightPhantom> knights) {
        KnightPhantom charger = knights.get(boss.m_217043_().m_188503_(knights.size()));
        for (KnightPhantom knight : knights) {
            knight.switchToFormation(knight == charger
                    ? KnightPhantom.Formation.ATTACK_PLAYER_START : KnightPhantom.Formation.WAITING_FOR_LEADER);
        }
    }

    /** Where a charging knight flies: it holds still while it starts, then dashes at the charge position. */
    protected Vec3 getAttackPlayerPosition() {
        return boss.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_ATTACK
                ? Vec3.m_82528_(boss.getChargePos()) : boss.m_20182_();
    }

    /** Charging knights follow their charge; the others keep their place on a ring five blocks above home. */
    protected Vec3 getDestination() {
        if (boss.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_START
                || boss.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_ATTACK) {
            return getAttackPlayerPosition();
        }
        GlobalPos home = boss.getRestrictionPoint();
        Vec3 centre = home != null ? Vec3.m_82512_(home.m_122646_()) : boss.m_20182_();
        double angle = boss.getNumber() * Math.PI / 3.0D;
        return centre.m_82520_(Math.sin(angle) * 6.0D, 5.0D, Math.cos(angle) * 6.0D);
    }
}
