/*
 * A short-lived, physics-free entity carries an item stack for display. Each tick it moves by
 * adding its current velocity to its position, then discards itself once ticksAlive reaches
 * lifetime. The display item, the caster's entity id and a visual scale are synced so clients can
 * render them. Lifetime and age are plain fields saved alongside the item. The caster constructor
 * places it at the caster's eye position, and any motion comes from delta movement set afterwards.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ConstructProjectileEntity extends Entity {

    private static final EntityDataAccessor<ItemStack> ITEM =
            SynchedEntityData.defineId(ConstructProjectileEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Holds the caster's runtime entity id rather than a UUID, with -1 meaning none; it is not
     * written to the save tag.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(ConstructProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.defineId(ConstructProjectileEntity.class, EntityDataSerializers.FLOAT);

    /**
     * The default of 60 ticks applies both to the plain constructor and to saved tags that lack
     * "Lifetime".
     */
    private int lifetime = 60;
    private int ticksAlive = 0;

    public ConstructProjectileEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public ConstructProjectileEntity(
            EntityType<ConstructProjectileEntity> type,
            Level level,
            LivingEntity caster,
            ItemStack displayItem,
            int lifetimeTicks
    ) {
        this(type, level);
        // Copied so later changes to the caller's stack do not alter what is displayed.
        this.entityData.set(ITEM, displayItem.copy());
        this.entityData.set(OWNER_ID, caster.getId());
        this.lifetime = lifetimeTicks;
        this.setPos(caster.getEyePosition());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ITEM, ItemStack.EMPTY);
        builder.define(OWNER_ID, -1);
        builder.define(SCALE, 1.0f);
    }

    public ItemStack getDisplayItem() {
        return this.entityData.get(ITEM);
    }

    public void setItem(ItemStack stack) {
        this.entityData.set(ITEM, stack.copy());
    }

    public int getOwnerId() {
        return this.entityData.get(OWNER_ID);
    }

    public float getVisualScale() {
        return this.entityData.get(SCALE);
    }

    public void setVisualScale(float s) {
        this.entityData.set(SCALE, s);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 pos = this.position();
        Vec3 vel = this.getDeltaMovement();
        // With noPhysics set and no drag applied here, the velocity carries over unchanged; e.g.
        // (0, 0, 0.5) per tick covers 30 blocks over 60 ticks.
        this.setPos(pos.add(vel));
        ticksAlive++;
        // Uses >=, so a lifetime of 60 discards on the 60th tick, and a lifetime of 0 or less
        // discards on the first tick.
        if (ticksAlive >= lifetime) {
            this.discard();
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Item")) {
            // parseOptional returns an empty stack for unreadable item data instead of failing the
            // load.
            this.entityData.set(ITEM, ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Item")));
        }
        this.lifetime = tag.contains("Lifetime") ? tag.getInt("Lifetime") : 60;
        this.ticksAlive = tag.contains("TicksAlive") ? tag.getInt("TicksAlive") : 0;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        ItemStack item = this.entityData.get(ITEM);
        // Empty stacks are left out of the tag; loading then keeps the EMPTY default.
        if (!item.isEmpty()) {
            tag.put("Item", item.save(this.registryAccess()));
        }
        tag.putInt("Lifetime", lifetime);
        tag.putInt("TicksAlive", ticksAlive);
    }
}
