package de.solvibex.mevo.abilities.core.avatar;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.AvatarDataComponent;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.network.packets.toClient.SyncAvatarStatePacket;
import de.solvibex.mevo.shapeshifting.RaceShapeManager;
import de.solvibex.mevo.shapeshifting.ShapeShiftingUtil;
import de.solvibex.mevo.shapeshifting.TransformData;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Manages entry/exit of the avatar form. Static server-side helpers.
 *
 * Entering:
 *  1. Spawn a body shell at the player's location (the player's mob shape, or a CopiedBodyEntity)
 *  2. Store body UUID + player position + health
 *  3. Save and clear the player's passives
 *  4. Shape-shift into the avatar's shape
 *
 * Exiting:
 *  1. Move player to the stored body location and restore the stored health
 *  2. Discard the body shell
 *  3. Restore player slots and passives
 *  4. Move the avatar entity back to where the player stood
 */
public class AvatarFormManager {

    // ── Enter ─────────────────────────────────────────────────────────

    /** Enters without tracking a specific event avatar entity. */
    public static boolean enter(ServerPlayer player, String shapeKey, String abilityId) {
        // A null avatar id means exit has no avatar entity to move back.
        return enterWithAvatar(player, shapeKey, abilityId, null);
    }

    public static boolean enterWithAvatar(ServerPlayer player, String shapeKey,
                                           String abilityId, UUID avatarEntityId) {
        AvatarDataComponent data = player.getData(AttachmentRegistry.AVATAR_DATA.get());
        // Refuses a second entry, so the stored body position, health and passives are never
        // overwritten.
        if (data.isInAvatarForm()) return false;

        if (!(player.level() instanceof ServerLevel level)) return false;

        // Capture the player's current shape BEFORE we swap it; the body shell is based on it.
        String currentShape = ((TransformData) player).getCurrentShape();

        // Spawn body shell carrying the player's own current shape
        Entity bodyShell = spawnBodyShell(player, level, currentShape);
        // The shell is null when a mob shape key cannot be resolved. The form is still entered,
        // and exit then has no body to discard.
        UUID bodyUUID = bodyShell != null ? bodyShell.getUUID() : null;

        // Position and health are stored here; exit teleports back to them and restores that
        // health.
        data.enterForm(bodyUUID, avatarEntityId, abilityId, player.getX(), player.getY(), player.getZ(), player.getHealth());

        // Save currently-known passives
        var mevoDataEnter = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // A passive is recognised only by the "_passive" suffix.
        java.util.List<String> currentPassives = mevoDataEnter.getKnownAbilities().stream()
                .filter(id -> id.endsWith("_passive"))
                .collect(java.util.stream.Collectors.toList());
        // Snapshot before removal; exit re-adds exactly these.
        data.setSavedPassives(currentPassives.toArray(new String[0]));
        // Clear passives for the duration of the avatar form
        currentPassives.forEach(mevoDataEnter::removeKnownAbility);

        // Apply the mob's visual shape as a shape override.
        if (shapeKey != null) {
            // A null shapeKey keeps the player's current shape.
            ShapeShiftingUtil.shapeShift(player, shapeKey);
        }

        // Sync after passives are stripped so the client sees the avatar loadout.
        de.solvibex.mevo.network.PacketHandler.syncPlayerData(player);
        PacketDistributor.sendToPlayer(player, new SyncAvatarStatePacket(true));

        player.displayClientMessage(Component.literal("You take avatar form...")
                .withColor(0xFF88CCFF), true);
        return true;
    }

    /**
     * Leaves the avatar form: warps the player back to the body, removes the
     * body shell and restores the saved slots and passives.
     */
    public static void exit(ServerPlayer player) {
        AvatarDataComponent data = player.getData(AttachmentRegistry.AVATAR_DATA.get());
        // Not in avatar form means nothing to restore.
        if (!data.isInAvatarForm()) return;

        if (!(player.level() instanceof ServerLevel level)) return;

        UUID avatarEntityId = data.getAvatarUUID();
        Vec3 exitPos = player.position();

        // Warp back into body shell, in the dimension the body is in
        Entity bodyEntity = data.getBodyUUID() != null ? findEntityInAllLevels(player, data.getBodyUUID()) : null;
        // Falls back to the player's current level when the body is not found; the stored
        // coordinates are used either way.
        ServerLevel bodyLevel = bodyEntity != null && bodyEntity.level() instanceof ServerLevel bl ? bl : level;
        player.teleportTo(bodyLevel,
                data.getBodyX(), data.getBodyY(), data.getBodyZ(),
                java.util.Set.of(), player.getYRot(), player.getXRot());
        // Health taken while in avatar form does not carry back; the entry value is restored.
        player.setHealth(data.getBodyHealth());

        // Despawn the body shell (copied body or disguise)
        if (data.getBodyUUID() != null) {
            Entity body = findEntityInAllLevels(player, data.getBodyUUID());
            if (body != null) body.discard();
        }

        // Save slot + passive state before we clear the data holder
        String[] savedSlots = data.getSavedSlots().clone();
        // Cloned so the copies remain intact after data.clear().
        String[] savedPassives = data.getSavedPassives().clone();
        data.clear();

        // Revert to the race's natural shape.
        RaceShapeManager.applyShapeForRace(player);

        // Restore ACTIVE AbilitySlots data
        if (savedSlots.length > 0) {
            PlayerMevoData mevoData = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            // Only the first 10 saved slots are restored.
            mevoData.clearAllSlots();
            for (int i = 0; i < savedSlots.length && i < 10; i++)
                mevoData.setEquippedSlot(i, savedSlots[i]);

            // Reconcile passives: drop any *_passive still in knownAbilities
            // and re-add the ones that were snapshotted at enter time.
            PlayerMevoData mevoData2 = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            // Iterates over a copy because removeAbility changes the known set while the loop
            // runs.
            new java.util.ArrayList<>(mevoData2.getKnownAbilities()).stream()
                    .filter(id -> id.endsWith("_passive"))
                    .forEach(id -> AbilityHandler.removeAbility(player, id));
            for (String passive : savedPassives) mevoData2.addKnownAbility(passive);
        }
        // Even without saved slots, strip any *_passive left over from the
        // avatar's loadout and restore the snapshotted passives.
        PlayerMevoData mevoData = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Runs whether or not slots were saved. toList() snapshots the ids before any are removed.
        mevoData.getKnownAbilities().stream()
                .filter(id -> id.endsWith("_passive"))
                .toList()
                .forEach(mevoData::removeKnownAbility);
        for (String passive : savedPassives) mevoData.addKnownAbility(passive);

        // Tell the client the avatar form has ended.
        PacketDistributor.sendToPlayer(player, new SyncAvatarStatePacket(false));
        de.solvibex.mevo.network.PacketHandler.syncPlayerData(player);

        player.displayClientMessage(Component.literal("You return to your body.")
                .withColor(0xFF88CCFF), true);

        // One tick later, move the avatar entity to where the player stood and
        // make it visible and active again.
        if (avatarEntityId != null) {
            Entity avatar = findEntityInAllLevels(player, avatarEntityId);
            if (avatar != null) {
                Entity finalAvatar = avatar;
                Vec3 finalPos = exitPos;
                // Delayed one tick. Position, visibility, invisibility effect and AI are restored
                // together in the scheduled task.
                ServerScheduler.scheduleDelayed(1, () -> {
                    finalAvatar.setPos(finalPos.x, finalPos.y, finalPos.z);
                    finalAvatar.setInvisible(false);
                    if (finalAvatar instanceof net.minecraft.world.entity.LivingEntity le)
                        le.removeEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY);
                    if (finalAvatar instanceof net.minecraft.world.entity.Mob mob)
                        mob.setNoAi(false);
                    // Forces the moved avatar's state to be sent to clients.
                    finalAvatar.hurtMarked = true;
                }, player.serverLevel());
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────

    /**
     * Spawn a body shell at the player's position.
     *
     * Branches on shape kind:
     *  - Real mob shape (e.g. minecraft:chicken) → spawn that mob frozen,
     *    without gravity and invulnerable.
     *  - Player disguise (player:&lt;username&gt; or no shape) → spawn a
     *    {@link CopiedBodyEntity} owned by the player.
     */
    private static Entity spawnBodyShell(ServerPlayer player, ServerLevel level, String shapeKey) {
        // Any non-blank key without the "player:" prefix is treated as an entity type id.
        boolean isMobShape = shapeKey != null
                && !shapeKey.isBlank()
                && !shapeKey.startsWith("player:");

        if (isMobShape) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.resources.ResourceLocation.tryParse(shapeKey);
            // An unparseable id, an unknown type or a failed create each return null, and the
            // player gets no body shell.
            if (id == null) return null;
            java.util.Optional<net.minecraft.world.entity.EntityType<?>> typeOpt =
                    net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(id);
            if (typeOpt.isEmpty()) return null;

            Entity entity = typeOpt.get().create(level);
            if (entity == null) return null;
            entity.setPos(player.getX(), player.getY(), player.getZ());
            entity.setYRot(player.getYRot());
            // Frozen, invulnerable and weightless, so the shell stays where the player stood until
            // exit discards it.
            if (entity instanceof net.minecraft.world.entity.Mob mob) mob.setNoAi(true);
            entity.setInvulnerable(true);
            entity.setNoGravity(true);
            level.addFreshEntity(entity);
            return entity;
        }

        // Player disguises and empty shapes get a copied body owned by this player.
        CopiedBodyEntity body = new CopiedBodyEntity(ModEntities.COPIED_BODY.get(), level);
        body.setOwner(player.getUUID(), player.getScoreboardName());
        body.setPos(player.getX(), player.getY(), player.getZ());
        body.setYRot(player.getYRot());
        body.setNoGravity(true);
        body.setInvulnerable(true);
        level.addFreshEntity(body);
        return body;
    }

    /**
     * Finds an entity by UUID in any loaded level on the server.
     * Use when the entity may have teleported to a different dimension.
     */
    public static Entity findEntityInAllLevels(ServerPlayer player, UUID uuid) {
        // Returns the first match across all loaded levels, or null when none holds the UUID.
        for (ServerLevel sl : player.getServer().getAllLevels()) {
            Entity e = sl.getEntity(uuid);
            if (e != null) return e;
        }
        return null;
    }

    // ── Public queries ───────────────────────────────────────────────

    public static boolean isInAvatarForm(ServerPlayer player) {
        return player.getData(AttachmentRegistry.AVATAR_DATA.get()).isInAvatarForm();
    }

    /** Always returns null. */
    public static String getActiveAbility(java.util.UUID playerId) { return null; }

    public static String getActiveAbility(ServerPlayer player) {
        return player.getData(AttachmentRegistry.AVATAR_DATA.get()).getAbilityId();
    }

    public static AvatarDataComponent getData(ServerPlayer player) {
        return player.getData(AttachmentRegistry.AVATAR_DATA.get());
    }

    /**
     * Applies avatar abilities: saves the current slots, equips up to 10
     * non-passive abilities into slots 0-9 and adds every *_passive as a known ability.
     */
    public static void applyAvatarAbilities(ServerPlayer player,
                                             java.util.List<String> abilities) {
        PlayerMevoData mevoData   = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        AvatarDataComponent avatarData = player.getData(AttachmentRegistry.AVATAR_DATA.get());

        // Saved before clearing; exit restores these slots.
        avatarData.setSavedSlots(mevoData.getEquippedSlots());

        java.util.List<String> actives  = abilities.stream()
                .filter(id -> !id.endsWith("_passive")).toList();
        java.util.List<String> passives = abilities.stream()
                .filter(id ->  id.endsWith("_passive")).toList();

        mevoData.clearAllSlots();
        // Actives beyond the tenth are dropped; list order decides the slot.
        for (int i = 0; i < actives.size() && i < 10; i++)
            mevoData.setEquippedSlot(i, actives.get(i));
        // Selection resets to slot 0 so it points at the first avatar active.
        mevoData.setSelectedSlot(0);
        // Exit strips every "_passive" id, so these do not outlive the form.
        passives.forEach(mevoData::addKnownAbility);

        de.solvibex.mevo.network.PacketHandler.syncPlayerData(player);
    }

    private static void restoreSlots(ServerPlayer player) {
        PlayerMevoData mevoData = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        AvatarDataComponent avatarData = player.getData(AttachmentRegistry.AVATAR_DATA.get());
        String[] saved = avatarData.getSavedSlots();
        // Null or empty saved slots leave the current slots untouched.
        if (saved == null || saved.length == 0) return;
        mevoData.clearAllSlots();
        for (int i = 0; i < saved.length && i < 10; i++)
            mevoData.setEquippedSlot(i, saved[i]);
        de.solvibex.mevo.network.PacketHandler.syncPlayerData(player);
    }
}
