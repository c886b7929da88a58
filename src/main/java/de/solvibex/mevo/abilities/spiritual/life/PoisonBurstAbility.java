/*
 * Poisons every living entity near the caster in one instant burst, for both players and NPCs.
 * Both entry points pass the caster's own position as the center. burst sends decorative particles
 * first. It then queries a box around the center and keeps only entities inside a 5-block sphere.
 * The caster and dead entities are excluded.
 */
package de.solvibex.mevo.abilities.spiritual.life;

import de.solvibex.mevo.abilities.core.Ability;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Poison Burst.
 * Poisons all nearby entities instantly in a 5-block radius (Poison II, 5 s).
 * Costs 35 SP.
 */
public class PoisonBurstAbility extends Ability {

    private static final double RADIUS = 5.0;
    /**
     * Duration in ticks; 100 ticks at 20 ticks per second is 5 seconds.
     */
    private static final int POISON_DUR = 100;
    /**
     * Amplifier 1 shows as Poison II because the displayed level is the amplifier plus one.
     */
    private static final int POISON_AMP = 1;

    public PoisonBurstAbility() {
        super("poison_burst", 10f, 35, Set.of());
        this.canBeUsedByNPC  = true;
        this.hasOptimalDistance = true;
        this.optimalDistance    = 5f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        burst(player, player.position(), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        burst(npc, npc.position(), level);
    }

    @Override public boolean isSelectable() { return true; }

    private static void burst(LivingEntity caster, Vec3 center, ServerLevel level) {
        // The particles are visual only; their 2.5 spread only roughly matches the real radius.
        level.sendParticles(ParticleTypes.EFFECT,
                center.x, center.y + 1, center.z, 60, 2.5, 0.5, 2.5, 0.3);
        level.sendParticles(ParticleTypes.SPLASH,
                center.x, center.y + 0.5, center.z, 30, 2.0, 0.3, 2.0, 0.1);

        // The box reaches 2 blocks below and 4 above the feet, so the spherical filter below also
        // caps the vertical range.
        AABB box = new AABB(
                center.x - RADIUS, center.y - 2, center.z - RADIUS,
                center.x + RADIUS, center.y + 4, center.z + RADIUS);

        // The distance test trims the box corners. An entity offset by 4 on x and 4 on z is inside
        // the box, but at about 5.66 blocks away it is excluded. The effect flags set ambient off,
        // with particles and the icon shown.
        level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != caster && e.isAlive() && e.position().distanceTo(center) <= RADIUS
        ).forEach(e -> e.addEffect(
                new MobEffectInstance(MobEffects.POISON, POISON_DUR, POISON_AMP, false, true, true)));
    }
}
