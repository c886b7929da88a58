package de.solvibex.mevo.block.lifeformvat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Level-weites Register aller aktiven Lifeform Vat Root-Positionen.
 *
 * Persistenz: Die Daten werden als {@link SavedData} in world/data/ gespeichert.
 * Nur serverseitig sinnvoll.
 */
public class LifeformVatRegistry extends SavedData {

    private static final String DATA_NAME = "mevo_vat_registry";

    /** Absolute Positionen aller aktiven Root-Blöcke in diesem Level. */
    private final Set<BlockPos> roots = new HashSet<>();

    // ── SavedData Lifecycle ───────────────────────────────────────────────────────

    public static LifeformVatRegistry load(CompoundTag tag, HolderLookup.Provider provider) {
        LifeformVatRegistry registry = new LifeformVatRegistry();
        // getList returns an empty list when the stored element type is not 4, so every element
        // here is a LongTag.
        ListTag list = tag.getList("Roots", 4); // 4 = TAG_Long (BlockPos.asLong)
        for (Tag t : list)
            registry.roots.add(BlockPos.of(((LongTag) t).getAsLong()));
        return registry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (BlockPos pos : roots)
            list.add(LongTag.valueOf(pos.asLong()));
        tag.put("Roots", list);
        return tag;
    }

    // ── Zugriff ───────────────────────────────────────────────────────────────────

    /** Lädt oder erstellt die Registry für die gegebene Level-Dimension. */
    public static LifeformVatRegistry get(ServerLevel level) {
        DimensionDataStorage storage = level.getDataStorage();
        // There is one instance per dimension, cached by the storage under DATA_NAME.
        return storage.computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static void register(ServerLevel level, BlockPos root) {
        LifeformVatRegistry reg = get(level);
        // immutable() keeps a mutable position from changing its hash while stored in the set.
        reg.roots.add(root.immutable());
        // setDirty makes the storage write the set on the next save.
        reg.setDirty();
    }

    public static void unregister(ServerLevel level, BlockPos root) {
        LifeformVatRegistry reg = get(level);
        // Removal matches by coordinates, so any equal BlockPos works. An absent root still marks
        // the data dirty.
        reg.roots.remove(root);
        reg.setDirty();
    }

    /**
     * Gibt eine Kopie aller aktiven Root-Positionen zurück.
     * Änderungen an der Kopie wirken sich nicht auf das Register aus.
     */
    public static List<BlockPos> getAllRoots(ServerLevel level) {
        return new ArrayList<>(get(level).roots);
    }

    /**
     * The null third argument means no data-fixer type, so stored data is never upgraded.
     */
    public static final Factory<LifeformVatRegistry> FACTORY =
        new Factory<>(LifeformVatRegistry::new, LifeformVatRegistry::load, null);
}
