/*
 * Tracks which players are in the Dreaming dimension and moves them in and out of it. A player can
 * enter awake at their current position, or through a bed. A bed entry saves inventory, health and
 * food, empties the inventory and leaves a sleeping body entity at the bed. exitDreaming teleports
 * to the overworld and, for bed entries, restores that state and removes the body. Inside the
 * Dreaming, two-block white doors stand at ground level in the columns of dreaming players' entry
 * points and of online overworld players; each door's block entity holds its owner and return
 * coordinates for useDoor. All state sits in static UUID-keyed maps, also driven by the event
 * handler.
 */
package de.solvibex.mevo.world.dreaming;

import de.solvibex.mevo.block.ModBlocks;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.network.packets.toClient.SyncDreamingFogPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class DreamingManager {

    /**
     * The event handler compares level dimensions against this key with != and ==, which relies on
     * ResourceKey.create returning the same interned instance for equal locations.
     */
    public static final ResourceKey<Level> THE_DREAMING = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("mevo", "the_dreaming")
    );

    public static BlockEntityType<WhiteDoorBlock.WhiteDoorBlockEntity> WHITE_DOOR_BE_TYPE;

    /**
     * Player UUID to the overworld point they entered from (the bed centre for bed entries);
     * having an entry is what counts as being in the Dreaming.
     */
    private static final Map<UUID, Vec3> IN_DREAMING   = new HashMap<>();
    /**
     * Subset of IN_DREAMING for bed entries, mapped to the bed centre that exits return to.
     */
    private static final Map<UUID, Vec3> SLEEP_ENTERED = new HashMap<>();
    /**
     * Inventory, health and food captured at bed entry, restored on exit.
     */
    private static final Map<UUID, SavedPlayerState> SLEEP_SAVED_STATE = new HashMap<>();
    /**
     * Owner UUID to the lower-half position of that owner's single door in the Dreaming.
     */
    private static final Map<UUID, BlockPos> DOOR_POSITIONS = new HashMap<>();
    /**
     * Player UUID to the UUID of the sleeping body entity left in the overworld.
     */
    private static final Map<UUID, UUID>     SLEEP_BODIES   = new HashMap<>();

    // =========================================================================
    //  Enter / exit
    // =========================================================================

    public static void enterDreaming(ServerPlayer player, ServerLevel fromLevel) {
        // Returning early keeps a second call from overwriting the stored return position.
        if (isInDreaming(player.getUUID())) return;
        ServerLevel dreaming = getDreamingLevel(player.server);
        if (dreaming == null) return;

        Vec3 entryPos = player.position();
        // Must be recorded before refreshDoors, which keeps only doors of tracked players and
        // reads this entry to place the entering player's own door.
        IN_DREAMING.put(player.getUUID(), entryPos);

        // entryPos.y is feet level
        // Find actual ground in dreaming dimension and place feet on top of it
        int groundY = findGroundY(dreaming, (int) Math.floor(entryPos.x), (int) Math.floor(entryPos.y), (int) Math.floor(entryPos.z));
        // X and Z are kept exactly while Y comes from the ground search; for example, entering at
        // y 70.4 starts the scan at block 70.
        player.teleportTo(dreaming, entryPos.x, groundY, entryPos.z,
                Set.of(), player.getYRot(), player.getXRot());

        refreshDoors(player, dreaming);
        syncFog(player, true);
        player.displayClientMessage(
                Component.literal("You enter The Dreaming...").withStyle(ChatFormatting.WHITE), true);
    }

    public static void enterDreamingSleep(ServerPlayer player, BlockPos bedPos, ServerLevel overworldLevel) {
        if (isInDreaming(player.getUUID())) return;
        ServerLevel dreaming = getDreamingLevel(player.server);
        if (dreaming == null) return;

        // atCenterOf adds 0.5 on each axis, so a bed at (10, 64, -3) gives (10.5, 64.5, -2.5), the
        // point later exits return to.
        Vec3 bedVec = Vec3.atCenterOf(bedPos);
        IN_DREAMING.put(player.getUUID(), bedVec);
        SLEEP_ENTERED.put(player.getUUID(), bedVec);

        // Save player state and clear inventory
        SLEEP_SAVED_STATE.put(player.getUUID(), SavedPlayerState.capture(player));
        // capture copies every stack first, so clearing here does not lose the items.
        player.getInventory().clearContent();

        // Spawn sleeping body at bed position in overworld
        CopiedBodyEntity body = new CopiedBodyEntity(ModEntities.COPIED_BODY.get(), overworldLevel);
        // The body gets the player's UUID and name and the sleeping pose at the bed; its own UUID
        // is stored so exit or cleanup can find and discard it.
        body.setOwner(player.getUUID(), player.getName().getString());
        body.moveTo(bedVec.x, bedVec.y, bedVec.z, player.getYRot(), 0f);
        body.setSleepingPos(bedPos);
        body.setPose(Pose.SLEEPING);
        overworldLevel.addFreshEntity(body);
        SLEEP_BODIES.put(player.getUUID(), body.getUUID());

        // Compute ground in dreaming and land on it
        int sleepGroundY = findGroundY(dreaming, bedPos.getX(), bedPos.getY(), bedPos.getZ());
        // The ground scan starts at the bed block's Y in the same column.
        player.teleportTo(dreaming, bedVec.x, sleepGroundY, bedVec.z,
                Set.of(), player.getYRot(), player.getXRot());

        refreshDoors(player, dreaming);
        syncFog(player, true);
        player.displayClientMessage(
                Component.literal("You drift into The Dreaming...").withStyle(ChatFormatting.GRAY), true);
    }

    /**
     * wasSleep is read before SLEEP_ENTERED is cleared, since restoring state and removing the
     * body depend on it.
     */
    public static void exitDreaming(ServerPlayer player, double returnX, double returnY, double returnZ) {
        UUID id = player.getUUID();
        boolean wasSleep = SLEEP_ENTERED.containsKey(id);
        // Clearing the maps before teleporting means the dimension-change handler, if it runs
        // during the teleport, finds no entry and does not exit or clean up a second time.
        IN_DREAMING.remove(id);
        SLEEP_ENTERED.remove(id);

        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // The given coordinates are used as they are, with no ground search.
        player.teleportTo(overworld, returnX, returnY, returnZ,
                Set.of(), player.getYRot(), player.getXRot());

        if (wasSleep) {
            // Restore saved state
            SavedPlayerState state = SLEEP_SAVED_STATE.remove(id);
            // Restored after the teleport, so the player arrives with the saved inventory, health
            // and food.
            if (state != null) state.restore(player);

            // Remove sleeping body
            UUID bodyId = SLEEP_BODIES.remove(id);
            if (bodyId != null) {
                Entity body = overworld.getEntity(bodyId);
                if (body != null) body.discard();
            }
        }

        // Only this player's door is removed; other players' doors stay.
        removeDoor(id, player.server);
        // Sends a range of 0 together with the leaving flag.
        syncFog(player, false);
    }

    // =========================================================================
    //  Doors
    // =========================================================================

    private static void refreshDoors(ServerPlayer entering, ServerLevel dreaming) {
        MinecraftServer server = entering.server;

        // Removes the door of every owner not in IN_DREAMING, which covers overworld players'
        // doors from earlier refreshes; the loop below places them again at their owners' current
        // positions.
        Set<UUID> toRemove = new HashSet<>(DOOR_POSITIONS.keySet());
        toRemove.removeAll(IN_DREAMING.keySet());
        for (UUID id : toRemove) removeDoor(id, server);

        Vec3 entryPos = IN_DREAMING.get(entering.getUUID());
        // The entering player's door carries the bed flag, so a bed entry yields a sleep door.
        if (entryPos != null)
            placeDoor(entering.getUUID(), entryPos, dreaming, isSleepEntered(entering.getUUID()));

        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // Every other online player in the overworld who is not dreaming gets a door at their
        // current position; players in other dimensions get none.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other.getUUID().equals(entering.getUUID())) continue;
            if (isInDreaming(other.getUUID())) continue;
            if (other.level().dimension() != Level.OVERWORLD) continue;
            placeDoor(other.getUUID(), other.position(), dreaming, false);
        }
    }

    /**
     * Scans downward from startY at given column to find the first solid block top.
     * Returns the Y value where the player's feet should be placed, or startY if none is found.
     */
    private static int findGroundY(ServerLevel level, int x, int startY, int z) {
        // Stops before the minimum build height, which is never checked. From startY 64 with 64
        // and 63 air and 62 solid, the block at 62 matches and 63 is returned; a solid start block
        // with air above yields startY + 1.
        for (int dy = startY; dy > level.getMinBuildHeight(); dy--) {
            BlockPos check = new BlockPos(x, dy, z);
            if (!level.getBlockState(check).isAir()
                    && level.getBlockState(check.above()).isAir()) {
                return dy + 1;
            }
        }
        // No solid block with air above in the column leaves the start height unchanged.
        return startY;
    }

    private static void placeDoor(UUID ownerUUID, Vec3 pos, ServerLevel dreaming, boolean sleep) {
        // Find actual ground level so door sits on solid floor
        BlockPos at = BlockPos.containing(pos);
        int groundY = findGroundY(dreaming, at.getX(), at.getY(), at.getZ());
        BlockPos bp = new BlockPos(at.getX(), groundY, at.getZ());

        // Clearing the owner's previous door first keeps at most one door per owner.
        removeDoor(ownerUUID, dreaming.getServer());

        BlockState lowerState = ModBlocks.WHITE_DOOR.get().defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.SOUTH)
                .setValue(DoorBlock.OPEN,   false)
                .setValue(DoorBlock.HINGE,  DoorHingeSide.LEFT)
                .setValue(DoorBlock.HALF,   DoubleBlockHalf.LOWER)
                .setValue(DoorBlock.POWERED, false);
        BlockState upperState = lowerState.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);

        // Flag 3 updates neighbours and sends the change to clients; the lower half goes first,
        // and the upper half reuses the same state with HALF set to UPPER.
        dreaming.setBlock(bp, lowerState, 3);
        dreaming.setBlock(bp.above(), upperState, 3);

        // The block entity sits on the lower half and stores the unadjusted position pos rather
        // than the ground position, so the door returns its user to where the owner stood.
        if (dreaming.getBlockEntity(bp) instanceof WhiteDoorBlock.WhiteDoorBlockEntity be)
            be.setData(ownerUUID, pos.x, pos.y, pos.z, sleep);

        DOOR_POSITIONS.put(ownerUUID, bp);
    }

    private static void removeDoor(UUID ownerUUID, MinecraftServer server) {
        // The map entry is removed before the level lookup, so it is dropped even if the Dreaming
        // level is missing.
        BlockPos pos = DOOR_POSITIONS.remove(ownerUUID);
        if (pos == null) return;
        ServerLevel dreaming = getDreamingLevel(server);
        if (dreaming == null) return;
        // Both halves are removed, matching the lower position stored by placeDoor.
        dreaming.removeBlock(pos, false);
        dreaming.removeBlock(pos.above(), false);
    }

    // =========================================================================
    //  Door use
    // =========================================================================

    public static void useDoor(ServerPlayer clicker,
                               WhiteDoorBlock.WhiteDoorBlockEntity door,
                               ServerLevel dreaming) {
        UUID ownerUUID = door.getOwnerUUID();
        // A door with no owner does nothing.
        if (ownerUUID == null) return;

        MinecraftServer server = clicker.server;
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUUID);
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);

        // An owner online in the overworld pulls the clicker to their live position, even if they
        // moved after the door was placed; otherwise the door's stored coordinates are used.
        if (owner != null && owner.level().dimension() == Level.OVERWORLD) {
            Vec3 ownerPos = owner.position();
            exitDreaming(clicker, ownerPos.x, ownerPos.y, ownerPos.z);
        } else {
            exitDreaming(clicker, door.getOverworldX(), door.getOverworldY(), door.getOverworldZ());
        }
    }

    // =========================================================================
    //  Tick cleanup
    // =========================================================================

    public static void tickDoorCleanup(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, BlockPos> entry : DOOR_POSITIONS.entrySet()) {
            UUID ownerUUID = entry.getKey();
            BlockPos doorPos = entry.getValue();
            // Doors of owners still in the Dreaming are their entry doors and are kept.
            if (isInDreaming(ownerUUID)) continue;

            ServerPlayer owner = server.getPlayerList().getPlayer(ownerUUID);
            // An owner who is offline or outside the overworld loses their door.
            if (owner == null) { toRemove.add(ownerUUID); continue; }
            if (owner.level().dimension() != Level.OVERWORLD) { toRemove.add(ownerUUID); continue; }

            double dx = owner.getX() - doorPos.getX();
            double dy = owner.getY() - doorPos.getY();
            double dz = owner.getZ() - doorPos.getZ();
            // Compares squared distance with 100 squared (10000): dx 80, dy 0, dz 70 gives 6400 +
            // 4900 = 11300, about 106 blocks, so the door is removed.
            if (dx*dx + dy*dy + dz*dz > 100*100) toRemove.add(ownerUUID);
        }
        // Removal happens after the loop because removeDoor changes DOOR_POSITIONS, which the loop
        // iterates.
        for (UUID id : toRemove) removeDoor(id, server);
    }

    // =========================================================================
    //  Death in Dreaming
    // =========================================================================

    public static boolean handleDeathInDreaming(ServerPlayer player) {
        // Awake entrants return false, so the caller lets their death proceed.
        if (!isSleepEntered(player.getUUID())) return false;
        Vec3 bedPos = SLEEP_ENTERED.get(player.getUUID());
        if (bedPos == null) return false;
        // Health 1 pulls the player off zero before the teleport; exitDreaming then restores the
        // saved health through SavedPlayerState.
        player.setHealth(1.0f);
        exitDreaming(player, bedPos.x, bedPos.y, bedPos.z);
        return true;
    }

    // =========================================================================
    //  Fog
    // =========================================================================

    public static void syncFog(ServerPlayer player, boolean inDreaming) {
        // Range comes from the visibility providers while inside and is 0 when leaving.
        float range = inDreaming ? DreamingVisibilityProvider.computeFor(player) : 0f;
        PacketDistributor.sendToPlayer(player,
                new SyncDreamingFogPacket(range, inDreaming));
    }

    // =========================================================================
    //  Queries
    // =========================================================================

    public static final Map<UUID, Vec3> SLEEP_ENTERED_PUBLIC =
            Collections.unmodifiableMap(SLEEP_ENTERED);

    public static boolean isInDreaming(UUID uuid)    { return IN_DREAMING.containsKey(uuid); }
    public static boolean isSleepEntered(UUID uuid)  { return SLEEP_ENTERED.containsKey(uuid); }

    /**
     * Drops all tracking for the player without teleporting and without restoring the saved
     * inventory, health or food; the door and any sleeping body are removed.
     */
    public static void cleanupPlayer(UUID uuid, MinecraftServer server) {
        IN_DREAMING.remove(uuid);
        SLEEP_ENTERED.remove(uuid);
        SLEEP_SAVED_STATE.remove(uuid);
        removeDoor(uuid, server);
        UUID bodyId = SLEEP_BODIES.remove(uuid);
        if (bodyId != null) {
            ServerLevel overworld = server.getLevel(Level.OVERWORLD);
            if (overworld != null) {
                Entity body = overworld.getEntity(bodyId);
                if (body != null) body.discard();
            }
        }
    }

    public static ServerLevel getDreamingLevel(MinecraftServer server) {
        return server.getLevel(THE_DREAMING);
    }

    // =========================================================================
    //  Saved player state (used for sleep transition to The Dreaming)
    // =========================================================================

    public record SavedPlayerState(ItemStack[] inventory,
                                   float health, int foodLevel, float saturation) {
        /**
         * Each slot is copied, so later changes to the live inventory do not alter the snapshot.
         */
        public static SavedPlayerState capture(ServerPlayer player) {
            int size = player.getInventory().getContainerSize();
            ItemStack[] inv = new ItemStack[size];
            for (int i = 0; i < size; i++)
                inv[i] = player.getInventory().getItem(i).copy();
            return new SavedPlayerState(inv, player.getHealth(),
                    player.getFoodData().getFoodLevel(),
                    player.getFoodData().getSaturationLevel());
        }
        public void restore(ServerPlayer player) {
            // The inventory is cleared first, then every saved slot is written by index as a fresh
            // copy, leaving the record itself unchanged.
            player.getInventory().clearContent();
            for (int i = 0; i < inventory.length; i++)
                player.getInventory().setItem(i, inventory[i].copy());
            player.setHealth(health);
            player.getFoodData().setFoodLevel(foodLevel);
            player.getFoodData().setSaturation(saturation);
        }
    }
}
