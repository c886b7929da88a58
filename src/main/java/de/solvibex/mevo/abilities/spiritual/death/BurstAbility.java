/*
 * Provides two sub-abilities chosen by index. Repel pushes every living entity in a cube around
 * the caster outward and upward. Closer entities get a stronger shove, and each one takes damage
 * and the wind ability property. A ring of cloud particles marks the area. Jump replaces the
 * caster's vertical speed with a fixed launch, keeps horizontal momentum, and clears accumulated
 * fall distance.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BurstAbility extends SelectableAbility {

    private static final float  REPEL_RADIUS     = 6.0f;
    private static final float  REPEL_DAMAGE     = 3.0f;
    private static final double REPEL_STRENGTH   = 1.2;
    private static final double REPEL_LIFT       = 0.4;   // upward component for arc

    /**
     * Replaces the vertical velocity outright; it is not added to the current speed.
     */
    private static final double JUMP_POWER       = 1.2;

    public BurstAbility() {
        super("burst", 5.0f, 25, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[] { "mevo.ability.burst.repel", "mevo.ability.burst.jump" };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        switch (index) {
            // Indexes other than 0 and 1 do nothing.
            case 0 -> repel(player, level);
            case 1 -> jump(player, level);
        }
    }

    // ── Repel ─────────────────────────────────────────────────────────────────

    private void repel(Player player, ServerLevel level) {
        // The push direction is taken from the caster's mid-height, so targets at foot level are
        // pushed slightly downward along the direction vector. The vertical part is discarded
        // anyway when velocity is set.
        Vec3 origin = player.position().add(0, player.getBbHeight() / 2.0, 0);

        AABB area = new AABB(
            player.getX() - REPEL_RADIUS, player.getY() - REPEL_RADIUS, player.getZ() - REPEL_RADIUS,
            player.getX() + REPEL_RADIUS, player.getY() + REPEL_RADIUS, player.getZ() + REPEL_RADIUS);

        List<LivingEntity> targets = level.getEntitiesOfClass(
            LivingEntity.class, area,
            e -> e.isAlive() && e != player);

        for (LivingEntity target : targets) {
            // Direction AWAY from player
            Vec3 dir = target.position().subtract(origin).normalize();
            // Vec3.normalize returns a zero vector when the offset is nearly zero, so a target at
            // the origin is pushed along +X instead.
            if (dir.lengthSqr() < 1.0E-6) dir = new Vec3(1, 0, 0);

            // Scale by proximity: closer = harder push
            double dist   = target.distanceTo(player);
            // Distance is measured between entity positions. For example, 0 blocks gives strength
            // 1.2, 3 blocks gives 0.6, and 6 blocks or more (cube corners reach about 10.4) is
            // floored at 0.2 × 1.2 = 0.24.
            double falloff = 1.0 - (dist / (double) REPEL_RADIUS);
            double strength = REPEL_STRENGTH * Math.max(0.2, falloff);

            // Arc: horizontal push + upward lift
            target.setDeltaMovement(dir.x * strength, REPEL_LIFT, dir.z * strength);
            // Marks the velocity change so it is sent to the client; without it, a pushed player
            // would not move.
            target.hurtMarked = true;

            // Damage
            target.hurt(level.damageSources().mobAttack(player), REPEL_DAMAGE);

            // Wind property
            AbilityPropertyApplier.apply(AbilityProperty.WIND, player, target, level, REPEL_DAMAGE);
        }

        // Wind ring particles
        int steps = 24;
        for (int i = 0; i < steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            // Rings at radii 1, 2.5, 4 and 5.5 times 24 angles give 96 particles.
            for (float r = 1.0f; r <= REPEL_RADIUS; r += 1.5f) {
                double px = player.getX() + Math.cos(angle) * r;
                double pz = player.getZ() + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.CLOUD, px, player.getY() + 0.5, pz,
                    1, 0, 0.1, 0, 0.02);
            }
        }
    }

    // ── Jump ──────────────────────────────────────────────────────────────────

    private void jump(Player player, ServerLevel level) {
        // Set upward velocity
        player.setDeltaMovement(
            player.getDeltaMovement().x,
            JUMP_POWER,
            player.getDeltaMovement().z);
        player.hurtMarked = true;
        // Clears fall distance built up before the jump, so a cast mid-fall prevents damage from
        // that earlier fall.
        player.resetFallDistance();

        // Air burst particle
        level.sendParticles(ParticleTypes.CLOUD,
            player.getX(), player.getY(), player.getZ(),
            20, 0.4, 0.1, 0.4, 0.08);
        level.sendParticles(ParticleTypes.POOF,
            player.getX(), player.getY(), player.getZ(),
            10, 0.3, 0.05, 0.3, 0.05);
    }
}
