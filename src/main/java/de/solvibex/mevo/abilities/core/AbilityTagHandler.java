package de.solvibex.mevo.abilities.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * In-memory enforcement of ability tag limits.
 *
 * <p>All state is static (per-server-session) and is not persisted.
 *
 * <p><strong>What this class does NOT handle:</strong>
 * <ul>
 *   <li>Entity despawn on new SUMMON cast — the calling ability must do this directly and then
 *       call {@link #registerSummon}.</li>
 *   <li>Effect cleanup on {@link #exitAvatar} — the calling form ability must
 *       do this itself.</li>
 *   <li>Duration enforcement on {@link #tryAddProphecy} — abilities must remove expired
 *       prophecies themselves.</li>
 * </ul>
 */
public class AbilityTagHandler {

    // ── SUMMON ────────────────────────────────────────────────────────────────

    /**
     * playerUUID → (abilityId → summonedEntityUUID).
     * One entry per player per ability — enforces the single-summon-per-ability rule.
     */
    private static final Map<UUID, Map<String, UUID>> SUMMON_MAP = new HashMap<>();

    /**
     * Records a newly spawned summon entity for the given player and ability.
     * The calling ability is responsible for despawning the previous entity before calling this.
     */
    public static void registerSummon(UUID playerId, String abilityId, UUID entityId) {
        // Overwrites any earlier entity id for this ability without notice. An old summon that was
        // not despawned first is no longer tracked.
        SUMMON_MAP.computeIfAbsent(playerId, k -> new HashMap<>()).put(abilityId, entityId);
    }

    /**
     * Returns the UUID of the currently active summon for the given ability, or
     * {@link Optional#empty()} if no summon is active.
     */
    public static Optional<UUID> getActiveSummon(UUID playerId, String abilityId) {
        Map<String, UUID> map = SUMMON_MAP.get(playerId);
        return map == null ? Optional.empty() : Optional.ofNullable(map.get(abilityId));
    }

    /** Clears tracking for a specific summon (call after the entity is despawned). */
    public static void clearSummon(UUID playerId, String abilityId) {
        Map<String, UUID> map = SUMMON_MAP.get(playerId);
        // The per-player inner map is kept even when it becomes empty; only clearAll drops it.
        if (map != null) map.remove(abilityId);
    }

    /** Returns true if any active summon exists for the given ability. */
    public static boolean hasSummon(UUID playerId, String abilityId) {
        return getActiveSummon(playerId, abilityId).isPresent();
    }

    // ── AVATAR ────────────────────────────────────────────────────────────────

    /** playerUUID → abilityId of the currently active avatar form. Only one at a time. */
    private static final Map<UUID, String> AVATAR_MAP = new HashMap<>();

    /**
     * Marks the player as entering an avatar form, replacing any previous entry.
     */
    public static void enterAvatar(UUID playerId, String abilityId) {
        // Only one avatar is tracked. Entering a second form replaces the first without calling
        // exitAvatar.
        AVATAR_MAP.put(playerId, abilityId);
    }

    /**
     * Marks the player as having exited avatar forms.
     */
    public static void exitAvatar(UUID playerId) {
        AVATAR_MAP.remove(playerId);
    }

    /** Returns true if the player currently has any avatar form active. */
    public static boolean isInAvatar(UUID playerId) {
        return AVATAR_MAP.containsKey(playerId);
    }

    /** Returns the ability ID of the active form, if any. */
    public static Optional<String> getAvatarAbility(UUID playerId) {
        return Optional.ofNullable(AVATAR_MAP.get(playerId));
    }

    // ── PROPHECY ─────────────────────────────────────────────────────────────

    /** Maximum number of simultaneously active prophecies per player. */
    public static final int MAX_PROPHECIES = 3;

    /** playerUUID → list of active prophecy ability IDs. */
    private static final Map<UUID, List<String>> PROPHECY_MAP = new HashMap<>();

    /**
     * Attempts to record a newly cast prophecy.
     *
     * @return {@code true} if the prophecy was accepted;
     *         {@code false} if the player already has {@link #MAX_PROPHECIES} active.
     */
    public static boolean tryAddProphecy(UUID playerId, String prophecyId) {
        List<String> active = PROPHECY_MAP.computeIfAbsent(playerId, k -> new ArrayList<>());
        // The cap is checked before the duplicate check. Re-adding an already active prophecy is
        // rejected at 3 but accepted as a no-op below 3.
        if (active.size() >= MAX_PROPHECIES) return false;
        if (!active.contains(prophecyId)) active.add(prophecyId);
        return true;
    }

    /** Removes a prophecy by ID (on expiry or manual dismissal). */
    public static void removeProphecy(UUID playerId, String prophecyId) {
        List<String> active = PROPHECY_MAP.get(playerId);
        // Removes the first matching id. An unknown id or player is a no-op.
        if (active != null) active.remove(prophecyId);
    }

    /** Returns an unmodifiable view of active prophecy IDs for the player. */
    public static List<String> getActiveProphecies(UUID playerId) {
        // A read-only view over the live list, so it reflects later additions and removals.
        return Collections.unmodifiableList(
                PROPHECY_MAP.getOrDefault(playerId, Collections.emptyList()));
    }

    /** Returns how many prophecy slots the player is currently using (0–{@link #MAX_PROPHECIES}). */
    public static int getProphecyCount(UUID playerId) {
        return PROPHECY_MAP.getOrDefault(playerId, Collections.emptyList()).size();
    }

    // ── DOMAIN ────────────────────────────────────────────────────────────────

    /** playerUUID → domain ability ID. At most one active domain at a time. */
    private static final Map<UUID, String> DOMAIN_MAP = new HashMap<>();

    /**
     * Records an active domain for this player, replacing any previous one.
     * The previous domain's entity must have been despawned by the caller before this is called.
     */
    public static void registerDomain(UUID playerId, String domainId) {
        // Replaces the previous id silently. Despawning the previous domain is the caller's job.
        DOMAIN_MAP.put(playerId, domainId);
    }

    /** Clears the tracking entry for the current domain (call after the entity is despawned). */
    public static void clearDomain(UUID playerId) {
        DOMAIN_MAP.remove(playerId);
    }

    /** Returns true if the player currently has an active domain. */
    public static boolean hasDomain(UUID playerId) {
        return DOMAIN_MAP.containsKey(playerId);
    }

    /** Returns the ability ID of the active domain, if any. */
    public static Optional<String> getActiveDomain(UUID playerId) {
        return Optional.ofNullable(DOMAIN_MAP.get(playerId));
    }

    // ── CLEANUP ───────────────────────────────────────────────────────────────

    /**
     * Removes all tag state for a player on disconnect.
     * Called by {@link AbilityTagEventHandler} on player logout.
     */
    public static void clearAll(UUID playerId) {
        // Only forgets the tracking entries. Summoned or domain entities are not despawned here.
        SUMMON_MAP.remove(playerId);
        AVATAR_MAP.remove(playerId);
        PROPHECY_MAP.remove(playerId);
        DOMAIN_MAP.remove(playerId);
    }
}
