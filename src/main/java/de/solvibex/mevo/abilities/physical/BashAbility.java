/*
 * Strikes every living entity except the attacker inside a box that runs from the attacker's eye
 * position to a point three blocks along its look direction, widened by 0.75 on every side.
 * Players and NPCs share the same path. Damage is the attack-damage attribute times 2.5, or 2 ×
 * 2.5 = 5 when the attribute is missing.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BashAbility extends Ability {

    /** Bash hits harder than a regular attack. */
    private static final float DAMAGE_MULTIPLIER = 2.5F;
    /** Reach in blocks from the eye position. */
    private static final float REACH = 3.0F;

    public BashAbility() {
        super("bash", 1.5F, 15, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 2.0F;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        float damage = computeDamage(player);
        hitEntitiesInFront(player, level, damage);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        float damage = computeDamage(npc);
        hitEntitiesInFront(npc, level, damage);
    }

    private float computeDamage(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        float base = attr != null ? (float) attr.getValue() : 2F;
        return base * DAMAGE_MULTIPLIER;
    }

    private void hitEntitiesInFront(LivingEntity attacker, ServerLevel level, float damage) {
        Vec3 look = attacker.getLookAngle();
        Vec3 eyePos = attacker.getEyePosition();
        Vec3 end = eyePos.add(look.scale(REACH));
        // The box is axis-aligned, so a diagonal look makes it larger than the reach line. Looking
        // along a 45° horizontal diagonal spans about 2.1 blocks on both X and Z before inflation,
        // so targets beside the line, or slightly behind the eye, can also be hit.
        AABB hitBox = new AABB(eyePos, end).inflate(0.75);

        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class, hitBox,
                e -> e != attacker && e.isAlive()
        );

        for (LivingEntity target : targets) {
            // Every target in the box takes the full damage, with no falloff by distance and no
            // cap on how many are hit.
            target.hurt(level.damageSources().mobAttack(attacker), damage);
        }
    }
}
