/*
 * Player and NPC casts both run the same burst, so they behave alike. The burst hurts and
 * nauseates every other living entity near the caster, then sends one cloud of yellow dust at the
 * caster. It needs no target, has no optimal distance and reads no per-player state, so any caster
 * position works.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Burst AoE around the caster: deals 1.5 damage and applies Nausea for 5s to all living
 * entities within range.
 */
public class PollenDustAbility extends Ability {

    private static final float DAMAGE = 1.5f;
    private static final float RADIUS = 5f;

    public PollenDustAbility() {
        super(
            "pollen_dust",
            7.0f,
            30,
            Set.of()
        );
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = false;
        this.abilityProperties = Set.of(AbilityProperty.NATURE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        burst(player, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        burst(npc, level);
    }

    private void burst(LivingEntity caster, ServerLevel level) {
        // inflate grows each side of the caster's own hitbox by 5, so the area is a box, not a
        // sphere. An entity near a corner can be up to about 5·√3 ≈ 8.7 blocks beyond the hitbox
        // and still be hit.
        AABB area = caster.getBoundingBox().inflate(RADIUS);
        // The filter keeps out the caster and dead entities. Everything else in the box is hit,
        // including allies and other players.
        List<LivingEntity> targets = level.getEntitiesOfClass(
            LivingEntity.class, area,
            e -> e != caster && e.isAlive()
        );

        for (LivingEntity target : targets) {
            // The source is mobAttack even when a player casts this, so the hit counts as a mob
            // attack by the caster.
            target.hurt(level.damageSources().mobAttack(caster), DAMAGE);
            // 100 ticks is 5 seconds of Nausea at amplifier 0. The effect is applied after the
            // damage on each target.
            target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0, false, true, true));
        }

        var dustV = new Vector3f(1.0f, 0.85f, 0.0f);
        DustParticleOptions dust =
            new DustParticleOptions(dustV, 1.2f);
        // 80 particles are spread ±2.5 on x and z and ±1.0 on y around a point one block above the
        // caster's feet.
        level.sendParticles(dust,
            caster.getX(), caster.getY() + 1.0, caster.getZ(),
            80,
            2.5, 1.0, 2.5,
            0.05);
    }
}
