/*
 * Applies the MIND property to one living target. A player caster picks the closest entity that
 * their look ray hits within 10 blocks, with the ray stopped by the first solid block. A hit plays
 * soul particles and a wither sound on the target. An NPC caster instead targets the entity it
 * last hurt, if that entity is alive and in range, and gets no particles or sound.
 */
package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Grey — Frenzy.
 *
 * <p>Applies a {@link AbilityProperty#MIND} property to the targeted entity in range
 * and plays a soul particle and sound effect on it.
 *
 * @see AbilityProperty
 * @see AbilityPropertyApplier
 */
public class FrenzyAbility extends SelectableAbility {

    /**
     * This one range limits both the player ray and the NPC distance check.
     */
    private static final float RANGE = 10f;

    public FrenzyAbility() {
        super("frenzy", 4f, 20, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        LivingEntity target = getTargetedEntity(sp, level, RANGE);
        // If no entity is under the crosshair, nothing is applied and no effects play.
        if (target == null) return;

        AbilityPropertyApplier.apply(AbilityProperty.MIND, sp, target, level);

        // Visual on hit location
        Vec3 hitPos = target.getEyePosition().subtract(0, 0.3, 0);
        // Particles spawn 0.3 below the target's eyes: 15 soul particles spread 0.4 on each axis,
        // at speed 0.05.
        level.sendParticles(ParticleTypes.SOUL,
                hitPos.x, hitPos.y, hitPos.z, 15, 0.4, 0.4, 0.4, 0.05);
        // A null player means every nearby listener hears the sound; pitch 1.6 raises it above
        // normal.
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.WITHER_AMBIENT,
                SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    private static LivingEntity getTargetedEntity(ServerPlayer sp, ServerLevel level, float range) {
        Vec3 eye  = sp.getEyePosition();
        Vec3 end  = eye.add(sp.getLookAngle().scale(range));
        // Block colliders are clipped and fluids ignored, so the ray passes through water but
        // stops at walls.
        BlockHitResult bhr = level.clip(
                new ClipContext(eye, end,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, sp));
        // Cutting the segment at the block hit excludes entities behind a wall.
        Vec3 stop = bhr.getType() == HitResult.Type.BLOCK
                ? bhr.getLocation() : end;

        // This broad-phase box is the caster's box stretched along the look vector and grown by 1
        // block; the exact test follows below.
        AABB aabb = sp.getBoundingBox()
                .expandTowards(sp.getLookAngle().scale(range)).inflate(1.0);
        double closestDist = Double.MAX_VALUE;
        LivingEntity found = null;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e.isAlive() && e != sp)) {
            // Each candidate's box grows 0.3 so thin targets are easier to hit. For hits at 3 and
            // 6 blocks, the squared distances are 9 and 36, so the 3-block entity wins.
            AABB eb = e.getBoundingBox().inflate(0.3);
            Optional<Vec3> hit = eb.clip(eye, stop);
            if (hit.isPresent()) {
                double d = eye.distanceToSqr(hit.get());
                if (d < closestDist) { closestDist = d; found = e; }
            }
        }
        return found;
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // The entity this NPC most recently attacked; there is no line-of-sight check, only the
        // straight distance below.
        LivingEntity target = npc.getLastHurtMob();
        if (target == null || !target.isAlive()) return;
        if (npc.distanceTo(target) > RANGE) return;
        AbilityPropertyApplier.apply(AbilityProperty.MIND, npc, target, level);
    }
}
