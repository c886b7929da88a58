/*
 * Fires a simulated acid bolt from just ahead of the caster's eyes, moving a fixed step each
 * scheduled tick and leaving particles along its path. Each tick it looks in a one-block box
 * around its position for a living entity other than the caster. The first one found takes damage,
 * gets Poison whose amplifier grows with the caster's race points, and loses durability on every
 * worn armor piece. Hitting a non-air block or covering the maximum distance also ends the flight.
 * Flight state lives in one-element arrays so the repeating lambda can change it between ticks.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class AcidArrowAbility extends SelectableAbility {

    private static final double SPEED = 1.6;
    /**
     * Serves both as the distance cap in blocks and as the repeat count given to the scheduler. At
     * SPEED 1.6 the distance check ends the flight first: 8 × 1.6 = 12.8 ≥ 12, so only eight
     * positions are ever tested.
     */
    private static final int MAX_DIST = 12;
    private static final float DAMAGE = 1.3f;
    private static final int POISON_TICKS = 100;
    private static final int BASE_TIER = 2;
    /**
     * Durability points taken from each damageable armor piece on a hit, not a multiplier of the
     * hit damage.
     */
    private static final int ARMOR_DMG_MULT = 3;
    private static final DustParticleOptions ACID =
        new DustParticleOptions(new Vector3f(0.3f, 0.9f, 0.1f), 1.0f);

    public AcidArrowAbility() {
        super("acid_arrow", 7.0f, 35, Set.of());
        this.canBeUsedByNPC = true;
        hasOptimalDistance = true;
        optimalDistance = 4.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server players can cast, and NPC casts do nothing here, so the race-point lookup
        // below always has player data to read.
        if (!(player instanceof ServerPlayer sp)) return;

        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Race points at or below BASE_TIER give amplifier 0. For example, 4 points give amplifier
        // 2, which is Poison III.
        final int amp = Math.max(0, tier - BASE_TIER);

        Vec3 start  = sp.getEyePosition().add(sp.getLookAngle().normalize().scale(0.5));
        Vec3 vel    = sp.getLookAngle().normalize().scale(SPEED);
        // These are single-element arrays because the lambda can only capture effectively final
        // locals but has to update position, hit state and distance each tick.
        Vec3[] pos  = { start };
        boolean[] done = { false };
        double[] dist  = { 0.0 };
        int maxTicks   = MAX_DIST;

        ServerScheduler.scheduleRepeating(0, 1, maxTicks, () -> {
            // Once a hit, block or distance limit sets done, any later scheduled runs return
            // immediately.
            if (done[0]) return;
            Vec3 cur = pos[0];

            level.sendParticles(ACID, cur.x, cur.y, cur.z, 2, 0.05, 0.05, 0.05, 0);
            level.sendParticles(ParticleTypes.ITEM_SLIME, cur.x, cur.y, cur.z, 1, 0.05, 0.05, 0.05, 0.01);

            // The box is one block wide and centred on the bolt. findFirst takes whatever the
            // query returns first, not the nearest entity.
            level.getEntitiesOfClass(LivingEntity.class,
                new AABB(cur.x - 0.5, cur.y - 0.5, cur.z - 0.5,
                         cur.x + 0.5, cur.y + 0.5, cur.z + 0.5),
                e -> e != sp && e.isAlive()
            ).stream().findFirst().ifPresent(e -> {
                done[0] = true;
                e.hurt(level.damageSources().playerAttack(sp), DAMAGE * getEquipmentDamageMultiplier(sp));
                reportHit(e, DAMAGE);
                e.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, amp, false, true, true));
                for (EquipmentSlot slot : new EquipmentSlot[] {
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
                    ItemStack armor = e.getItemBySlot(slot);
                    if (!armor.isEmpty() && armor.isDamageableItem())
                        armor.hurtAndBreak(ARMOR_DMG_MULT, e, slot);
                }
                level.sendParticles(ParticleTypes.ITEM_SLIME,
                    cur.x, cur.y, cur.z, 12, 0.3, 0.3, 0.3, 0.05);
            });

            // Only checked when no entity was hit this tick, so an entity standing inside a block
            // is still damaged.
            if (!done[0] && !level.getBlockState(BlockPos.containing(cur)).isAir()) {
                done[0] = true;
                level.sendParticles(ParticleTypes.ITEM_SLIME, cur.x, cur.y, cur.z, 8, 0.2, 0.2, 0.2, 0.03);
            }

            // The bolt advances after the checks, so the first tick tests the start point itself.
            dist[0] += SPEED;
            if (dist[0] >= MAX_DIST) done[0] = true;
            pos[0] = cur.add(vel);

        },
        level,
        () -> !done[0]);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
