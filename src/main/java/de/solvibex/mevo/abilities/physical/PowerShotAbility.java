/*
 * Charges a shot for one second under strong Slowness, then fires an arrow through fireCosmetic.
 * That arrow is followed by UUID in a scheduled per-tick loop, which deals the ability's damage
 * itself. The loop hurts each living entity overlapping the arrow's widened bounding box once. It
 * stops when the arrow no longer exists, is not an arrow entity, or an Arrow is on the ground.
 * Damage is fixed at release from the shooter's attack-damage attribute, and mobs turn to face
 * their target before firing.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Power Shot — 1 second charge, then fires an arrow that can pierce through
 * unlimited enemies in its path.
 */
public class PowerShotAbility extends Ability {

    private static final float ARROW_SPEED    = 3.5f;
    private static final float DAMAGE_MULT    = 3.5f;
    private static final int   CHARGE_TICKS   = 20;
    /**
     * Length of the tracking loop passed to the scheduler: 120 ticks, six seconds at 20 ticks per
     * second.
     */
    private static final int   MAX_TICKS      = 120;
    /**
     * Blocks added on every side of the arrow's bounding box when searching for targets, which
     * widens the hit zone beyond the arrow's own small box.
     */
    private static final float HIT_RADIUS     = 0.6f;

    public PowerShotAbility() {
        super("power_shot", 8.0f, 30, Set.of());
        this.canBeUsedByNPC      = true;
        this.hasOptimalDistance  = true;
        this.optimalDistance     = 16.0f;
        this.requiredWeaponTypes = Set.of(WeaponType.BOW, WeaponType.CROSSBOW);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Amplifier 5 is Slowness VI. It lasts exactly the charge time, so the player is held
        // almost still until release.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CHARGE_TICKS, 5, false, false, false));
        player.displayClientMessage(
                Component.literal("Charging...")
                        .withStyle(ChatFormatting.AQUA), true);

        // Aim and damage are read when the charge ends, not at activation, so the player can
        // re-aim while charging.
        ServerScheduler.scheduleDelayed(CHARGE_TICKS, () -> {
            Vec3 origin = ArrowHelper.eyePos(player);
            Vec3 dir    = ArrowHelper.aimDir(player);
            Arrow arrow = ArrowHelper.fireCosmetic(player, level, origin, dir, ARROW_SPEED, 0f);
            arrow.setCritArrow(true);
            trackPiercing(player, level, arrow.getUUID(), getDamage(player));
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // A mob without a target has nothing to aim at, so nothing happens. The target is checked
        // again after the charge because it may have been lost in the meantime.
        if (!(npc instanceof Mob mob) || mob.getTarget() == null) return;
        npc.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CHARGE_TICKS, 3, false, false, false));
        ServerScheduler.scheduleDelayed(CHARGE_TICKS, () -> {
            if (mob.getTarget() != null) mob.lookAt(mob.getTarget(), 360.0F, 360.0F); // face the target when the charge ends
            Arrow arrow = ArrowHelper.fireCosmetic(npc, level, ArrowHelper.eyePos(npc), ArrowHelper.aimDir(npc), ARROW_SPEED, 0.2f);
            trackPiercing(npc, level, arrow.getUUID(), getDamage(npc));
        }, level);
    }

    @Override public boolean isSelectable() { return true; }

    private static void trackPiercing(LivingEntity shooter, ServerLevel level, UUID arrowId, float damage) {
        // Per-arrow record of entities already damaged, so an entity that overlaps the arrow for
        // several ticks is hurt only once.
        ArrayList<UUID> alreadyHit = new ArrayList<>();
        // Once set, done makes every later tick return at once, because the arrow is gone or
        // grounded.
        AtomicBoolean done = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 0, MAX_TICKS, () -> {
            if (done.get()) return;

            // The arrow is looked up by UUID on each tick because it may have been removed between
            // ticks.
            Entity rawEntity = level.getEntity(arrowId);
            if (rawEntity == null) { done.set(true); return; }

            if (!(rawEntity instanceof AbstractArrow arrowEntity)) { done.set(true); return; }

            // Hit detection via bounding box — no raw HitResult
            AABB box = arrowEntity.getBoundingBox().inflate(HIT_RADIUS);
            // The filter excludes the shooter, dead entities and entities already hit. Arrows are
            // not LivingEntity, so the arrow never matches itself.
            level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != shooter && e.isAlive() && !alreadyHit.contains(e.getUUID()))
                    .forEach(target -> {
                        alreadyHit.add(target.getUUID());
                        target.hurt(level.damageSources().arrow(arrowEntity, shooter), damage);
                    });

            // Stop when the arrow hits a block — check inGround via instanceof
            if (arrowEntity instanceof Arrow a && a.onGround()) {
                // Only Arrow instances are checked for ground contact. Other arrow types stay
                // tracked until they disappear or the loop's duration runs out.
                done.set(true);
            }
        }, null, level);
    }

    /**
     * Example: attack damage 4.0 gives 14.0. An entity without the attribute falls back to 2.0,
     * giving 7.0.
     */
    private static float getDamage(LivingEntity e) {
        AttributeInstance attr = e.getAttribute(Attributes.ATTACK_DAMAGE);
        return (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULT;
    }
}
