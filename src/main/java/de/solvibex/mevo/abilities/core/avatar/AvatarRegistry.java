package de.solvibex.mevo.abilities.core.avatar;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Central registry for Avatar ability acquisition.
 *
 * <p>Two entry types exist:</p>
 * <ul>
 *   <li><b>TAMED</b> – for vanilla mobs that can be tamed. Keyed by {@link EntityType}.
 *       May require a specific {@link Item} while taming (null = no item needed).
 *       The ability tag groups mobs that share an evolution path
 *       (e.g. all mammals give "bonded_beast", all undead give "bound_undead").
 *       {@code mobTier} determines taming chance (see {@link #getTameChance}).</li>
 *   <li><b>DIRECT</b> – for entities granted by doing something specific.
 *       Keyed by a string shape key.</li>
 * </ul>
 */
public class AvatarRegistry {

    /**
     * TAMED entries come only from registerTamed and DIRECT entries only from registerDirect, so
     * the type always matches the map that holds the entry.
     */
    public enum EntryType { TAMED, DIRECT }

    /**
     * requiresItem treats a null item and Items.AIR the same way, so either one means "no item
     * needed".
     */
    public record AvatarEntry(
            EntryType   type,
            Item        requiredItem,      // TAMED only; null = no item needed
            int         mobTier,           // difficulty tier for taming chance (TAMED only)
            List<String> avatarAbilities,  // LINE: player-slot tier-1 abilities
            String      abilityTag         // groups entries with same evolution path
    ) {
        /** Returns true if this entry requires a specific item in hand to tame. */
        public boolean requiresItem() { return requiredItem != null && requiredItem != Items.AIR; }
    }

    // -----------------------------------------------------------------------
    // Registry
    // -----------------------------------------------------------------------

    private static final Map<EntityType<?>, AvatarEntry> TAMED_REGISTRY   = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps registration order, so getAllTamed and getAllDirect iterate in the order
     * of the static block.
     */
    private static final Map<String,        AvatarEntry> DIRECT_REGISTRY  = new LinkedHashMap<>();

    static {
        // ---- Direct entries (non-tameable) ----

        registerDirect("mevo:wisp", List.of("mana_shoot"));

        // ---- TAMED – Beasts ----
        // Requires item in hand. Bones, Cod, or Cookie.
        // mobTier = difficulty (higher = harder to tame).

        // Wolf
        registerTamed(EntityType.WOLF,          Items.BONE,   1,
                List.of("claw", "dash_bash", "neutral_aura_passive"), "bonded_beast");

        // Mammals: cat, fox, ocelot
        registerTamed(EntityType.CAT,           Items.COD,    1,
                List.of("claw", "hide", "neutral_aura_passive"), "bonded_beast");
        registerTamed(EntityType.FOX,           Items.COD,    1,
                List.of("claw", "hide", "neutral_aura_passive"), "bonded_beast");
        registerTamed(EntityType.OCELOT,        Items.COD,    1,
                List.of("claw", "hide", "neutral_aura_passive"), "bonded_beast");

        // Birds: parrot (flying, different item)
        registerTamed(EntityType.PARROT,        Items.COOKIE, 2,
                List.of("flight_passive", "neutral_aura_passive"), "bonded_beast");

        // ---- TAMED – Undead ----
        // No item required.
        // mobTier: zombie = 1, skeleton = 2 (ranged = more dangerous)

        // Zombie + variants
        registerTamed(EntityType.ZOMBIE,        null, 1,
                List.of("bash", "infectious_bite", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");
        registerTamed(EntityType.ZOMBIE_VILLAGER, null, 1,
                List.of("bash", "infectious_bite", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");
        registerTamed(EntityType.HUSK,          null, 1,
                List.of("bash", "fire_bolt", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");
        registerTamed(EntityType.DROWNED,       null, 1,
                List.of("bash", "ice_bolt", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");

        // Skeletal archers: shoot projectiles
        registerTamed(EntityType.SKELETON,      null, 2,
                List.of("double_shot", "power_shot", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");
        registerTamed(EntityType.BOGGED,        null, 2,
                List.of("double_shot", "power_shot", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");
        registerTamed(EntityType.STRAY,         null, 2,
                List.of("double_shot", "power_shot", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");

        // Flying undead
        registerTamed(EntityType.PHANTOM,       null, 2,
                List.of("flight_passive", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");
        registerTamed(EntityType.WITHER_SKELETON, null, 2,
                List.of("skull_throw", "power_guard", "neutral_aura_passive", "undead_creature_passive"), "bound_undead");
    }

    // -----------------------------------------------------------------------
    // Registration helpers
    // -----------------------------------------------------------------------

    public static void registerTamed(EntityType<?> type, Item requiredItem, int mobTier,
                                     List<String> abilities, String abilityTag) {
        // A second registration for the same EntityType replaces the first. List.copyOf stores an
        // immutable copy of the abilities and throws if the list or any element is null.
        TAMED_REGISTRY.put(type, new AvatarEntry(EntryType.TAMED, requiredItem, mobTier,
                List.copyOf(abilities), abilityTag));
    }

    public static void registerDirect(String shapeKey, List<String> abilities) {
        // Direct entries always get no item, tier 0 and the fixed tag "direct". They live only in
        // DIRECT_REGISTRY, so the tag-filtered getTamed never returns them.
        DIRECT_REGISTRY.put(shapeKey, new AvatarEntry(EntryType.DIRECT, null, 0,
                List.copyOf(abilities), "direct"));
    }

    // -----------------------------------------------------------------------
    // Lookups
    // -----------------------------------------------------------------------

    /** Looks up a tamed entry, only if it carries the given ability tag. */
    public static Optional<AvatarEntry> getTamed(EntityType<?> type, String abilityTag) {
        AvatarEntry e = TAMED_REGISTRY.get(type);
        // abilityTag must be non-null or this throws. A registered type with a different tag gives
        // the same empty result as an unregistered type.
        if (e != null && abilityTag.equals(e.abilityTag())) return Optional.of(e);
        return Optional.empty();
    }

    /** Returns the tamed entry for a given entity type, if it exists. */
    public static Optional<AvatarEntry> getTamed(EntityType<?> type) {
        return Optional.ofNullable(TAMED_REGISTRY.get(type));
    }

    /** Returns the direct entry for a given shape key (e.g. "mevo:wisp"). */
    public static Optional<AvatarEntry> getDirect(String shapeKey) {
        return Optional.ofNullable(DIRECT_REGISTRY.get(shapeKey));
    }

    /** Looks up any registered entry by entity type or shape key. */
    public static Optional<AvatarEntry> get(EntityType<?> type, String shapeKey) {
        // If both maps could match, the tamed entry wins and the shape key is not consulted.
        AvatarEntry e = TAMED_REGISTRY.get(type);
        if (e != null) return Optional.of(e);
        return Optional.ofNullable(DIRECT_REGISTRY.get(shapeKey));
    }

    /** Whether a given entity type is tameable via the Avatar system. */
    public static boolean isTameable(EntityType<?> type) {
        return TAMED_REGISTRY.containsKey(type);
    }

    // -----------------------------------------------------------------------
    // Taming chance
    // -----------------------------------------------------------------------

    /**
     * Calculates the taming chance for a given player tier and mob tier.
     * <ul>
     *   <li>playerTier > mobTier  → 50%</li>
     *   <li>playerTier == mobTier → 25%</li>
     *   <li>playerTier < mobTier  → 25%, -20% per tier difference, minimum 0%</li>
     * </ul>
     */
    public static float getTameChance(int playerTier, int mobTier) {
        // Worked example: player 1 and mob 2 give diff 1, so 0.25 - 0.20 = 0.05 (about 5%, not
        // exact in float). A diff of 2 gives -0.15, which clamps to 0, so any gap of two or more
        // tiers can never tame.
        int diff = mobTier - playerTier;
        // Any positive gap gives a flat 50%, however large the gap is.
        if (diff < 0)   return 0.50f;  // player stronger than mob
        if (diff == 0)  return 0.25f;  // equal
        // player weaker: 25% - 20% per difference, floor at 0%
        return Math.max(0.0f, 0.25f - diff * 0.20f);
    }

    // -----------------------------------------------------------------------
    // Iteration
    // -----------------------------------------------------------------------

    public static java.util.Map<EntityType<?>, AvatarEntry> getAllTamed() {
        // This is a read-only view, not a copy, so later registrations show up in it. Callers
        // cannot mutate it.
        return Collections.unmodifiableMap(TAMED_REGISTRY);
    }

    /**
     * This is a read-only view over the live direct map, with the same rules as getAllTamed.
     */
    public static java.util.Map<String, AvatarEntry> getAllDirect() {
        return Collections.unmodifiableMap(DIRECT_REGISTRY);
    }
}
