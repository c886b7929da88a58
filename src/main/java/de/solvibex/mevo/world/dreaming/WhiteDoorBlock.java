/*
 * A two-block door whose lower half carries a block entity holding an owner UUID, a set of
 * Overworld coordinates and a sleep flag, all persisted to block NBT. On the server, using either
 * half finds that lower-half entity and, unless a sleep-entered player is refused, passes the
 * player and the entity to DreamingManager.useDoor. The client side only reports success and
 * performs no teleport logic.
 */
package de.solvibex.mevo.world.dreaming;

import de.solvibex.mevo.entity.ModEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * White door whose use is handled by {@link DreamingManager}.
 *
 * The lower half carries a BlockEntity holding the door's data via EntityBlock.
 */
public class WhiteDoorBlock extends DoorBlock implements EntityBlock {

    public WhiteDoorBlock(BlockBehaviour.Properties properties) {
        // Uses the vanilla iron door set type
        super(BlockSetType.IRON, properties);
    }

    // ── Interaction ────────────────────────────────────────────────

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level,
                                            BlockPos pos, Player player, BlockHitResult hit) {
        // All door logic runs on the server; the client falls through to the final SUCCESS so its
        // own interaction completes without acting.
        if (!level.isClientSide && level instanceof ServerLevel sl) {
            if (player instanceof ServerPlayer sp) {
                // Clicking the upper half resolves to the block below, because newBlockEntity
                // creates an entity only for the lower half.
                BlockPos lowerPos = state.getValue(HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER
                        ? pos.below() : pos;

                BlockEntity be = level.getBlockEntity(lowerPos);
                if (be instanceof WhiteDoorBlockEntity whiteDoor) {
                    // Players who entered the Dreaming through sleep may only use their own door
                    if (DreamingManager.isSleepEntered(sp.getUUID()) &&
                            !sp.getUUID().equals(whiteDoor.getOwnerUUID())) {
                        // Reached when the player is flagged as sleep-entered and the stored owner
                        // differs from them; a door whose owner is still null also lands here,
                        // since equals(null) is false. The true argument shows the text in the
                        // action bar rather than in chat.
                        sp.displayClientMessage(
                                net.minecraft.network.chat.Component
                                        .literal("You cannot use this door while dreaming through sleep.")
                                        .withStyle(net.minecraft.ChatFormatting.GRAY), true);
                        return InteractionResult.FAIL;
                    }
                    // The block entity carries the owner, coordinates and sleep flag that
                    // DreamingManager reads for the transition.
                    DreamingManager.useDoor(sp, whiteDoor, sl);
                    return InteractionResult.SUCCESS;
                }
                // No white door BlockEntity at the lower half
                return InteractionResult.PASS;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    // ── BlockEntity ────────────────────────────────────────────────

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half creates a BlockEntity — upper half delegates via getBlockEntity
        if (state.getValue(HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER) {
            // Placing a door sets both halves, so exactly one entity exists per door, at the lower
            // position.
            return new WhiteDoorBlockEntity(pos, state);
        }
        return null;
    }

    // ── BlockEntity inner class ────────────────────────────────────

    /**
     * Stores the owner's UUID, an Overworld position and whether this is a
     * sleep door.
     */
    public static class WhiteDoorBlockEntity extends BlockEntity {

        /**
         * Until setData runs, a door has no owner, points at (0, 64, 0) and is not a sleep door.
         */
        private UUID ownerUUID = null;
        private double overworldX = 0;
        private double overworldY = 64;
        private double overworldZ = 0;
        private boolean sleepDoor = false;

        public WhiteDoorBlockEntity(BlockPos pos, BlockState state) {
            super(ModEntities.WHITE_DOOR.get(), pos, state);
        }

        public void setData(UUID owner, double x, double y, double z, boolean sleep) {
            this.ownerUUID = owner;
            this.overworldX = x;
            this.overworldY = y;
            this.overworldZ = z;
            this.sleepDoor = sleep;
            // Marks the chunk dirty so the new values are written by saveAdditional on the next
            // save.
            setChanged();
        }

        public UUID getOwnerUUID()     { return ownerUUID; }
        public double getOverworldX()  { return overworldX; }
        public double getOverworldY()  { return overworldY; }
        public double getOverworldZ()  { return overworldZ; }
        public boolean isSleepDoor()   { return sleepDoor; }

        @Override
        public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            // The owner key is skipped when null, so loadAdditional's contains check then leaves
            // ownerUUID untouched.
            if (ownerUUID != null)
                tag.putString("ownerUUID", ownerUUID.toString());
            tag.putDouble("owX", overworldX);
            tag.putDouble("owY", overworldY);
            tag.putDouble("owZ", overworldZ);
            tag.putBoolean("sleep", sleepDoor);
        }

        @Override
        public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            // A stored string that does not parse as a UUID is ignored, keeping the current owner,
            // which is null for a freshly created entity.
            if (tag.contains("ownerUUID")) {
                try {
                    ownerUUID = UUID.fromString(tag.getString("ownerUUID"));
                } catch (IllegalArgumentException ignored) {
                }
            }
            // CompoundTag getters return 0 or false for missing keys, so a tag without these
            // entries loads as (0, 0, 0) and not a sleep door, not the field defaults.
            overworldX = tag.getDouble("owX");
            overworldY = tag.getDouble("owY");
            overworldZ = tag.getDouble("owZ");
            sleepDoor = tag.getBoolean("sleep");
        }
    }
}
