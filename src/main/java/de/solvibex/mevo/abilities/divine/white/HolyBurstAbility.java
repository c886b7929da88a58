/*
 * Deals distance-scaled damage to every living entity around the caster and marks each one with
 * the HOLY property. execute passes a server player to burst as both the credited attacker and the
 * centre of the blast. executeAsNPC repeats the damage loop around the NPC, using magic damage and
 * skipping the HOLY property, particles and sound.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Holy Burst: explosion of light around the caster.
 * Damages all living entities within 6 blocks with HOLY property.
 * Caster is unaffected. Damage falls off with distance.
 */
public class HolyBurstAbility extends SelectableAbility {

    private static final float RADIUS = 6.0f;
    private static final float DAMAGE = 2.5f;
    /**
     * Dust colour given as RGB in the 0–1 range, with a particle scale of 5.
     */
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.84313726f, 0.0f), 5.0f);

    public HolyBurstAbility() {
        super("holy_burst", 6.0f, 45, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        burst(sp, sp, level);
    }

    private static void burst(ServerPlayer caster, LivingEntity origin, ServerLevel level) {
        // The damage is credited to the caster as a player attack.
        DamageSource src = level.damageSources().playerAttack(caster);

        AABB box = origin.getBoundingBox().inflate(RADIUS);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && e != caster);

        // HOLY is applied to each victim in range after the hurt call, whatever that call returns.
        for (LivingEntity victim : victims) {
            float dist = victim.distanceTo(origin);
            // The box search returns a cube; this check trims it to a sphere of RADIUS.
            if (dist > RADIUS) continue;

            // Damage falls off to half at edge
            float falloff = 1.0f - (dist / RADIUS) * 0.5f;
            // Falloff runs from 1.0 at the centre to 0.5 at the edge, so a victim 3 blocks away
            // takes 2.5 × 0.75 = 1.875.
            victim.hurt(src, DAMAGE * falloff);

            // Apply HOLY property
            AbilityPropertyApplier.apply(AbilityProperty.HOLY, caster, victim, level);
        }

        // Particle burst — wide gold/white sphere
        double x = origin.getX(), y = origin.getY() + 1.0, z = origin.getZ();
        // Particles are centred one block above the origin's feet, with spreads scaled from
        // RADIUS.
        level.sendParticles(GOLD_DUST, x, y, z, 120, RADIUS * 0.7, RADIUS * 0.4, RADIUS * 0.7, 0.0);
        level.sendParticles(ParticleTypes.FLASH, x, y, z, 4, 0.5, 0.2, 0.5, 0.0);
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 60, RADIUS * 0.6, RADIUS * 0.3, RADIUS * 0.6, 0.04);

        level.playSound(null, x, y, z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.6f);
        level.playSound(null, x, y, z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.3f, 2.0f);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        AABB box = npc.getBoundingBox().inflate(RADIUS);
        level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && e != npc)
                .forEach(victim -> {
                    float dist = victim.distanceTo(npc);
                    if (dist <= RADIUS) {
                        float falloff = 1.0f - (dist / RADIUS) * 0.5f;
                        // Unlike burst, no attacker is recorded here: the NPC deals plain magic
                        // damage.
                        victim.hurt(level.damageSources().magic(), DAMAGE * falloff);
                    }
                });
    }
}
