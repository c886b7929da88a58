package de.solvibex.mevo.abilities.core.taming;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Stores the taming state of a player's creature.
 *
 * We remember the creature's entity type + saved NBT
 * so it can be re-summoned later (though the UUID of the live entity will differ).
 */
public class TamedCreatureData {

    /** String ID of the EntityType, e.g. "minecraft:wolf" */
    private String entityTypeId = null;

    /** Saved NBT of the creature (from when it was last despawned / was tamed) */
    private CompoundTag savedNbt = null;

    /** UUID of the currently-summoned entity (null if not summoned) */
    private UUID summonedUUID = null;

    /** Whether the entity is currently spawned in the world */
    private boolean isSummoned = false;

    /** Display name of the creature for UI */
    private String creatureName = null;

    // ── Write ─────────────────────────────────────────────────────────────

    /** Called after successful taming — saves the entity info and marks it as summoned. */
    public void setTamedMob(LivingEntity mob) {
        // The type is kept as its registry key string, for example "minecraft:wolf", and parsed
        // back in summon.
        entityTypeId = EntityType.getKey(mob.getType()).toString();
        savedNbt     = saveNbt(mob);
        creatureName = mob.getType().getDescription().getString();
        summonedUUID = mob.getUUID();
        isSummoned   = true;
    }

    /** Called when the creature is despawned; saves its current state. */
    public void onDespawn(LivingEntity mob) {
        // The type and name are kept, so the creature can be summoned again from this snapshot.
        savedNbt     = saveNbt(mob);
        summonedUUID = null;
        isSummoned   = false;
    }

    /** Called when the creature is summoned again. */
    public void onSummon(LivingEntity mob) {
        summonedUUID = mob.getUUID();
        isSummoned   = true;
    }

    /** Forgets the tamed creature entirely. */
    public void clear() {
        entityTypeId = null;
        savedNbt     = null;
        summonedUUID = null;
        isSummoned   = false;
        creatureName = null;
    }

    // ── Summon ────────────────────────────────────────────────────────────

    /**
     * Attempt to summon the saved creature next to the player.
     * Returns the new entity, or empty if summoning failed.
     */
    public Optional<LivingEntity> summon(ServerPlayer player, ServerLevel level) {
        if (entityTypeId == null || savedNbt == null) return Optional.empty();

        ResourceLocation loc = ResourceLocation.tryParse(entityTypeId);
        if (loc == null) return Optional.empty();

        Optional<EntityType<?>> opt =
                BuiltInRegistries.ENTITY_TYPE.getOptional(loc);
        if (opt.isEmpty()) return Optional.empty();

        // create may return null, and the instanceof check also rejects that case.
        Entity raw = opt.get().create(level);
        if (!(raw instanceof LivingEntity mob)) return Optional.empty();

        // Restore NBT (position will be overridden below)
        CompoundTag nbt = savedNbt.copy();
        nbt.remove("Pos");
        nbt.remove("Rotation");
        nbt.remove("Motion");
        mob.load(nbt);

        // Spawn near the player
        mob.setPos(player.getX() + 2, player.getY(), player.getZ());

        // Ensure full health
        double maxHp = mob.getMaxHealth();
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHp);
        // Health is set after load, so damage stored in the snapshot is not carried into the new
        // entity.
        mob.setHealth(mob.getMaxHealth());

        // Make sure AI is enabled
        if (mob instanceof Mob m) {
            m.setNoAi(false);
        }

        level.addFreshEntity(mob);
        onSummon(mob);

        return Optional.of(mob);
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static CompoundTag saveNbt(LivingEntity mob) {
        CompoundTag tag = new CompoundTag();
        mob.saveWithoutId(tag);
        return tag;
    }

    // ── Serialization / getters ───────────────────────────────────────────

    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        if (entityTypeId != null) tag.putString("entityType", entityTypeId);
        if (savedNbt     != null) tag.put("savedNbt", savedNbt);
        if (creatureName != null) tag.putString("creatureName", creatureName);
        tag.putBoolean("isSummoned", isSummoned);
        return tag;
    }

    public void deserialize(CompoundTag tag) {
        // Missing keys become null rather than the empty string getString would return, so
        // hasCreature stays false for an empty tag.
        entityTypeId = tag.contains("entityType")     ? tag.getString("entityType")           : null;
        savedNbt     = tag.contains("savedNbt")        ? tag.getCompound("savedNbt")          : null;
        creatureName = tag.contains("creatureName")    ? tag.getString("creatureName")         : null;
        isSummoned   = tag.getBoolean("isSummoned");
        // isSummoned can be true after loading while getSummonedUUID is null. Callers cannot rely
        // on the UUID whenever the flag is set.
        summonedUUID = null; // UUID is not persisted
    }

    public boolean hasCreature()   { return entityTypeId != null; }
    public boolean isSummoned()    { return isSummoned; }
    public UUID    getSummonedUUID() { return summonedUUID; }
    /**
     * Falls back to "Creature" when no name was stored.
     */
    public String  getCreatureName() { return creatureName != null ? creatureName : "Creature"; }
    public String  getEntityTypeId() { return entityTypeId; }
}
