package de.solvibex.mevo.entity.custom;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class OriginalBodyEntity extends LivingEntity {

    /**
     * An empty string means unset, so getCustomName falls back to the vanilla custom name.
     */
    private static final EntityDataAccessor<String> OWNER_NAME      =
            SynchedEntityData.defineId(OriginalBodyEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> OWNER_UUID_STR  =
            SynchedEntityData.defineId(OriginalBodyEntity.class, EntityDataSerializers.STRING);

    // Equipment stored per slot, served by the slot-based overrides below
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    /**
     * Every slot starts as EMPTY, so the map holds an entry for each slot from construction on.
     */
    public OriginalBodyEntity(EntityType<? extends OriginalBodyEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
        this.noPhysics = true;
        this.noCulling = true;
        for (EquipmentSlot s : EquipmentSlot.values())
            equipment.put(s, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER_NAME,     "");
        builder.define(OWNER_UUID_STR, "");
    }

    /**
     * Zero speed and full knockback resistance keep the body in place.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH,          20.0)
                .add(Attributes.MOVEMENT_SPEED,       0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR,                0.0);
    }

    /**
     * The UUID is stored as its string form, and uuid.toString() fails on a null UUID.
     */
    public void setOwner(UUID uuid, String name) {
        entityData.set(OWNER_UUID_STR, uuid.toString());
        entityData.set(OWNER_NAME, name);
    }

    public String getOwnerUUIDStr() {
        return entityData.get(OWNER_UUID_STR);
    }

    @Override
    public Component getCustomName() {
        String name = entityData.get(OWNER_NAME);
        return name.isEmpty() ? super.getCustomName() : Component.literal(name);
    }

    // When false, the body is kept invisible, without gravity and without physics each tick
    private boolean visibleMode = false;

    /**
     * The flag is not saved, so after a reload it is false again.
     */
    public void setVisibleMode(boolean visible) { this.visibleMode = visible; }

    @Override
    public void tick() {
        // Velocity is cleared before super.tick, so the body does not drift.
        setDeltaMovement(Vec3.ZERO);
        // Turning visible mode on only stops these values from being re-applied each tick; it does
        // not clear invisibility, gravity or physics.
        if (!visibleMode) {
            setNoGravity(true);
            this.noPhysics = true;
        }
        if (!visibleMode) setInvisible(true);
        super.tick();
    }

    @Override public boolean isInvulnerable()    { return true; }
    @Override public boolean isPushable()        { return false; }
    @Override public boolean canBeCollidedWith() { return false; }

    // --- Slot-based equipment ---

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // The list runs in the order feet, legs, chest, head, the same order vanilla uses for
        // armor slots.
        return List.of(
                equipment.getOrDefault(EquipmentSlot.FEET,  ItemStack.EMPTY),
                equipment.getOrDefault(EquipmentSlot.LEGS,  ItemStack.EMPTY),
                equipment.getOrDefault(EquipmentSlot.CHEST, ItemStack.EMPTY),
                equipment.getOrDefault(EquipmentSlot.HEAD,  ItemStack.EMPTY)
        );
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // A copy is stored, so later changes to the caller's stack do not change the stored
        // equipment.
        equipment.put(slot, stack.copy());
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Empty strings are written too; on read, each value is overwritten only when its key is
        // present.
        tag.putString("ownerUUID", entityData.get(OWNER_UUID_STR));
        tag.putString("ownerName", entityData.get(OWNER_NAME));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ownerUUID")) entityData.set(OWNER_UUID_STR, tag.getString("ownerUUID"));
        if (tag.contains("ownerName")) entityData.set(OWNER_NAME,     tag.getString("ownerName"));
    }
}
