/*
 * Aims a delayed area strike. execute ray-casts from the player's eye along the look direction,
 * takes the block hit or the ray's end as the target, telegraphs it with particles and a sound,
 * and schedules strikeBeam DELAY_TICKS later on ServerScheduler. The target is fixed at cast time,
 * so moving afterwards does not move the strike. strikeBeam draws the column and damages every
 * living entity, except the caster, inside a box around the target. It also applies HOLY to each
 * one and tells the caster when nothing was hit.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Call Light ability.
 *
 * <p>Targets a spot in the player's look direction and, after a brief
 * delay, strikes a beam of light there that deals {@value #DAMAGE} damage
 * to every {@link LivingEntity} in the beam column and applies
 * {@link AbilityProperty#HOLY} through {@link AbilityPropertyApplier}.
 *
 * <p>The target uses a server-side ray cast up to {@value #RANGE} blocks
 * in front; if it hits a block the hit location is used, otherwise the
 * end of the ray.
 */
public class CallLightAbility extends SelectableAbility {

    private static final float DAMAGE = 3.0f;
    private static final float RANGE = 15.0f;
    /**
     * The half-width of the damage box, so the column is 3 blocks across in x and z.
     */
    private static final float BEAM_RADIUS = 1.5f;
    /**
     * Used for both the particle layers (17 of them, y offsets 0 to 16) and the top of the damage
     * box.
     */
    private static final int BEAM_HEIGHT = 16;
    /**
     * At the standard 20 ticks per second, this is half a second between the telegraph and the
     * strike.
     */
    private static final int DELAY_TICKS = 10;

    public CallLightAbility() {
        super("call_light", 8.0f, 55, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel world) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle();
        Vec3 end = eye.add(look.scale(RANGE));
        // COLLIDER stops the ray at blocks with collision shapes, and Fluid.NONE lets it pass
        // through water and lava.
        BlockHitResult hit = world.clip(new ClipContext(
                eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                sp));

        // On a miss the target is the full 15 blocks along the look vector, even in open air.
        Vec3 target = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();

        /* Telegraph the strike */
        world.sendParticles(ParticleTypes.END_ROD,
                target.x, target.y + 0.5, target.z,
                25, 0.2 * 3, 0.2, 0.2 * 3, 0.06);
        world.playSound(null, target.x, target.y, target.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6f, 1.8f);

        // The lambda captures the caster, level and target now. The strike therefore lands where
        // it was aimed and is still credited to this player.
        ServerScheduler.scheduleDelayed(DELAY_TICKS, () -> strikeBeam(sp, world, target), world);
    }

    private static void strikeBeam(ServerPlayer caster, ServerLevel world, Vec3 target) {
        // The loop runs inclusive of BEAM_HEIGHT, drawing 17 particle rings.
        for (int y = 0; y <= BEAM_HEIGHT; y++) {
            world.sendParticles(ParticleTypes.END_ROD,
                    target.x, target.y + y, target.z,
                    4, 0.15 * 3, 0.05, 0.15 * 3, 0.01);
        }
        world.sendParticles(ParticleTypes.FLASH, target.x, target.y, target.z, 3, 0.3, 0.1, 0.3, 0.0);
        world.playSound(null, target.x, target.y, target.z,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.4f, 2.0f);
        world.playSound(null, target.x, target.y, target.z,
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 1.5f);

        // Example: a target at (10, 64, 10) gives a box from x 8.5 to 11.5, y 63.5 to 80 and z 8.5
        // to 11.5.
        AABB column = new AABB(
                target.x - BEAM_RADIUS, target.y - 0.5, target.z - BEAM_RADIUS,
                target.x + BEAM_RADIUS, target.y + BEAM_HEIGHT, target.z + BEAM_RADIUS);
        // Dead entities and the caster are excluded, so the caster never hurts themself.
        List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class, column,
                e -> e.isAlive() && e != caster);

        // playerAttack credits the damage to the caster.
        DamageSource src = world.damageSources().playerAttack(caster);
        for (LivingEntity victim : victims) {
            victim.hurt(src, DAMAGE);
            AbilityPropertyApplier.apply(AbilityProperty.HOLY, caster, victim, world);
            world.sendParticles(ParticleTypes.FLASH,
                    victim.getX(), victim.getY() + 1, victim.getZ(),
                    2, 0.2, 0.2, 0.2, 0.0);
        }

        if (victims.isEmpty()) {
            // The true flag shows the message on the action bar instead of in chat.
            caster.displayClientMessage(Component.literal("The light finds no mark.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    @Override
    protected void executeAsNPC(net.minecraft.world.entity.LivingEntity npc, ServerLevel world) {}
}
