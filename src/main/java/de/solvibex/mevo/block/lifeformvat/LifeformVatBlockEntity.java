/*
 * Keeps the per-block state for one block of the vat structure. Every block stores the root
 * position, and only the block set up through initAsRoot also holds a LifeformVatData.
 * saveAdditional and loadAdditional write and read the root position, the root flag and, for the
 * root, the vat data inside a VatData compound. Clients receive only the phase. getUpdateTag
 * writes it as PhaseSync, and both onDataPacket and handleUpdateTag create a placeholder data
 * object when none exists and set its phase.
 */
package de.solvibex.mevo.block.lifeformvat;

import de.solvibex.mevo.block.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity eines einzelnen Vat-Blocks im Multiblock.
 *
 * Nur der Root-Block (Kern) hält die autoritativen {@link LifeformVatData}.
 * Alle anderen 11 Blöcke halten lediglich eine {@code rootPos}.
 *
 * CLIENT-SEITE:
 *   Die BlockEntity funktioniert auf beiden Seiten. getUpdateTag/handleUpdateTag
 *   synchronisieren die Phase für den Renderer. Innenlevel-Daten (Blutstack, etc.)
 *   werden nicht synchronisiert.
 */
public class LifeformVatBlockEntity extends BlockEntity {

    /** Position des Root-Blocks (Kern). */
    private BlockPos rootPos = null;

    /** Ob dieser Block der Root ist. */
    private boolean isRoot = false;

    /** Datencontainer — nur für isRoot==true gesetzt und nur serverseitig vollständig. */
    private LifeformVatData data = null;

    public LifeformVatBlockEntity(BlockPos pos, BlockState state) {
        // ModBlockEntities.LIFEFORM_VAT must already be registered before any vat block entity is
        // constructed, because get() resolves the deferred holder here.
        super(ModBlockEntities.LIFEFORM_VAT.get(), pos, state);
    }

    // ── Root / Data Access ────────────────────────────────────────────────────────

    public void setRootPos(BlockPos root) { this.rootPos = root; setChanged(); }
    public BlockPos getRootPos()          { return rootPos; }
    public boolean isRoot()               { return isRoot; }
    /**
     * Replaces any existing data with a fresh object that has an EMPTY phase, zero ticks and empty
     * stacks. LifeformVatMultiblock.place calls it only for the root position.
     */
    public void initAsRoot(UUID ownerUUID, String ownerName, BlockPos root) {
        this.isRoot  = true;
        this.rootPos = root;
        this.data    = new LifeformVatData(ownerUUID, ownerName, root);
        setChanged();
    }
    /**
     * On the server this is null for non-root blocks and for a root whose tag had no VatData. On
     * the client it carries only the synced phase.
     */
    public LifeformVatData getData()      { return data; }

    // ── NBT ───────────────────────────────────────────────────────────────────────

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // rootPos immer speichern (auch Non-Root braucht sie)
        if (rootPos != null) {
            // Stored as three ints. loadAdditional ignores an array of any other length and keeps
            // the current rootPos.
            tag.putIntArray("RootPos", new int[]{rootPos.getX(), rootPos.getY(), rootPos.getZ()});
        }
        tag.putBoolean("IsRoot", isRoot);
        if (isRoot && data != null) {
            CompoundTag d = new CompoundTag();
            // A null owner is saved as an empty string. On load, the try/catch around
            // UUID.fromString then leaves the owner null.
            d.putString("OwnerUUID",  data.ownerUUID != null ? data.ownerUUID.toString() : "");
            d.putString("OwnerName",  data.ownerName);
            // The phase is saved by constant name. If a Phase constant is renamed, older saves
            // fall back to EMPTY on load.
            d.putString("Phase",      data.phase.name());
            d.putInt("IncubTicks",    data.incubationTicks);
            d.putInt("ReqTicks",      data.requiredTicks);
            d.putBoolean("IsRespawn", data.isRespawnAnchor);
            if (data.spawnedEntityUUID != null)
                d.putString("SpawnedUUID", data.spawnedEntityUUID.toString());
            // Empty stacks are not written. A missing key leaves the field at its ItemStack.EMPTY
            // default when loading.
            if (!data.bloodStack.isEmpty())
                d.put("Blood", data.bloodStack.save(provider));
            if (!data.soulStack.isEmpty())
                d.put("Soul", data.soulStack.save(provider));
            tag.put("VatData", d);
        }
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        if (tag.contains("RootPos")) {
            int[] arr = tag.getIntArray("RootPos");
            if (arr.length == 3) rootPos = new BlockPos(arr[0], arr[1], arr[2]);
        }
        // A missing IsRoot key reads as false. Data is rebuilt only when the flag and the VatData
        // compound are both present.
        isRoot = tag.getBoolean("IsRoot");
        if (isRoot && tag.contains("VatData")) {
            CompoundTag d = tag.getCompound("VatData");
            UUID ownerUUID = null;
            try { ownerUUID = UUID.fromString(d.getString("OwnerUUID")); } catch (Exception ignored) {}
            // rootPos comes from the array read above, so it is null here if RootPos was missing
            // or malformed.
            data = new LifeformVatData(ownerUUID, d.getString("OwnerName"), rootPos);
            try { data.phase = LifeformVatData.Phase.valueOf(d.getString("Phase")); }
            catch (Exception ignored) { data.phase = LifeformVatData.Phase.EMPTY; }
            // Missing number keys read as 0. With requiredTicks 0, getProgressFraction returns 0
            // and isIncubationComplete returns false.
            data.incubationTicks = d.getInt("IncubTicks");
            data.requiredTicks   = d.getInt("ReqTicks");
            data.isRespawnAnchor = d.getBoolean("IsRespawn");
            if (d.contains("SpawnedUUID")) {
                try { data.spawnedEntityUUID = UUID.fromString(d.getString("SpawnedUUID")); }
                catch (Exception ignored) {}
            }
            if (d.contains("Blood"))
                data.bloodStack = ItemStack.parseOptional(provider, d.getCompound("Blood"));
            if (d.contains("Soul"))
                data.soulStack = ItemStack.parseOptional(provider, d.getCompound("Soul"));
        }
    }

    // ── Client-Sync ───────────────────────────────────────────────────────────────
    // Nur die Phase wird synchronisiert (für Animationen/Rendering).
    // Inhalte der Stacks werden NICHT ins UpdateTag geschrieben.

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so the client gets only PhaseSync.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        // Non-root blocks and a root without data send an empty tag, which both client handlers
        // ignore.
        if (isRoot && data != null)
            tag.putString("PhaseSync", data.phase.name());
        return tag;
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider provider) {
        CompoundTag tag = packet.getTag();
        if (tag != null && tag.contains("PhaseSync")) {
            try {
                // On the client a data object is created on demand, with no owner and
                // worldPosition as its root, only to carry the phase. An unknown phase name throws
                // inside the try, so the previous phase is kept, or EMPTY for a newly created
                // object.
                if (data == null) data = new LifeformVatData(null, "", worldPosition);
                data.phase = LifeformVatData.Phase.valueOf(tag.getString("PhaseSync"));
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Same handling as onDataPacket. This path runs when the tag arrives with chunk data
        // rather than as a single block entity packet.
        if (tag.contains("PhaseSync")) {
            try {
                if (data == null) data = new LifeformVatData(null, "", worldPosition);
                data.phase = LifeformVatData.Phase.valueOf(tag.getString("PhaseSync"));
            } catch (Exception ignored) {}
        }
    }
}
