/*
 * Fires two cosmetic arrows at the caster's aim, the second four ticks after the first, and
 * applies the damage itself rather than relying on the arrows. Players and mobs share fireArrow;
 * damage is worked out once per cast from the caster's attack damage times 1.5. Each arrow then
 * gets its own tracking task that polls the arrow's position every tick for up to MAX_TICKS ticks.
 * It stops at the first living entity touched or when the arrow disappears, so each arrow hurts at
 * most one target.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerLevel;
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

public class DoubleShotAbility extends Ability {

    private static final float ARROW_SPEED  = 2.5f;
    private static final float DAMAGE_MULT  = 1.5f;   // attack damage * 1.5
    private static final int   MAX_TICKS    = 80;      // max tracking ticks per arrow
    /**
     * Used both when firing and to grow the arrow's bounding box on every side when searching for
     * targets.
     */
    private static final float HIT_RADIUS   = 0.5f;

    public DoubleShotAbility() {
        super("double_shot", 4f, 15, Set.of());
        this.canBeUsedByNPC     = true;
        this.hasOptimalDistance = true;
        this.optimalDistance    = 9f;
        this.requiredWeaponTypes = Set.of(WeaponType.BOW, WeaponType.CROSSBOW);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Both arrows share this value; e.g. attack damage 4 gives 6 per arrow.
        float damage = getDamage(player);
        fireArrow(player, level, damage, 0);
        fireArrow(player, level, damage, 4);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // A mob with no current target has nothing to aim at, so the cast does nothing.
        if (!(npc instanceof Mob mob) || mob.getTarget() == null) return;
        float damage = getDamage(npc);
        fireArrow(npc, level, damage, 0);
        fireArrow(npc, level, damage, 4);
    }

    @Override
    public boolean isSelectable() { return true; }

    private void fireArrow(LivingEntity shooter, ServerLevel level, float damage, int delayTicks) {
        // For mobs the direction is captured now, so the delayed second arrow flies along the same
        // line as the first. For players it stays null and is read again when each arrow fires,
        // letting a turning player aim the second arrow differently. The origin is always taken at
        // fire time.
        Vec3 castDir = shooter instanceof Player ? null : ArrowHelper.aimDir(shooter);
        ServerScheduler.scheduleDelayed(delayTicks, () -> {
            Vec3 origin = ArrowHelper.eyePos(shooter);
            Vec3 dir    = castDir != null ? castDir : ArrowHelper.aimDir(shooter);
            Arrow arrow = ArrowHelper.fireCosmetic(shooter, level, origin, dir, ARROW_SPEED, HIT_RADIUS);
            UUID arrowId = arrow.getUUID();
            trackArrow(shooter, level, arrowId, dir, damage);
        }, level);
    }

    /**
     * Tracks one cosmetic arrow each tick and damages the first living entity it touches.
     */
    private static void trackArrow(LivingEntity shooter, ServerLevel level, UUID arrowId,
                                   Vec3 dir, float damage) {
        // A mutable flag the tick lambda can set; once true, every remaining tick of this arrow's
        // task returns at once.
        AtomicBoolean hit = new AtomicBoolean(false);
        ServerScheduler.scheduleForDuration(0, 0, MAX_TICKS, () -> {
            if (hit.get()) return;
            Entity rawEntity = level.getEntity(arrowId);
            // The arrow is no longer in the level, so tracking ends without damage.
            if (rawEntity == null) {
                hit.set(true);
                return;
            }
            if (!(rawEntity instanceof AbstractArrow arrowEntity)) {
                hit.set(true);
                return;
            }
            AABB box = arrowEntity.getBoundingBox().inflate(HIT_RADIUS);
            // The shooter and dead entities are excluded, so an arrow can never hurt the one who
            // fired it.
            java.util.List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != shooter && e.isAlive());
            // The first entity in the returned list is taken, not the nearest. The damage source
            // names the arrow and the shooter as the attacker.
            targets.stream().findFirst().ifPresent(target -> {
                hit.set(true);
                target.hurt(level.damageSources().arrow(arrowEntity, shooter), damage);
            });
        }, null, level);
    }

    private static float getDamage(LivingEntity e) {
        AttributeInstance attr = e.getAttribute(Attributes.ATTACK_DAMAGE);
        // Entities without an attack damage attribute fall back to 2, giving 3 damage per arrow.
        float base = attr != null ? (float) attr.getValue() : 2f;
        return base * DAMAGE_MULT;
    }
}
