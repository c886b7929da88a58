/*
 * Fires one short-lived golden sword that flies straight from an origin and strikes the first
 * living entity it reaches. execute launches it from the caster's eyes along their look direction
 * through the public spawnDagger, which accepts any origin and direction. A repeating task then
 * checks each tick for a hit or a solid block and removes the projectile on either. NPC use skips
 * the projectile and damages the NPC's last victim directly.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.ConstructProjectileEntity;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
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

public class ConstructLightDaggerAbility extends SelectableAbility {

    private static final float DAMAGE = 1.2f;
    private static final float SPEED = 1.0f;
    private static final int LIFETIME_TICKS = 25;
    private static final float HIT_RADIUS = 0.5f;

    public ConstructLightDaggerAbility() {
        super("construct_light_dagger", 4.0f, 25, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        spawnDagger(sp, level, sp.getEyePosition(), sp.getLookAngle().normalize());
    }

    /**
     * direction should be unit length, because velocity is direction times SPEED and a longer
     * vector flies faster. Yaw and pitch follow from velocity: (1, 0, 0) gives yaw atan2(-1, 0) =
     * -90 degrees and pitch 0, while straight up gives pitch -90.
     */
    public static void spawnDagger(ServerPlayer caster, ServerLevel level, Vec3 origin, Vec3 direction) {
        ConstructProjectileEntity proj = new ConstructProjectileEntity(
                ModEntities.CONSTRUCT_PROJECTILE.get(), level, caster,
                new ItemStack(Items.GOLDEN_SWORD), LIFETIME_TICKS);

        Vec3 vel = direction.scale(SPEED);
        proj.setDeltaMovement(vel);
        float yaw = (float) Math.toDegrees(Math.atan2(-vel.x, vel.z));
        float pitch = (float) Math.toDegrees(Math.atan2(-vel.y, Math.sqrt(vel.x * vel.x + vel.z * vel.z)));
        proj.setYRot(yaw);
        proj.setXRot(pitch);
        proj.setPos(origin);
        level.addFreshEntity(proj);

        // The arrays let the task and its stop condition share mutable state; done latches once
        // the dagger hits, lands or disappears.
        boolean[] done = {false};
        int[] tick = {0};

        ServerScheduler.scheduleRepeating(1, 1, LIFETIME_TICKS, () -> {
            if (done[0] || !proj.isAlive()) { done[0] = true; return; }
            tick[0]++;
            Vec3 cur = proj.position();

            AABB hitBox = new AABB(cur.x - HIT_RADIUS, cur.y - HIT_RADIUS, cur.z - HIT_RADIUS,
                    cur.x + HIT_RADIUS, cur.y + HIT_RADIUS, cur.z + HIT_RADIUS);

            // Only the entity nearest the dagger's centre inside the 1-block cube is chosen, so
            // one dagger hurts at most one target.
            Optional<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e.isAlive() && e != caster)
                    .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(cur.x, cur.y, cur.z)));

            if (hit.isPresent()) {
                LivingEntity target = hit.get();
                target.hurt(level.damageSources().playerAttack(caster), DAMAGE);
                AbilityPropertyApplier.apply(AbilityProperty.HOLY, caster, target, level);
                level.sendParticles(ParticleTypes.FLASH, cur.x, cur.y, cur.z, 1, 0, 0, 0, 0);
                level.sendParticles(ParticleTypes.END_ROD, cur.x, cur.y, cur.z, 6, 0.2, 0.2, 0.2, 0.05);
                level.playSound(null, cur.x, cur.y, cur.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.8f, 1.4f);
                proj.discard();
                done[0] = true;
                return;
            }

            // Entities are checked before blocks, so a target pressed against a wall still takes
            // damage on the tick the dagger reaches it.
            if (!level.getBlockState(BlockPos.containing(cur)).isAir()) {
                proj.discard();
                done[0] = true;
            }
        }, level, () -> !done[0] && proj.isAlive());
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // The NPC deals the same 1.2 damage instantly, as magic damage, to the last mob it hurt,
        // with no projectile flight.
        LivingEntity target = npc.getLastHurtMob();
        if (target != null && target.isAlive()) {
            target.hurt(level.damageSources().magic(), 1.2f);
            AbilityPropertyApplier.apply(AbilityProperty.HOLY, npc, target, level);
        }
    }
}
