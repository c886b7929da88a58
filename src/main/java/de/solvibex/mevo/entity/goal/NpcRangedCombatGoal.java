/*
 * Keeps an NPC inside a distance band around its current target while that target is alive. It
 * backs away when closer than minDistance, paths toward the target when farther than maxDistance,
 * and otherwise sidesteps around it. Each tick the NPC looks at the target and counts down its
 * strafe timer. A new navigation order is issued only when navCooldown has run out, so path
 * requests are spaced 6 or 8 ticks apart. The random strafeDir is shared by the retreat and
 * sidestep branches, so both curve the same way until it is re-rolled.
 */
package de.solvibex.mevo.entity.goal;

import de.solvibex.mevo.entity.custom.HumanNPCEntity;

import java.util.EnumSet;
import java.util.Random;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NpcRangedCombatGoal extends Goal {
    private final HumanNPCEntity entity;
    private final double moveSpeed;
    private final float minDistance;
    private final float maxDistance;

    private int navCooldown = 0;
    private int strafeDir = 1;
    private int strafeDirTimer = 0;

    private static final int STRAFE_FLIP_MIN = 40;
    private static final int STRAFE_FLIP_MAX = 60;

    private final Random rng = new Random();

    public NpcRangedCombatGoal(HumanNPCEntity entity, double moveSpeed, float minDistance, float maxDistance) {
        this.entity = entity;
        this.moveSpeed = moveSpeed;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        // Claiming both MOVE and LOOK keeps other goals with these flags from steering or turning
        // the NPC while this goal runs.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        resetStrafeTimer();
    }

    @Override public boolean canUse()             { return targetAlive(); }
    @Override public boolean canContinueToUse()   { return targetAlive(); }

    private boolean targetAlive() {
        LivingEntity t = entity.getTarget();
        return t != null && t.isAlive();
    }

    @Override
    public void tick() {
        LivingEntity target = entity.getTarget();
        if (target == null) return;

        double dist = entity.distanceTo(target);

        entity.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ(), 60f, 60f);

        strafeDirTimer--;
        if (strafeDirTimer <= 0) {
            // The new side is a coin flip, so it can come out the same as before, and the NPC
            // keeps circling the same way for another period.
            strafeDir = rng.nextBoolean() ? 1 : -1;
            resetStrafeTimer();
        }

        // The look and strafe-timer updates above still run during the cooldown; only new path
        // orders wait.
        if (navCooldown > 0) {
            navCooldown--;
            return;
        }

        if (dist < minDistance) {
            // Example: with the target 1 block along +x, away is (1,0,0) and perp is
            // (0,0,0.5·strafeDir). The sum normalizes to about (0.894,0,±0.447), and with
            // minDistance 6 it is scaled to 3 blocks, giving about (2.68,0,±1.34).
            Vec3 away = entity.position().subtract(target.position()).normalize();
            Vec3 perp = new Vec3(-away.z, 0, away.x).scale(strafeDir * 0.5);
            Vec3 move = away.add(perp).normalize().scale(minDistance * 0.5);
            // The goal keeps the NPC's current height and leaves the vertical route to the
            // pathfinder.
            entity.getNavigation().moveTo(
                    entity.getX() + move.x, entity.getY(), entity.getZ() + move.z, moveSpeed * 1.2);
            navCooldown = 6;

        } else if (dist > maxDistance) {
            entity.getNavigation().moveTo(target, moveSpeed);
            navCooldown = 8;

        } else {
            Vec3 toTarget = target.position().subtract(entity.position()).normalize();
            // The vector turned a quarter circle in the horizontal plane gives a point 1.5 blocks
            // to one side, so the NPC circles at 0.85 of its speed instead of closing in.
            Vec3 perp = new Vec3(-toTarget.z, 0, toTarget.x).scale(strafeDir * 1.5);
            entity.getNavigation().moveTo(
                    entity.getX() + perp.x, entity.getY(), entity.getZ() + perp.z, moveSpeed * 0.85);
            navCooldown = 6;
        }
    }

    @Override
    public void stop() {
        // Resetting navCooldown lets the next activation issue a path at once. The strafe timer
        // and direction carry over.
        entity.getNavigation().stop();
        navCooldown = 0;
    }

    private void resetStrafeTimer() {
        // nextInt excludes its bound, so the timer lands between 40 and 59 ticks.
        strafeDirTimer = STRAFE_FLIP_MIN + rng.nextInt(STRAFE_FLIP_MAX - STRAFE_FLIP_MIN);
    }
}
