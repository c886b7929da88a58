/*
 * Abstract base class for the element variants. It fixes shared attributes and a
 * wander-and-retaliate goal set. Each subclass names its element's texture through getTexture, as
 * the lightning variant does with the texture helper. Unlike HostileCreatureEntity it has no
 * player-hunting goal, so it only fights what hurts it.
 */
package de.solvibex.mevo.entity.custom.elemental;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A lesser elemental: a small spirit of one element. Wanders, and strikes back when hurt.
 * Summoned as a spirit by {@code SpiritManager} (AI off) and shown as the lesser elemental races' shape.
 */
public abstract class LesserElementalEntity extends PathfinderMob {

    protected LesserElementalEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** The texture of this element. */
    public abstract ResourceLocation getTexture();

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Melee only runs once a target exists, and here only HurtByTargetGoal provides one.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // This is the only target goal, so the elemental attacks nothing that has not hurt it
        // first.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /**
     * Builds the path from the element word: lightning gives
     * textures/entity/lesser_lightning_elemental.png in the mevo namespace. The word must be valid
     * in a resource path, or ResourceLocation rejects it.
     */
    protected static ResourceLocation texture(String element) {
        return ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/lesser_" + element + "_elemental.png");
    }
}
