/*
 * A melee mob whose targets come from a player owner. Each server tick it looks up the owner by
 * the stored UUID and keeps any live target that is not the owner. Otherwise it picks whoever last
 * hurt the owner, or failing that, whoever the owner last hurt. The owner is set through
 * setOwnerUUID and saved to NBT, so the link survives a reload.
 */
package de.solvibex.mevo.entity.custom;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The crimson clone of Blood Frenzy. It fights for its owner: it attacks whoever hurts
 * the owner and whatever the owner attacks, and strikes back when hurt itself.
 */
public class FrenzyCloneEntity extends PathfinderMob {

    /**
     * Null until setOwnerUUID or a load sets it. While it is null, tick leaves targeting to the
     * goals alone.
     */
    private UUID ownerUUID;

    public FrenzyCloneEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Uses a speed multiplier of 1.2. The true flag keeps the chase going even when the target
        // is out of sight.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
        // This is the only target goal, so without an owner the clone only turns on mobs that hurt
        // it.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    @Override
    public void tick() {
        super.tick();
        // Owner-driven targeting runs only on the server, and only once an owner is known.
        if (level().isClientSide || ownerUUID == null) return;
        Player owner = level().getPlayerByUUID(ownerUUID);
        // getPlayerByUUID searches only this level's players, so an owner who is absent from this
        // level leaves the current target unchanged.
        if (owner == null) return;
        LivingEntity current = getTarget();
        // A live target is kept, so the clone finishes one fight before switching. A target that
        // is the owner falls through and gets replaced, for example when HurtByTargetGoal picked
        // the owner after the owner hit the clone.
        if (current != null && current.isAlive() && current != owner) return;
        LivingEntity enemy = owner.getLastHurtByMob();
        // Falls back to the owner's last victim when there is no attacker, the attacker is dead,
        // or the attacker is the clone itself.
        if (enemy == null || !enemy.isAlive() || enemy == this) enemy = owner.getLastHurtMob();
        // If the chosen mob is missing, dead or the clone itself, the target is cleared to null
        // rather than left stale.
        setTarget(enemy != null && enemy.isAlive() && enemy != this ? enemy : null);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Nothing is written for a clone without an owner, so it reloads without one.
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // hasUUID guards the read, so a tag without Owner leaves ownerUUID null.
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
    }
}
