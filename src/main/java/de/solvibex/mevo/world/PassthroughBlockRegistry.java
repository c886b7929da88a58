package de.solvibex.mevo.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Static map of blocks that actors may walk through. It is indexed by position and by owner, so
 * all of an owner's entries can be dropped in one call.
 */
public class PassthroughBlockRegistry {

    public enum Mode {
        PASSTHROUGH_ALL,    // Everyone passes through
        PASSTHROUGH_OWNER   // Only the stored UUID passes through
    }

    public record Entry(UUID owner, Mode mode) {}

    private static final Map<BlockPos, Entry>   REGISTRY  = new HashMap<>();
    private static final Map<UUID, Set<BlockPos>> OWNER_MAP = new HashMap<>();

    public static void register(BlockPos pos, UUID owner, Mode mode) {
        // Keys go through immutable() so a caller's mutable BlockPos cannot alter a stored key
        // later. Lookups use the same call.
        REGISTRY.put(pos.immutable(), new Entry(owner, mode));
        OWNER_MAP.computeIfAbsent(owner, k -> new HashSet<>()).add(pos.immutable());
    }

    public static void unregister(BlockPos pos) {
        Entry entry = REGISTRY.remove(pos.immutable());
        if (entry != null) {
            Set<BlockPos> owned = OWNER_MAP.get(entry.owner());
            if (owned != null) owned.remove(pos.immutable());
        }
    }

    /** Removes every passthrough entry owned by {@code owner}. */
    public static void unregisterAll(UUID owner) {
        Set<BlockPos> positions = OWNER_MAP.remove(owner);
        if (positions != null) positions.forEach(REGISTRY::remove);
    }

    /**
     * Returns {@code true} if {@code actorId} is allowed to walk through the block at {@code pos}.
     */
    public static boolean isPassthrough(BlockPos pos, UUID actorId) {
        Entry entry = REGISTRY.get(pos.immutable());
        // A position with no entry is solid for everyone.
        if (entry == null) return false;
        return switch (entry.mode()) {
            case PASSTHROUGH_ALL   -> true;
            // A null actorId matches no owner.
            case PASSTHROUGH_OWNER -> entry.owner().equals(actorId);
        };
    }

    /** Convenience — returns {@code true} whenever any passthrough entry exists at {@code pos}. */
    public static boolean isRegistered(BlockPos pos) {
        return REGISTRY.containsKey(pos.immutable());
    }
}
