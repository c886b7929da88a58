/*
 * Creates an explosion around the user's mid-height that breaks no blocks and damages no entities,
 * then applies its own damage to nearby living entities, scaled by distance. Players take half of
 * the base damage themselves unless their race point tier is 3 or higher. NPCs are always passed
 * in as tier 3, so they never hurt themselves.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class DetonateAbility extends Ability {

    private static final float EXPLOSION_RADIUS = 4.0f;
    private static final float DAMAGE_MULTIPLIER = 4.0f;
    // Race point tier at which the user is immune to their own explosion
    private static final int SELF_DAMAGE_TIER = 3;
    // Explosion is visual; entity damage is applied manually below
    private static final ExplosionDamageCalculator NO_ENTITY_DAMAGE = new ExplosionDamageCalculator() {
        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            return false;
        }
    };

    public DetonateAbility() {
        super("detonate", 8f, 30, Set.of());
        canBeUsedByNPC = true;
        hasOptimalDistance = true;
        optimalDistance = 3f;
        abilityProperties = Set.of(AbilityProperty.FIRE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        PlayerMevoData data = player.getData(
                AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // The player's race point value serves as the mastery tier compared against
        // SELF_DAMAGE_TIER.
        int tier = data.getRacePoint();
        detonate(player, level, tier);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs are treated as tier 3 (immune)
        detonate(npc, level, SELF_DAMAGE_TIER);
    }

    @Override
    public boolean isSelectable() { return true; }

    private void detonate(LivingEntity user, ServerLevel level, int tier) {
        // The visual blast uses a radius of 4.8, which is 1.2 times EXPLOSION_RADIUS, while the
        // manual damage below only reaches a cube of half-side 4.
        float damage = getDamage(user);

        // Explosion — does not break blocks
        level.explode(user, null, NO_ENTITY_DAMAGE,
                user.getX(), user.getY() + user.getBbHeight() / 2.0, user.getZ(),
                EXPLOSION_RADIUS * 1.2f,
                false,
                Level.ExplosionInteraction.NONE
        );

        // Damage nearby entities with distance falloff
        AABB blast = new AABB(
                user.getX() - EXPLOSION_RADIUS, user.getY() - EXPLOSION_RADIUS, user.getZ() - EXPLOSION_RADIUS,
                user.getX() + EXPLOSION_RADIUS, user.getY() + EXPLOSION_RADIUS, user.getZ() + EXPLOSION_RADIUS
        );
        // The user and dead entities are excluded, so the user's only damage comes from the tier
        // check below.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                blast, e -> e != user && e.isAlive());

        for (LivingEntity target : targets) {
            double dist = target.distanceTo(user);
            // Falloff is 1 minus distance over 4, with a floor of 0.1. For example, with 8 damage
            // an entity 2 blocks away takes 4, and anything 3.6 blocks or farther, including cube
            // corners, takes 0.8.
            float falloff = 1f - (float)(dist / EXPLOSION_RADIUS);
            falloff = Math.max(0.1f, falloff);
            // The source is an explosion with the user as attacker and no direct causing entity.
            target.hurt(level.damageSources().explosion(null, user), damage * falloff);
        }

        // Self-damage for lower tiers – tier 3 is immune
        if (tier < SELF_DAMAGE_TIER) {
            // Self-damage is half of the unscaled base, for example 4 when the base is 8.
            float selfDamage = damage * 0.5f;
            user.hurt(level.damageSources().explosion(null, user), selfDamage);

            if (user instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.literal(
                                "Your lack of mastery caused self harm!")
                        .withColor(0xFFFF4444), true);
            }
        }
    }

    /**
     * Uses the attack damage attribute times 4, with a fallback of 2 when the attribute is
     * missing, giving 8.
     */
    private float getDamage(LivingEntity user) {
        AttributeInstance attr = user.getAttribute(Attributes.ATTACK_DAMAGE);
        float base = attr != null ? (float) attr.getValue() : 2f;
        return base * DAMAGE_MULTIPLIER;
    }
}
