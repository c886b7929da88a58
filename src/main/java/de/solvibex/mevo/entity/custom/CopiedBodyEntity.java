/*
 * A stationary living entity stands in for a player's body. It shows the owner's name, holds
 * equipment in an in-memory map, and cannot be hurt, pushed or collided with. The owner's UUID
 * string and name are synced and saved under "ownerUUID" and "ownerName", while a reloaded body
 * starts with every equipment slot empty. Each tick, horizontal motion is cleared before the
 * living-entity tick runs, so it can still fall but never slides. It counts as sleeping whenever a
 * sleeping position is set, and it ignores stopSleeping, so it holds that pose.
 */
package de.solvibex.mevo.entity.custom;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CopiedBodyEntity extends LivingEntity {

    /**
     * Kept as a string so it can use the STRING serializer; it stays empty until setOwner runs.
     */
    public static final EntityDataAccessor<String> OWNER_UUID_STR =
            SynchedEntityData.defineId(CopiedBodyEntity.class, EntityDataSerializers.STRING);

    public static final EntityDataAccessor<String> OWNER_NAME =
            SynchedEntityData.defineId(CopiedBodyEntity.class, EntityDataSerializers.STRING);

    // Equipment — stored as a simple map, not saved with the entity
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public CopiedBodyEntity(EntityType<? extends CopiedBodyEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.noCulling = true;
        // Pre-filling every slot means lookups always find an entry, never a missing key.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The super call is required because LivingEntity defines its own synced fields, such as
        // health, on the same builder.
        super.defineSynchedData(builder);
        builder.define(OWNER_UUID_STR, "");
        builder.define(OWNER_NAME, "");
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance keep the body in place; 20 health is
        // the normal player maximum.
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 0.0);
    }

    public void setOwner(UUID uuid, String name) {
        this.entityData.set(OWNER_UUID_STR, uuid.toString());
        this.entityData.set(OWNER_NAME, name);
    }

    public String getOwnerUUIDStr() {
        return this.entityData.get(OWNER_UUID_STR);
    }

    @Override
    public Component getCustomName() {
        String name = this.entityData.get(OWNER_NAME);
        // An empty owner name falls back to any custom name set in the normal way.
        return name.isEmpty() ? super.getCustomName() : Component.literal(name);
    }

    @Override
    public void tick() {
        // Clears X and Z velocity but keeps Y, so gravity still acts while nothing moves it
        // sideways.
        this.setDeltaMovement(new Vec3(0, this.getDeltaMovement().y, 0));
        // Re-set every tick so block collision stays on even if noPhysics was changed elsewhere.
        this.noPhysics = false;
        super.tick();
    }

    @Override
    public boolean isInvulnerable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }


    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // Listed in feet, legs, chest, head order, the order vanilla uses for armor slots.
        return List.of(
                equipment.getOrDefault(EquipmentSlot.FEET, ItemStack.EMPTY),
                equipment.getOrDefault(EquipmentSlot.LEGS, ItemStack.EMPTY),
                equipment.getOrDefault(EquipmentSlot.CHEST, ItemStack.EMPTY),
                equipment.getOrDefault(EquipmentSlot.HEAD, ItemStack.EMPTY)
        );
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Stores a copy so later edits to the caller's stack do not change the body's gear.
        equipment.put(slot, stack.copy());
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }


    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The super call keeps LivingEntity's own saved state, including health, effects and the
        // sleeping position that isSleeping relies on.
        super.addAdditionalSaveData(tag);
        tag.putString("ownerUUID", this.entityData.get(OWNER_UUID_STR));
        tag.putString("ownerName", this.entityData.get(OWNER_NAME));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Each key is read only if present, so a missing key leaves that field at its empty
        // default.
        if (tag.contains("ownerUUID")) this.entityData.set(OWNER_UUID_STR, tag.getString("ownerUUID"));
        if (tag.contains("ownerName")) this.entityData.set(OWNER_NAME, tag.getString("ownerName"));
    }

    @Override
    public Optional<BlockPos> getSleepingPos() {
        return super.getSleepingPos();
    }

    @Override
    public boolean isSleeping() {
        // Sleeping depends only on whether a sleeping position exists, not on the usual wake-up
        // logic.
        return this.getSleepingPos().isPresent();
    }

    @Override
    public void stopSleeping() {
        // no-op — the body never leaves its sleeping state
    }
}
