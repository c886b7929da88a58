/*
 * Performs a short-range melee stab. For a player caster it scales damage by the caster's race
 * point, picks the nearest living entity roughly in front within reach, hurts it, applies the MIND
 * property and shows particles and a sound; on a miss it only puffs smoke at the reach point. NPC
 * casters instead strike the mob they last hurt, with flat damage.
 */
package de.solvibex.mevo.abilities.divine.black;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Divine black active: Shadow Stab.
 * Melee attack that applies the mind property to the target.
 */
public class ShadowStabAbility extends SelectableAbility {

    /**
     * Per-point damage factor: a race point of 3 gives 2.0 * 3 = 6.0 damage, and a race point of 0
     * gives none.
     */
    private static final float DAMAGE_MULTIPLIER = 2.0f;
    private static final float RANGE = 3.0f;

    public ShadowStabAbility() {
        super("shadow_stab", 4.0f, 15, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        float physDamage = DAMAGE_MULTIPLIER * tier;
        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle();
        // Point 3 blocks from the eyes along the look vector; it is used only to place the miss
        // particles.
        Vec3 end = eye.add(look.scale(RANGE));

        // Find target within range
        AABB searchBox = sp.getBoundingBox().expandTowards(look.scale(RANGE)).inflate(1.0);
        // The box is the caster's bounding box stretched 3 blocks toward the look direction and
        // grown by 1 on every side, so it only pre-filters candidates and the direction test below
        // decides.
        Optional<LivingEntity> target = level.getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e.isAlive() && e != sp)
            .stream()
            .filter(e -> {
                // Direction runs from the caster's position to the entity's position; a dot
                // product above 0.5 with the unit look vector keeps only entities within about 60
                // degrees of where the caster faces.
                Vec3 toEntity = e.position().subtract(sp.position()).normalize();
                return toEntity.dot(look) > 0.5;
            })
            .min(Comparator.comparingDouble(e -> e.distanceToSqr(sp)));

        if (target.isEmpty()) {
            // Shadow particles even on miss
            level.sendParticles(ParticleTypes.SMOKE, end.x, end.y, end.z, 8, 0.1, 0.1, 0.1, 0.02);
            return;
        }

        LivingEntity hit = target.get();
        // Damage is credited to the caster as a player attack before MIND is applied to the same
        // target.
        hit.hurt(level.damageSources().playerAttack(sp), physDamage);
        AbilityPropertyApplier.apply(AbilityProperty.MIND, sp, hit, level);

        // Shadow particles on hit
        Vec3 hitPos = hit.getEyePosition().subtract(0, 0.3, 0);
        level.sendParticles(ParticleTypes.SOUL, hitPos.x, hitPos.y, hitPos.z, 12, 0.3, 0.4, 0.3, 0.04);
        level.sendParticles(ParticleTypes.SMOKE, hitPos.x, hitPos.y, hitPos.z, 6, 0.2, 0.2, 0.2, 0.02);
        // A null player argument sends the sound to everyone nearby, including the caster.
        level.playSound(null, hit.getX(), hit.getY(), hit.getZ(),
                SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        if (!(npc.level() instanceof ServerLevel sl)) return;

        // The NPC's target is the mob it last hurt, which must still be alive and within RANGE + 1
        // = 4 blocks.
        LivingEntity target = npc.getLastHurtMob();
        if (target == null || !target.isAlive()) return;
        if (npc.distanceTo(target) > RANGE + 1) return;

        // NPCs have no race point, so damage is the bare multiplier, 2.0.
        float physDamage = DAMAGE_MULTIPLIER;
        target.hurt(sl.damageSources().mobAttack(npc), physDamage);
        AbilityPropertyApplier.apply(AbilityProperty.MIND, npc, target, sl);
    }
}
