/*
 * Marks a painting with an imbue and fires that imbue once, at the first qualifying target it
 * sees. Only the server acts, and only every 10 game ticks. On each check it re-finds its painting
 * and follows it, then looks for a player outside the owner's party who is in front of the
 * painting, looking at it, with a clear line of sight. Failing that, it looks for an NPC and then
 * any other mob in a box in front of the painting. Players and NPCs get a repeating sanity drain
 * that outlives this entity and applies the imbue effect at a threshold, while other mobs get the
 * effect at once; either way the entity then discards itself.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.abilities.divine.grey.PaintingImbueAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ImbuedPaintingEntity extends Entity {

    /**
     * An empty owner makes the next tick discard the entity.
     */
    private static final EntityDataAccessor<Optional<UUID>>  OWNER_UUID  =
            SynchedEntityData.defineId(ImbuedPaintingEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Runtime entity id of the painting, -1 until set, rewritten by tick whenever the painting has
     * to be found again by position.
     */
    private static final EntityDataAccessor<Integer>         PAINTING_ID =
            SynchedEntityData.defineId(ImbuedPaintingEntity.class, EntityDataSerializers.INT);
    /**
     * Stored as the enum constant's name; a name that does not parse makes tick discard the
     * entity.
     */
    private static final EntityDataAccessor<String>          IMBUE_TYPE  =
            SynchedEntityData.defineId(ImbuedPaintingEntity.class, EntityDataSerializers.STRING);

    private static final float MOB_TRIGGER_RANGE  = 7.0f;
    private static final float PLAYER_LOOK_DOT    = 0.94f; // ~20° cone
    /**
     * Passed to sanity.damage together with the target's armor value on each run of a drain task.
     */
    private static final float SANITY_DRAIN_PER_S = 1.0f;
    /**
     * Compared with sanity.getPercent(maxSanity); reaching it or going below stops the drain and
     * applies the effect.
     */
    private static final float THRESHOLD_PERCENT  = 0.25f;

    public ImbuedPaintingEntity(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
        noCulling = true;
    }

    /**
     * Copying the painting's position matters, because tick later finds the painting again by
     * searching a small box around this entity.
     */
    public ImbuedPaintingEntity(Level level, UUID ownerUUID,
                                Painting painting, PaintingImbueAbility.ImbueType type) {
        this(ModEntities.IMBUED_PAINTING.get(), level);
        entityData.set(OWNER_UUID, Optional.of(ownerUUID));
        entityData.set(PAINTING_ID, painting.getId());
        entityData.set(IMBUE_TYPE, type.name());
        setPos(painting.position());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER_UUID, Optional.empty());
        builder.define(PAINTING_ID, -1);
        builder.define(IMBUE_TYPE, "RED");
    }

    public UUID getOwnerUUID() {
        return entityData.get(OWNER_UUID).orElse(null);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        if (!(level() instanceof ServerLevel sl)) return;
        // Gated on world game time rather than tickCount, so at 20 TPS the checks run twice per
        // second.
        if (sl.getGameTime() % 10 != 0) return;

        int pid = entityData.get(PAINTING_ID);
        Entity pe = sl.getEntity(pid);
        // The stored id is accepted only if it resolves to a Painting within 0.1 blocks (squared
        // distance 0.01) of this entity.
        if (!(pe instanceof Painting) || pe.distanceToSqr(this) > 0.01) {
            // Runtime ids change when the chunk reloads: find the painting this sits on
            pe = sl.getEntitiesOfClass(Painting.class, getBoundingBox().inflate(0.25)).stream().findFirst().orElse(null);
            // The id is kept unchanged if nothing is found; the following check then discards the
            // entity.
            if (pe != null) entityData.set(PAINTING_ID, pe.getId());
        }
        // A missing or dead painting removes the imbue with it.
        if (!(pe instanceof Painting painting) || !painting.isAlive()) {
            discard();
            return;
        }

        setPos(painting.position());
        UUID ownerUUID = entityData.get(OWNER_UUID).orElse(null);
        if (ownerUUID == null) {
            discard();
            return;
        }

        PaintingImbueAbility.ImbueType type;
        try {
            type = PaintingImbueAbility.ImbueType.valueOf(entityData.get(IMBUE_TYPE));
        } catch (IllegalArgumentException e) {
            discard();
            return;
        }

        // The target point is the painting's vertical centre, and facingDir is the unit normal of
        // its face, e.g. (0, 0, 1) for a painting facing south.
        Vec3 paintingPos = painting.position().add(0, painting.getBbHeight() / 2.0, 0);
        Vec3 facingDir   = Vec3.atLowerCornerOf(painting.getDirection().getNormal());

        var server = sl.getServer();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            // The owner and the owner's party members never trigger it.
            if (sp.getUUID().equals(ownerUUID)) continue;
            if (PartyManager.arePartyMembers(sp.getUUID(), ownerUUID)) continue;

            Vec3 eyePos = sp.getEyePosition();
            Vec3 toPlayer = eyePos.subtract(paintingPos).normalize();
            // The player's eyes must be in front of the painting: a dot product of 0.1 or less
            // means beside or behind it.
            if (toPlayer.dot(facingDir) < 0.1) continue;

            Vec3 lookVec = sp.getLookAngle().normalize();
            Vec3 toPainting = paintingPos.subtract(eyePos).normalize();
            // Both vectors are normalized, so the dot is the cosine of the angle between the
            // player's view and the direction to the painting.
            if (lookVec.dot(toPainting) < PLAYER_LOOK_DOT) continue;

            // The ray runs from the eyes to the painting centre; any block collider hit on the way
            // skips this player.
            BlockHitResult blockHit = sl.clip(new ClipContext(eyePos, paintingPos,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
            if (blockHit.getType() != HitResult.Type.MISS) continue;

            // Only the first qualifying player in player-list order is affected, because the
            // entity discards itself right after.
            startPlayerDrain(sp, type, sl, paintingPos, ownerUUID);
            discard();
            return;
        }

        // Trace for a painting facing east, with facingDir (1, 0, 0): the box spans x from
        // paintingPos.x-1 to paintingPos.x+8, z ±1 and y ±2. This box is only a coarse prefilter
        // before the cone and distance tests.
        float fx = (float) facingDir.x;
        float fz = (float) facingDir.z;

        // Box in front of the painting, 2 blocks up and down
        AABB frontBox = new AABB(
                paintingPos.x + Math.min(0, fx * MOB_TRIGGER_RANGE) - 1,
                paintingPos.y - 2,
                paintingPos.z + Math.min(0, fz * MOB_TRIGGER_RANGE) - 1,
                paintingPos.x + Math.max(0, fx * MOB_TRIGGER_RANGE) + 1,
                paintingPos.y + 2,
                paintingPos.z + Math.max(0, fz * MOB_TRIGGER_RANGE) + 1);

        // Check NPCs first, then generic mobs
        Optional<HumanNPCEntity> npcHit = sl.getEntitiesOfClass(HumanNPCEntity.class, frontBox,
                        npc -> npc.isAlive()
                                && npc.position().subtract(paintingPos).normalize().dot(facingDir) > 0.3
                                && npc.position().distanceTo(paintingPos) <= MOB_TRIGGER_RANGE)
                .stream().findFirst();

        // NPCs are drained like players instead of being hit at once, and no chat message is sent.
        if (npcHit.isPresent()) {
            startNpcDrain(npcHit.get(), type, sl);
            discard();
            return;
        }

        // Both filters also require a dot above 0.3 (in front of the face) and a straight distance
        // of at most 7 blocks, which trims the box corners.
        Optional<Mob> mobHit = sl.getEntitiesOfClass(Mob.class, frontBox,
                        m -> m.isAlive()
                                && !(m instanceof HumanNPCEntity) // handled above
                                && m.position().subtract(paintingPos).normalize().dot(facingDir) > 0.3
                                && m.position().distanceTo(paintingPos) <= MOB_TRIGGER_RANGE)
                .stream().findFirst();

        // If nothing qualified, the entity stays and checks again 10 ticks later.
        if (mobHit.isPresent()) {
            applyMobEffect(mobHit.get(), type);
            discard();
        }
    }

    // ── Sanity drain ──────────────────────────────────────────────────────────

    private static void startPlayerDrain(ServerPlayer target, PaintingImbueAbility.ImbueType type,
                                         ServerLevel level, Vec3 paintingPos, UUID ownerUUID) {
        // A one-element array lets the lambdas below clear a flag they share after
        // startPlayerDrain has returned.
        boolean[] active = {true};
        // The body returns early once the flag is cleared or the target is dead, and the same
        // condition is passed to the scheduler as the last argument.
        ServerScheduler.scheduleRepeating(20, 20, Integer.MAX_VALUE, () -> {
            if (!active[0] || !target.isAlive()) {
                active[0] = false;
                return;
            }

            // Max sanity is three times max health, recomputed on each run; with 20 max health it
            // is 60.
            float maxSanity = target.getMaxHealth() * 3f;
            SanityComponent sanity = target.getData(AttachmentRegistry.SANITY.get());
            float armor = (float) target.getAttributeValue(Attributes.ARMOR);
            sanity.damage(SANITY_DRAIN_PER_S, armor, maxSanity);

            // The flag is cleared before the effect is applied, so the threshold effect fires
            // once.
            if (sanity.getPercent(maxSanity) <= THRESHOLD_PERCENT) {
                active[0] = false;
                applyPlayerThreshold(target, type, level, paintingPos);
            }
        }, level, () -> active[0] && target.isAlive());
    }

    /**
     * Works like startPlayerDrain, but the threshold effect comes from applyMobEffect.
     */
    private static void startNpcDrain(HumanNPCEntity npc, PaintingImbueAbility.ImbueType type, ServerLevel level) {
        boolean[] active = {true};
        ServerScheduler.scheduleRepeating(20, 20, Integer.MAX_VALUE, () -> {
            if (!active[0] || !npc.isAlive()) {
                active[0] = false;
                return;
            }

            float maxSanity = npc.getMaxHealth() * 3f;
            SanityComponent sanity = npc.getData(AttachmentRegistry.SANITY.get());
            float armor = (float) npc.getAttributeValue(Attributes.ARMOR);
            sanity.damage(SANITY_DRAIN_PER_S, armor, maxSanity);

            if (sanity.getPercent(maxSanity) <= THRESHOLD_PERCENT) {
                active[0] = false;
                applyMobEffect(npc, type);
            }
        }, level, () -> active[0] && npc.isAlive());
    }

    // ── Effect application ────────────────────────────────────────────────────

    private static void applyMobEffect(LivingEntity mob, PaintingImbueAbility.ImbueType type) {
        // RED sets fire for 5 seconds, YELLOW gives Slowness amplifier 3 (level IV) for 100 ticks,
        // and BLUE empties the air supply.
        switch (type) {
            case RED -> mob.igniteForSeconds(5f);
            case YELLOW -> mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5 * 20, 3));
            case BLUE -> mob.setAirSupply(0);
        }
    }

    private static void applyPlayerThreshold(ServerPlayer target, PaintingImbueAbility.ImbueType type,
                                             ServerLevel level, Vec3 paintingPos) {
        switch (type) {
            case RED -> {
                target.igniteForSeconds(5f);
                // The true flag shows the text on the action bar instead of in chat.
                target.displayClientMessage(Component.literal("The painting burns you!")
                        .withStyle(ChatFormatting.RED), true);
            }
            case YELLOW -> {
                // The yaw lock lasts until 200 game ticks from now, which is 10 seconds at 20 TPS.
                PaintingImbueAbility.lockYaw(target.getUUID(), paintingPos, level.getGameTime() + 200);
                target.displayClientMessage(Component.literal("You cannot look away!")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
            case BLUE -> {
                // Water Breathing stops air from running out underwater, so it is removed before
                // the air is set to zero.
                target.removeEffect(MobEffects.WATER_BREATHING);
                target.setAirSupply(0);
                target.displayClientMessage(Component.literal("The painting drowns you!")
                        .withStyle(ChatFormatting.AQUA), true);
            }
        }
    }

    // ── Interaction overrides ─────────────────────────────────────────────────

    @Override
    public boolean isPickable() {
        // This and the next three overrides keep the marker out of targeting, pushing, riding and
        // distance-based rendering.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected boolean canAddPassenger(Entity e) {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        return false;
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without a saved owner the owner stays empty, and the entity is discarded at its next
        // check.
        if (tag.hasUUID("ownerUUID"))
            entityData.set(OWNER_UUID, Optional.of(tag.getUUID("ownerUUID")));
        // Runtime ids are not stable across reloads, so this saved id usually fails the check in
        // tick and the painting is found by position instead. A missing key reads as 0.
        entityData.set(PAINTING_ID, tag.getInt("paintingId"));
        // A missing type falls back to RED, the same value defineSynchedData uses.
        entityData.set(IMBUE_TYPE, tag.contains("imbueType") ? tag.getString("imbueType") : "RED");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        entityData.get(OWNER_UUID).ifPresent(u -> tag.putUUID("ownerUUID", u));
        tag.putInt("paintingId", entityData.get(PAINTING_ID));
        tag.putString("imbueType", entityData.get(IMBUE_TYPE));
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }
}
