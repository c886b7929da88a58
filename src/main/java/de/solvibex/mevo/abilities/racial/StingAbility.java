/*
 * Player and NPC casts share one path: computeDamage turns the caster's attack damage into the
 * sting's damage. Then sting builds a hitbox from the eyes along the look direction. Every other
 * living entity in that hitbox takes the full damage once, with no falloff by distance, and each
 * hit is passed to reportHit.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Short-range melee sting.
 *
 * <p>Effect: hits all living entities in a box along the look direction (3 blocks reach,
 * inflated by 0.75), damage = ATTACK_DAMAGE × 2.0 (base 2 if the attribute is missing).
 */
public class StingAbility extends Ability {

    private static final float DAMAGE_MULTIPLIER = 2.0f;
    private static final float REACH = 3.0f;

    public StingAbility() {
        super(
            "sting",
            3.0f,
            30,
            Set.of()
        );
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 2.0f;
        this.abilityProperties = Set.of(AbilityProperty.NATURE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        float damage = computeDamage(player);
        sting(player, level, damage);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        float damage = computeDamage(npc);
        sting(npc, level, damage);
    }

    /**
     * The base is the ATTACK_DAMAGE attribute value, or 2 if the entity has none. It is then
     * doubled. For example, a value of 1 gives 2 damage, and a missing attribute gives 2 × 2 = 4.
     */
    private float computeDamage(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        float base = attr != null ? (float) attr.getValue() : 2f;
        return base * DAMAGE_MULTIPLIER;
    }

    private void sting(LivingEntity attacker, ServerLevel level, float damage) {
        Vec3 look = attacker.getLookAngle();
        Vec3 eyePos = attacker.getEyePosition();
        Vec3 end = eyePos.add(look.scale(REACH));
        // An AABB spanned by two corners is axis-aligned. Looking straight along +x gives a box 3
        // + 1.5 = 4.5 long and 1.5 wide and high. Looking 45° sideways gives corners about 2.12
        // apart on both x and z, so the box widens to about 3.62 × 3.62 and can hit entities
        // beside the look line.
        AABB hitBox = new AABB(eyePos, end).inflate(0.75);
        List<LivingEntity> targets = level.getEntitiesOfClass(
            LivingEntity.class, hitBox, e -> e != attacker && e.isAlive()
        );
        for (LivingEntity target : targets) {
            // The boolean from hurt is not checked, so reportHit is called with the computed
            // damage even when the hit is blocked or ignored.
            target.hurt(level.damageSources().mobAttack(attacker), damage);
            reportHit(target, damage);
        }
    }
}
