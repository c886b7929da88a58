package de.solvibex.mevo.block.lifeformvat;

import de.solvibex.mevo.block.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Definiert das 2×3×2 Multiblock-Layout der Lifeform Vat und bietet
 * Hilfsmethoden zum Platzieren, Abreißen und Auflösen der Struktur.
 *
 * LAYOUT (relativ zum Root-Block):
 *   x ∈ {0,1}, y ∈ {0,1,2}, z ∈ {0,1}
 *
 *   Der Root-Block liegt immer bei x=0,y=0,z=0 und erhält layer 0.
 *   Der Block bei (0,2,0) erhält layer 2, alle übrigen layer 1.
 *   FACING auf allen Blöcken: die beim Platzieren übergebene Richtung.
 */
public class LifeformVatMultiblock {

    /** Relative Positionen aller 12 Blöcke der Struktur (Root = Index 0). */
    public static final List<BlockPos> OFFSETS = new ArrayList<>();

    static {
        // Loop order x, y, z gives index = x*6 + y*2 + z, so root (0,0,0) is index 0 and (1,2,1)
        // is index 11.
        for (int x = 0; x < 2; x++)
            for (int y = 0; y < 3; y++)
                for (int z = 0; z < 2; z++)
                    OFFSETS.add(new BlockPos(x, y, z));
    }

    /**
     * Gibt alle absoluten BlockPos-Werte der Struktur zurück,
     * gegeben den Root-Block.
     */
    public static List<BlockPos> allPositions(BlockPos root) {
        List<BlockPos> list = new ArrayList<>();
        for (BlockPos offset : OFFSETS)
            list.add(root.offset(offset));
        return list;
    }

    // ── Platzierung ──────────────────────────────────────────────────────────────

    /**
     * Platziert alle 12 Vat-Blöcke ab rootPos in der Reihenfolge von {@link #OFFSETS}.
     * BlockEntities werden sofort mit der korrekten rootPos versehen.
     *
     * @param facing  Blickrichtung des Platzierers (wird auf alle Blöcke gesetzt)
     */
    public static void place(ServerLevel level, BlockPos root, UUID ownerUUID, String ownerName, Direction facing) {
        LifeformVatBlock block = ModBlocks.LIFEFORM_VAT.get();
        for (BlockPos abs : allPositions(root)) {
            // Only the root gets layer 0 and only the block two above it gets layer 2. The other
            // ten get layer 1.
            int layer = abs.equals(root) ? 0 : (abs.equals(root.above(2))) ? 2 : 1;
            BlockState state = block.defaultBlockState()
                .setValue(LifeformVatBlock.LAYER, layer)
                .setValue(LifeformVatBlock.FACING, facing);
            // setBlock creates the block entity, so it must run before getBlockEntity below.
            level.setBlock(abs, state, Block.UPDATE_ALL);

            BlockEntity be = level.getBlockEntity(abs);
            if (be instanceof LifeformVatBlockEntity vatBE) {
                vatBE.setRootPos(root);
                // For the root, initAsRoot runs after setRootPos, sets the same root again and
                // adds the data.
                if (abs.equals(root))
                    vatBE.initAsRoot(ownerUUID, ownerName, root);
                vatBE.setChanged();
            }
        }
    }

    // ── Zerstörung ───────────────────────────────────────────────────────────────

    /**
     * Zerstört alle 12 Blöcke der Struktur und trägt den Root aus der Registry aus.
     * Der Root-Block wird über {@link #findRoot} ermittelt.
     */
    public static void destroy(ServerLevel level, BlockPos anyMember) {
        // A member with no vat entity or no stored root yields null, and nothing is unregistered
        // or removed.
        BlockPos root = findRoot(level, anyMember);
        if (root == null) return;
        // Unregistering happens before the blocks are removed. A root that was never registered is
        // simply not found.
        LifeformVatRegistry.unregister(level, root);
        // Only vat blocks are removed, so other blocks inside the footprint stay.
        for (BlockPos abs : allPositions(root))
            if (level.getBlockState(abs).is(ModBlocks.LIFEFORM_VAT.get()))
                level.removeBlock(abs, false); // removeBlock erzeugt keine Drops
    }

    // ── Hilfsmethoden ────────────────────────────────────────────────────────────

    /**
     * Liest die rootPos aus einem beliebigen Struktur-Block.
     * Gibt null zurück wenn kein LifeformVatBlockEntity vorliegt.
     */
    public static BlockPos findRoot(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof LifeformVatBlockEntity vatBE)
            return vatBE.getRootPos();
        return null;
    }

    /**
     * Gibt die LifeformVatBlockEntity des Root-Blocks zurück.
     * Gibt null zurück wenn Root-Pos ungültig ist.
     */
    public static LifeformVatBlockEntity getRootEntity(ServerLevel level, BlockPos anyMember) {
        BlockPos root = findRoot(level, anyMember);
        if (root == null) return null;
        BlockEntity be = level.getBlockEntity(root);
        // This returns null when the stored root position holds no vat entity, e.g. after that
        // block was replaced.
        return be instanceof LifeformVatBlockEntity vatBE ? vatBE : null;
    }

    /**
     * Prüft ob ein 2×3×2-Bereich ab rootPos komplett frei ist.
     * Nur Luft zählt als frei.
     */
    public static boolean canPlace(ServerLevel level, BlockPos root) {
        // Only air passes, so replaceable blocks such as grass count as occupied.
        for (BlockPos abs : allPositions(root))
            if (!level.getBlockState(abs).isAir())
                return false;
        return true;
    }
}
