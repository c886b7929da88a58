/*
 * Summons a large hovering sword five blocks above the caster and holds it for a wind-up. It then
 * swings the sword down in front of the caster over twelve ticks, hurting living entities in a
 * forward cone. execute builds the entity, which a wind-up particle job and a delayed swing job
 * then share. The swing is a repeating task whose step counter, kept in a one-element array,
 * drives pitch, reach and height. The final step plays the slam and discards the entity, which
 * ends the task through its isAlive condition.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.ConstructProjectileEntity;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ConstructCleaveAbility extends SelectableAbility {

    private static final float DAMAGE = 5.0f;
    private static final float SWEEP_RADIUS = 3.5f;
    private static final int WIND_UP_TICKS = 10;
    private static final int SWING_TICKS = 12;
    private static final float VISUAL_SCALE = 4.0f;
    private static final DustParticleOptions GOLD_TRAIL = new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.0f), 2.5f);
    private static final DustParticleOptions BLUE_TRAIL = new DustParticleOptions(new Vector3f(0.2f, 0.8f, 1.0f), 2.5f);

    public ConstructCleaveAbility() {
        super("construct_cleave", 6.0f, 55, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        boolean diamond = tier >= 5;
        ItemStack sword = new ItemStack(diamond ? Items.DIAMOND_SWORD : Items.GOLDEN_SWORD);
        DustParticleOptions trail = diamond ? BLUE_TRAIL : GOLD_TRAIL;
        // Horizontal facing from yaw alone, ignoring pitch: yaw 0 gives (0, 0, 1) and yaw 90 gives
        // (-1, 0, 0).
        Vec3 forward = new Vec3(-Math.sin(Math.toRadians(sp.getYRot())), 0, Math.cos(Math.toRadians(sp.getYRot()))).normalize();
        Vec3 startPos = sp.position().add(0, 5, 0);

        ConstructProjectileEntity sword_ent = new ConstructProjectileEntity(
                ModEntities.CONSTRUCT_PROJECTILE.get(), level, sp, sword.copy(), WIND_UP_TICKS + SWING_TICKS + 5);
        sword_ent.setPos(startPos);
        sword_ent.setDeltaMovement(Vec3.ZERO);
        sword_ent.setYRot(sp.getYRot());
        sword_ent.setXRot(-90f);
        sword_ent.setVisualScale(VISUAL_SCALE);
        // noPhysics keeps block collisions from interfering while the swing sets the position by
        // hand.
        sword_ent.noPhysics = true;
        level.addFreshEntity(sword_ent);

        level.playSound(null, startPos.x, startPos.y, startPos.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7f, 0.6f);

        ServerScheduler.scheduleForDuration(0, 2, WIND_UP_TICKS, () -> {
            Vec3 p = sword_ent.position();
            level.sendParticles(trail, p.x, p.y, p.z, 4, 0.2, 0.4, 0.2, 0);
        }, null, level);

        // hitSet stops damage after the final step and swingTick counts steps; both are arrays so
        // the lambda can mutate them.
        boolean[] hitSet = {false};
        int[] swingTick = {0};

        ServerScheduler.scheduleDelayed(WIND_UP_TICKS, () -> {
            level.playSound(null, startPos.x, startPos.y, startPos.z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.7f);

            ServerScheduler.scheduleRepeating(0, 1, SWING_TICKS, () -> {
                if (!sword_ent.isAlive()) return;
                int t = swingTick[0]++;
                // Progress runs from 0 to 11/12, so pitch goes from -90 to 75, reach from 2 to
                // 3.375 blocks and height from 3.5 to about 0.29; at t = 6 the blade is level,
                // 2.75 blocks ahead and 1.75 up.
                float progress = t / (float) SWING_TICKS;
                float pitch = -90f + 180f * progress;
                float fwdDist = 2.0f + progress * 1.5f;
                float height = 3.5f * (1f - progress);
                // The caster's current position is read each step, so the swing follows a moving
                // caster while forward stays fixed from the cast.
                Vec3 newPos = sp.position().add(0, height, 0).add(forward.scale(fwdDist));
                sword_ent.setPos(newPos);
                sword_ent.setXRot(pitch);

                level.sendParticles(trail, newPos.x, newPos.y, newPos.z, 6, 0.3, 0.3, 0.3, 0);

                // Damage is applied on every step up to and including the last, so an entity that
                // stays in the cone is hurt on each step it remains there.
                if (!hitSet[0]) {
                    // The 7-block cube is only a coarse search; the filter keeps entities whose
                    // direction from the caster has a dot product above 0.3 with forward, about 73
                    // degrees to either side, and any height difference lowers that dot.
                    AABB sweepBox = new AABB(newPos.x - SWEEP_RADIUS, newPos.y - SWEEP_RADIUS, newPos.z - SWEEP_RADIUS,
                            newPos.x + SWEEP_RADIUS, newPos.y + SWEEP_RADIUS, newPos.z + SWEEP_RADIUS);
                    level.getEntitiesOfClass(LivingEntity.class, sweepBox,
                            e -> e.isAlive() && e != sp && e.position().subtract(sp.position()).normalize().dot(forward) > 0.3
                    ).forEach(victim -> {
                        victim.hurt(level.damageSources().playerAttack(sp), DAMAGE);
                        AbilityPropertyApplier.apply(AbilityProperty.HOLY, sp, victim, level);
                    });
                }

                // The final step sets hitSet only after that step's damage, then discards the
                // sword so the isAlive condition stops the task.
                if (t == SWING_TICKS - 1) {
                    hitSet[0] = true;
                    Vec3 slamPos = newPos;
                    level.sendParticles(trail, slamPos.x, slamPos.y, slamPos.z, 40, 1.5, 0.2, 1.5, 0.02);
                    level.sendParticles(ParticleTypes.EXPLOSION, slamPos.x, slamPos.y, slamPos.z, 3, 0.5, 0.1, 0.5, 0);
                    level.playSound(null, slamPos.x, slamPos.y, slamPos.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.8f, 1.6f);
                    sword_ent.discard();
                }
            }, level, sword_ent::isAlive);
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
