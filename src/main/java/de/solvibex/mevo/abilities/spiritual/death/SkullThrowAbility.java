/*
 * Fires a vanilla wither skull in a given direction and replaces its normal impact with custom
 * area damage. fireSkull spawns the skull and records its UUID against the shooter's UUID in a
 * static map. onSkullImpact ignores skulls that are not in that map. For a tracked skull, it
 * cancels the vanilla impact, discards the skull and hurts every living entity other than the
 * shooter within a 3-block cube. Players aim with their look vector, while NPC mobs aim at their
 * current target's eyes.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Skull Throw — fires a wither skull projectile in the looked direction.
 * On impact: damage = 2.5× the shooter's attack damage to entities nearby, plus ice and Slowness II for 3 s.
 * NPC: fires at its current target.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SkullThrowAbility extends Ability {

    /**
     * The unit direction is multiplied by this value, so the skull receives a movement vector of
     * length 0.75.
     */
    private static final float SKULL_SPEED  = 0.75f;
    /**
     * Example: an attack damage of 4 gives 10 damage per target, and an entity without the
     * attribute uses 2, giving 5.
     */
    private static final float DAMAGE_MULT  = 2.5f;

    /** Tracks thrown skulls so ProjectileImpactEvent can identify ours. */
    private static final Map<UUID, UUID> SKULL_TO_SHOOTER = new HashMap<>();

    public SkullThrowAbility() {
        super("skull_throw", 5f, 25, Set.of());
        this.canBeUsedByNPC       = true;
        this.hasOptimalDistance   = true;
        // ICE is listed as the property here, and onSkullImpact applies it to each target itself.
        this.optimalDistance      = 10f;
        this.abilityProperties    = Set.of(AbilityProperty.ICE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        fireSkull(player, player.getEyePosition(), player.getLookAngle().normalize(), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // Only Mobs have a target, so other living entities, or a mob without a target, fire
        // nothing.
        LivingEntity target = (npc instanceof Mob m) ? m.getTarget() : null;
        if (target == null) return;
        // Aims eye to eye and normalises, so fireSkull always receives a unit direction.
        Vec3 dir = target.getEyePosition().subtract(npc.getEyePosition()).normalize();
        fireSkull(npc, npc.getEyePosition(), dir, level);
    }

    @Override
    public boolean isSelectable() { return true; }

    // ── Launch ────────────────────────────────────────────────────────────────

    private static void fireSkull(LivingEntity shooter, Vec3 origin, Vec3 dir, ServerLevel level) {
        WitherSkull skull = new WitherSkull(level, shooter,
                new Vec3(dir.x * SKULL_SPEED, dir.y * SKULL_SPEED, dir.z * SKULL_SPEED));
        // Place the skull at the requested origin.
        skull.setPos(origin.x, origin.y, origin.z);
        skull.setDangerous(false); // regular skull; damage is applied on impact below
        level.addFreshEntity(skull);
        // The entry stays until this skull's impact is handled; its key is the skull's UUID, which
        // onSkullImpact removes.
        SKULL_TO_SHOOTER.put(skull.getUUID(), shooter.getUUID());
    }

    // ── Impact ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onSkullImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof WitherSkull skull)) return;
        // Impact events on the client are skipped; the map is only filled on the server.
        if (skull.level().isClientSide()) return;

        // Removing the entry both identifies the skull and uses it up, so each tracked skull is
        // handled once. Skulls from other sources are not in the map and keep their vanilla
        // behaviour.
        UUID shooterId = SKULL_TO_SHOOTER.remove(skull.getUUID());
        if (shooterId == null) return;

        // Cancelling stops the vanilla wither-skull impact, and discard removes the skull itself.
        event.setCanceled(true);
        skull.discard();

        ServerLevel level = (ServerLevel) skull.level();
        // The shooter is looked up in the skull's level. If the shooter is not found, no damage is
        // dealt, but the skull is already gone and its entry removed.
        LivingEntity shooter = (LivingEntity) level.getEntity(shooterId);
        if (shooter == null) return;

        float damage = getDamage(shooter);
        Vec3 pos = skull.position();

        // A cube of side 3 centred on the skull, taking every living entity except the shooter, so
        // allies and passive mobs are hit too.
        level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos.x - 1.5, pos.y - 1.5, pos.z - 1.5, pos.x + 1.5, pos.y + 1.5, pos.z + 1.5),
                e -> e != shooter && e.isAlive())
                .forEach(target -> {
                    // The mobAttack damage source is used even when the shooter is a player.
                    target.hurt(level.damageSources().mobAttack(shooter), damage);
                    // The ICE applier receives the same damage value, then Slowness II is added
                    // for 60 ticks, which is 3 s.
                    AbilityPropertyApplier.apply(AbilityProperty.ICE, shooter, target, level, damage);
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true, true));
                });
    }

    private static float getDamage(LivingEntity e) {
        AttributeInstance attr = e.getAttribute(Attributes.ATTACK_DAMAGE);
        // getAttribute gives null when the entity has no attack-damage attribute, and 2 is then
        // the base value.
        float base = attr != null ? (float) attr.getValue() : 2f;
        return base * DAMAGE_MULT;
    }
}
