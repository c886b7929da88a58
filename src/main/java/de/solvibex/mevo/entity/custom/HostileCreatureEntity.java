/*
 * Base class for the mod's hostile monsters. registerGoals installs one shared set of movement and
 * targeting goals. The subclasses here only add constructors and attribute values, plus disabled
 * gravity for the ghost.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The mod's hostile creatures: they wander, hunt players in range and fight in melee. */
public abstract class HostileCreatureEntity extends Monster {

    protected HostileCreatureEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Lower priority numbers win, so attacking at 2 overrides strolling at 5 and looking at 6
        // and 7. The false flag stops the chase once the target cannot be seen.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation comes first: an attacker takes precedence over the nearest player found by
        // the priority 2 goal.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag means a player must be in line of sight to become a target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
