/*
 * Keeps one process-wide table of races, keyed by id, and the graph of evolution paths that links
 * them. registerRaces fills the table in a single pass and registers each race before any path
 * that names it. The order matters because registerEvolutionPath looks up both ends of a path and
 * rejects it unless the target's point is exactly one above the prerequisite's. Each path is
 * stored on its prerequisite race, and isDescendantOf walks those paths breadth-first from an
 * ancestor to decide whether a race can be reached. The lookup methods getRace, getRaceOrThrow,
 * isRegistered and getAllRaces all read the same static map. A second call to registerRaces fails
 * at its first register call, because the map is never cleared.
 */
package de.solvibex.mevo.race;

import de.solvibex.mevo.race.evolution.AchievementRequirement;
import de.solvibex.mevo.race.evolution.AnyOfRequirement;
import de.solvibex.mevo.race.evolution.InfuseRequirement;
import de.solvibex.mevo.race.evolution.ItemRequirement;
import de.solvibex.mevo.race.evolution.LevelRequirement;
import de.solvibex.mevo.race.evolution.MainHandRequirement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

/**
 * Global registry of all races and their evolution paths.
 *
 * <p>Race IDs follow the format {@code "mevo:race_name"} (e.g. {@code "mevo:human_apprentice"}).</p>
 */
public class RaceRegistry {

    /**
     * Single store shared by every method here, keyed by race id. A LinkedHashMap keeps insertion
     * order, which is why getAllRaces reports races in the order registerRaces registered them.
     * Entries are only ever added: nothing in this class removes or replaces one, so a race object
     * stays reachable under its id for the life of the class.
     */
    private static final Map<String, Race> RACES = new LinkedHashMap<>();

    /**
     * Returns true if {@code candidateRaceId} can be reached from {@code ancestorRaceId}
     * by following evolution paths forward.
     *
     * <pre>
     * isDescendantOf("mevo:human_apprentice", "mevo:human_apprentice") -> true   (same)
     * isDescendantOf("mevo:human_magician",   "mevo:human_apprentice") -> true   (direct evolution)
     * isDescendantOf("mevo:human_wanderer",   "mevo:human_apprentice") -> true   (recursive)
     * isDescendantOf("mevo:human_warrior",    "mevo:human_apothecary") -> false  (different branch)
     * </pre>
     */
    public static boolean isDescendantOf(String candidateRaceId, String ancestorRaceId) {
        // Equal ids return true before any lookup, so a race counts as its own descendant even
        // when its id is not registered at all. A null candidate throws NullPointerException here,
        // because equals is called on it.
        if (candidateRaceId.equals(ancestorRaceId)) return true;
        // Breadth-first walk over evolution paths, seeded with the ancestor. There is no visited
        // set. The walk still ends for paths added through registerEvolutionPath, because each
        // such path raises the point by exactly one, so every step moves strictly upward and can
        // never lead back to an id already seen.
        Queue<String> queue = new LinkedList<>();
        queue.add(ancestorRaceId);
        // The loop runs until every race reachable from the ancestor has been expanded, unless a
        // match returns early from inside the loop.
        while (!queue.isEmpty()) {
            // poll takes the head of the FIFO queue, so races nearer the ancestor are expanded
            // before those further away.
            String currentId = queue.poll();
            // When paths come through registerEvolutionPath, only the seed can be missing from the
            // registry, because that method rejects unknown targets. An unknown ancestor, or a
            // null one, which LinkedHashMap looks up as a missing key, therefore empties the queue
            // after one pass, and the method returns false.
            Race race = getRace(currentId).orElse(null);
            if (race == null) continue;
            // Iterates the paths stored on the current race, which are the ones
            // registerEvolutionPath attached to it as prerequisite.
            for (EvolutionPath path : race.getEvolutionPaths()) {
                String targetRaceId = path.getTargetRaceId();
                // The candidate is compared as each target is discovered, not when it is dequeued,
                // so a match is found one level earlier. Trace for wanderer from apprentice:
                // apprentice's targets include scholar, scholar's include astrologist,
                // astrologist's path goes to traveler, and traveler's path targets wanderer, which
                // returns true here.
                if (targetRaceId.equals(candidateRaceId)) return true;
                // Every target is enqueued without checking whether it was seen before. With the
                // paths in registerRaces, each race other than the six point-1 roots has exactly
                // one incoming path, so no id is enqueued twice.
                queue.add(targetRaceId);
            }
        }
        // Reached only after every reachable race has been expanded. Example: for warrior from
        // apothecary, the walk expands apothecary, alchemist, enchanter and philosopher; none of
        // them has a path targeting warrior, so the result is false.
        return false;
    }

    /**
     * Populates the registry with all races and evolution paths.
     * Call once; registering a race twice throws.
     */
    public static void registerRaces() {
        // ============================================================
        // TIER 1 — Starting Races
        // ============================================================

        register(new Race.Builder("mevo:human_apprentice", 1)
                .maxMana(125)
                .manaRegen(20, 2)
                .maxHealth(15.0)
                .attackDamage(1.0)
                .armor(0.0)
                .startingAbilities("meditate", "party", "mana_shoot", "mana_guard", "weak_blink")
                .color(0xFFCCAA77)
                .build());

        // Every race is registered before the path that points at it, because
        // registerEvolutionPath looks up both the prerequisite and the target and throws if either
        // is absent. Moving a path above its target's register call would make the whole
        // registerRaces run throw at that point.
        register(new Race.Builder("mevo:human_magician", 2)
                .maxMana(250)
                .manaRegen(20, 4)
                .maxHealth(20.0)
                .attackDamage(3.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // A point 1 to point 2 step, which passes the plus-one check in registerEvolutionPath.
        // Every level requirement in this method follows one pattern: 15 times (target point minus
        // 1), giving 15 for point 2, 30 for point 3, 45 for point 4 and 60 for point 5. Here that
        // is 15 × (2 − 1) = 15.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_apprentice", "mevo:human_magician")
                .addRequirement(new LevelRequirement(15))
                // Redstone, lapis lazuli or copper ingot in main hand
                .addRequirement(new MainHandRequirement("minecraft:redstone", "minecraft:lapis_lazuli", "minecraft:copper_ingot"))
                .gainAbility("fire_bolt")
                .gainAbility("electric_bolt")
                .gainAbility("ice_bolt")
                .build());

        // Point 2 - Scholar
        register(new Race.Builder("mevo:human_scholar", 2)
                .maxMana(250)
                .manaRegen(20, 4)
                .maxHealth(20.0)
                .attackDamage(3.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Besides three gains, this path lists weak_blink as lost. weak_blink is one of the
        // apprentice's starting abilities, and the path gains blink at the same time.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_apprentice", "mevo:human_scholar")
                .addRequirement(new LevelRequirement(15))
                // Book in main hand
                .addRequirement(new MainHandRequirement("minecraft:book"))
                .gainAbility("blink")
                .gainAbility("gravity_ball")
                .gainAbility("divination_player")
                // Change from Apprentice
                .loseAbility("weak_blink")
                .build());

        // Point 2 - Apothecary
        register(new Race.Builder("mevo:human_apothecary", 2)
                .maxMana(250)
                .manaRegen(20, 4)
                .maxHealth(20.0)
                .attackDamage(3.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Third branch out of apprentice, after magician and scholar. The three paths all require
        // level 15 and differ in the held items they accept and the abilities they list.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_apprentice", "mevo:human_apothecary")
                .addRequirement(new LevelRequirement(15))
                // Glass bottle in main hand
                .addRequirement(new MainHandRequirement("minecraft:glass_bottle"))
                .gainAbility("summon_cauldron")
                .gainAbility("potioneer")
                .gainAbility("apothecary_passive")
                .build());

        // Point 3 - Performer
        register(new Race.Builder("mevo:human_performer", 3)
                .maxMana(450)
                .manaRegen(20, 7)
                .maxHealth(23.0)
                .attackDamage(5.5)
                .armor(0.0)
                .movementSpeed(0.01)
                .color(0xFFCCAA77)
                .build());

        // The prerequisite, magician, is registered earlier, so the lookup in
        // registerEvolutionPath finds it, and the step from point 2 to point 3 passes the point
        // check. One MainHandRequirement lists two accepted item ids.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_magician", "mevo:human_performer")
                .addRequirement(new LevelRequirement(30))
                // Firework rocket or firework star in main hand
                .addRequirement(new MainHandRequirement("minecraft:firework_rocket", "minecraft:firework_star"))
                .gainAbility("perform")
                .gainAbility("trick_firework")
                .gainAbility("flame_jump")
                .gainAbility("jump_shift_passive")
                .build());

        // Point 3 - Mage
        register(new Race.Builder("mevo:human_mage", 3)
                .maxMana(450)
                .manaRegen(20, 7)
                .maxHealth(25.0)
                .attackDamage(5.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Unlike performer, the other branch from magician, this path has a level requirement only
        // and no held-item requirement.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_magician", "mevo:human_mage")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("flame_wave")
                .gainAbility("ice_sword")
                .gainAbility("chain_lightning")
                .build());

        // Point 3 - Scryer
        register(new Race.Builder("mevo:human_scryer", 3)
                .maxMana(450)
                .manaRegen(20, 7)
                .maxHealth(25.0)
                .attackDamage(5.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Scholar fans out to three point-3 races: scryer, astrologist and mystic. Each one
        // requires level 30 plus a different held item: compass, spyglass or clock.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_scholar", "mevo:human_scryer")
                .addRequirement(new LevelRequirement(30))
                // Compass in main hand
                .addRequirement(new MainHandRequirement("minecraft:compass"))
                .gainAbility("divination_change")
                .gainAbility("divination_dodge")
                .gainAbility("divination_danger")
                .build());

        // Point 3 - Astrologist
        register(new Race.Builder("mevo:human_astrologist", 3)
                .maxMana(450)
                .manaRegen(20, 7)
                .maxHealth(25.0)
                .attackDamage(5.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Astrologist leads on to traveler and then wanderer. This is the route the wanderer
        // example for isDescendantOf follows: apprentice, scholar, astrologist, traveler,
        // wanderer.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_scholar", "mevo:human_astrologist")
                .addRequirement(new LevelRequirement(30))
                // Spyglass in main hand
                .addRequirement(new MainHandRequirement("minecraft:spyglass"))
                .gainAbility("starry_magic")
                // Domain
                .gainAbility("domain_starry_sky")
                .gainAbility("astrologist_passive")
                .build());

        // Point 3 - Mystic
        register(new Race.Builder("mevo:human_mystic", 3)
                .maxMana(450)
                .manaRegen(20, 7)
                .maxHealth(25.0)
                .attackDamage(5.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Mystic is the prerequisite named by the tracer path further down, and by no other path
        // in this method.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_scholar", "mevo:human_mystic")
                .addRequirement(new LevelRequirement(30))
                // Clock in main hand
                .addRequirement(new MainHandRequirement("minecraft:clock"))
                .gainAbility("summon_echo")
                .gainAbility("shattered_fragment")
                .gainAbility("swap")
                .build());

        // Point 3 - Alchemist
        register(new Race.Builder("mevo:human_alchemist", 3)
                .maxMana(450)
                .manaRegen(20, 7)
                .maxHealth(25.0)
                .attackDamage(5.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Apothecary has this one onward path. Alchemist, enchanter and philosopher then form a
        // straight chain, and that chain is the branch the false example for isDescendantOf walks
        // without meeting warrior.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_apothecary", "mevo:human_alchemist")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("transmute")
                .gainAbility("refinement")
                .gainAbility("summon_homunculus")
                .build());

        // Point 4 - Elementalist
        register(new Race.Builder("mevo:human_elementalist", 4)
                .maxMana(750)
                .manaRegen(20, 13)
                .maxHealth(30.0)
                .attackDamage(7.5)
                .armor(0.0)
                .movementSpeed(0.01)
                .color(0xFFCCAA77)
                .build());

        // A point 3 to point 4 step at level 45, which is 15 × (4 − 1). Mage has only this onward
        // path.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_mage", "mevo:human_elementalist")
                .addRequirement(new LevelRequirement(45))
                .gainAbility("summon_flame_spirit")
                .gainAbility("summon_ice_spirit")
                .gainAbility("summon_lightning_spirit")
                .gainAbility("circle_of_elements")
                .build());

        // Point 4 - Ring Master
        register(new Race.Builder("mevo:human_ring_master", 4)
                .maxMana(750)
                .manaRegen(20, 13)
                .maxHealth(30.0)
                .attackDamage(7.5)
                .armor(0.0)
                .movementSpeed(0.01)
                .color(0xFFCCAA77)
                .build());

        // Ring master lists two gained abilities and has no held-item requirement; performer is
        // its only prerequisite.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_performer", "mevo:human_ring_master")
                .addRequirement(new LevelRequirement(45))
                .gainAbility("ring_of_fire")
                .gainAbility("domain_circus")
                .build());

        // Point 4 - Traveler
        register(new Race.Builder("mevo:human_traveler", 4)
                .maxMana(750)
                .manaRegen(20, 13)
                .maxHealth(30.0)
                .attackDamage(7.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Traveler's only onward path goes to wanderer. Both sit on the scholar branch, not the
        // magician branch.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_astrologist", "mevo:human_traveler")
                .addRequirement(new LevelRequirement(45))
                .gainAbility("summon_gate")
                .gainAbility("space_distortion")
                .gainAbility("gravity_distortion")
                .build());

        // Point 4 - Tracer
        register(new Race.Builder("mevo:human_tracer", 4)
                .maxMana(750)
                .manaRegen(20, 13)
                .maxHealth(30.0)
                .attackDamage(7.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Tracer has no onward path in this method, so isDescendantOf with tracer as ancestor
        // matches only tracer itself.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_mystic", "mevo:human_tracer")
                .addRequirement(new LevelRequirement(45))
                .gainAbility("self_point")
                .gainAbility("mark_point")
                .gainAbility("parallel_impact")
                .build());

        // Point 4 - Seer
        register(new Race.Builder("mevo:human_seer", 4)
                .maxMana(750)
                .manaRegen(20, 13)
                .maxHealth(30.0)
                .attackDamage(7.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // The path has only its level requirement and lists no gained or lost abilities.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_scryer", "mevo:human_seer")
                .addRequirement(new LevelRequirement(45))
                .build());

        // Point 4 - Enchanter
        register(new Race.Builder("mevo:human_enchanter", 4)
                .maxMana(750)
                .manaRegen(20, 13)
                .maxHealth(30.0)
                .attackDamage(7.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Enchanter is the point-4 step between alchemist and philosopher. The philosopher path
        // below names it as prerequisite, so it must be registered before that path.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_alchemist", "mevo:human_enchanter")
                .addRequirement(new LevelRequirement(45))
                .gainAbility("soul_extractor_passive")
                .gainAbility("enchant_item")
                .gainAbility("enchant_remove")
                .gainAbility("enchant_creature")
                .gainAbility("opus_magnum")
                .build());

        // Point 5 - Wanderer
        register(new Race.Builder("mevo:human_wanderer", 5)
                .maxMana(1500)
                .manaRegen(20, 30)
                .maxHealth(35.0)
                .attackDamage(14.0)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // A point 4 to point 5 step at level 60. Besides the level, two AchievementRequirement
        // entries name vanilla advancement ids, one under end and one under nether. All three
        // requirements sit on the same builder.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_traveler", "mevo:human_wanderer")
                .addRequirement(new LevelRequirement(60))
                .addRequirement(new AchievementRequirement("minecraft:end/root"))
                .addRequirement(new AchievementRequirement("minecraft:nether/root"))
                .gainAbility("dimension_mode")
                .gainAbility("summon_dimension_gate")
                .gainAbility("domain_dimension")
                .gainAbility("wanderer_passive")
                .build());

        // Point 5 - Philosopher
        register(new Race.Builder("mevo:human_philosopher", 5)
                .maxMana(1500)
                .manaRegen(20, 30)
                .maxHealth(40.0)
                .attackDamage(12.0)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // The held item is in the mevo namespace used by the race ids, not the minecraft namespace
        // the other item ids in this method use.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_enchanter", "mevo:human_philosopher")
                .addRequirement(new LevelRequirement(60))
                .addRequirement(new MainHandRequirement("mevo:philosophers_stone"))
                .gainAbility("philosopher_passive")
                .gainAbility("unstable_lifeform")
                .gainAbility("lifeform_vat")
                .build());

        // ============================================================
        // TIER 1 — Starting Races (Semi-Mortal)
        // ============================================================

        // Point 1 - Beginner
        register(new Race.Builder("mevo:human_beginner", 1)
                .maxMana(75)
                .manaRegen(25, 1)
                .maxHealth(18.0)
                .attackDamage(2.0)
                .armor(0.0)
                .startingAbilities("meditate", "bash", "power_guard", "mend", "jump_shift_passive")
                .color(0xFFCCAA77)
                .build());

        // Point 2 - Farmer
        register(new Race.Builder("mevo:human_farmer", 2)
                .maxMana(150)
                .manaRegen(20, 3)
                .maxHealth(22.0)
                .attackDamage(3.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Beginner, registered above with no incoming path, is the second point-1 root; it is the
        // only race here whose first manaRegen argument is 25 rather than 20. The hand check is
        // one AnyOfRequirement that wraps two MainHandRequirement lists, three axes and three
        // hoes, instead of two separate requirements added to the builder.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_beginner", "mevo:human_farmer")
                .addRequirement(new LevelRequirement(15))
                // An iron+ axe/hoe in main hand
                .addRequirement(new AnyOfRequirement(
                        new MainHandRequirement("minecraft:iron_axe", "minecraft:diamond_axe",
                                "minecraft:netherite_axe"),
                        new MainHandRequirement("minecraft:iron_hoe", "minecraft:diamond_hoe",
                                "minecraft:netherite_hoe")
                ))
                .gainAbility("leaf_blade")
                .gainAbility("growth")
                .gainAbility("poison_burst")
                .gainAbility("weather_ritual")
                .build());

        // Point 2 - Squire
        register(new Race.Builder("mevo:human_squire", 2)
                .maxMana(150)
                .manaRegen(20, 3)
                .maxHealth(24.0)
                .attackDamage(3.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Same AnyOfRequirement shape as the farmer path: one list of four swords and a second
        // list holding only the shield.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_beginner", "mevo:human_squire")
                .addRequirement(new LevelRequirement(15))
                // A sword or a shield in main hand
                .addRequirement(new AnyOfRequirement(
                        new MainHandRequirement("minecraft:iron_sword", "minecraft:golden_sword", 
                                "minecraft:diamond_sword", "minecraft:netherite_sword"),
                        new MainHandRequirement("minecraft:shield")
                ))
                .gainAbility("slash")
                .gainAbility("circle_slash")
                .gainAbility("dash_bash")
                .build());

        // Point 2 - Archer
        register(new Race.Builder("mevo:human_archer", 2)
                .maxMana(150)
                .manaRegen(20, 3)
                .maxHealth(18.0)
                .attackDamage(3.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Three single-item MainHandRequirement entries inside one AnyOfRequirement. The magician
        // path expresses a similar choice as a single MainHandRequirement that lists several ids.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_beginner", "mevo:human_archer")
                .addRequirement(new LevelRequirement(15))
                // Bow, crossbow or arrow in main hand
                .addRequirement(new AnyOfRequirement(
                        new MainHandRequirement("minecraft:bow"),
                        new MainHandRequirement("minecraft:crossbow"),
                        new MainHandRequirement("minecraft:arrow")
                ))
                .gainAbility("mark")
                .gainAbility("double_shot")
                .gainAbility("power_shot")
                .build());

        // Point 2 - Gravedigger
        register(new Race.Builder("mevo:human_gravedigger", 2)
                .maxMana(150)
                .manaRegen(20, 3)
                .maxHealth(20.0)
                .attackDamage(3.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // This AnyOfRequirement wraps a single MainHandRequirement of three shovels, so it holds
        // just one alternative.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_beginner", "mevo:human_gravedigger")
                .addRequirement(new LevelRequirement(15))
                // Iron+ shovel holding in main hand
                .addRequirement(new AnyOfRequirement(
                        new MainHandRequirement("minecraft:iron_shovel", "minecraft:diamond_shovel", "minecraft:netherite_shovel")
                ))
                .gainAbility("skull_throw")
                .gainAbility("chilling_grasp")
                .gainAbility("undead_disguise")
                .build());

        // ============================================================
        // Point 3 — Tamer
        // ============================================================
        register(new Race.Builder("mevo:human_tamer", 3)
                .maxMana(300)
                .manaRegen(20, 5)
                .maxHealth(22.0)
                .attackDamage(6.0)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFCCAA77)
                .build());

        // Farmer to tamer needs only level 30. Tamer, ranger, pugilist, warrior and medium are all
        // registered with identical stat builder calls.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_farmer", "mevo:human_tamer")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("bonded_beast")
                .gainAbility("command_bonded_beast")
                .build());

        // ============================================================
        // Point 3 — Ranger
        // ============================================================
        register(new Race.Builder("mevo:human_ranger", 3)
                .maxMana(300)
                .manaRegen(20, 5)
                .maxHealth(22.0)
                .attackDamage(6.0)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFCCAA77)
                .build());

        // Archer has this one onward path, with no held-item requirement.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_archer", "mevo:human_ranger")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("wind_blast")
                .gainAbility("dive_kick")
                .gainAbility("arrow_rain")
                .build());

        // ============================================================
        // Point 3 — Pugilist
        // ============================================================
        register(new Race.Builder("mevo:human_pugilist", 3)
                .maxMana(300)
                .manaRegen(20, 5)
                .maxHealth(22.0)
                .attackDamage(6.0)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFCCAA77)
                .build());

        // Squire has two onward paths: pugilist, which needs only the level, and warrior, which
        // needs the level plus a sword.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_squire", "mevo:human_pugilist")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("qi_blast")
                .gainAbility("counter")
                .gainAbility("inner_circulation")
                .gainAbility("pugilist_passive")
                .build());

        // ============================================================
        // Point 3 — Warrior
        // ============================================================
        register(new Race.Builder("mevo:human_warrior", 3)
                .maxMana(300)
                .manaRegen(20, 5)
                .maxHealth(22.0)
                .attackDamage(6.0)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFCCAA77)
                .build());

        // The warrior sword list leaves out golden_sword, which the squire path above accepts. So
        // a golden sword qualifies for squire but not for warrior. The AnyOfRequirement again
        // wraps just one list.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_squire", "mevo:human_warrior")
                .addRequirement(new LevelRequirement(30))
                .addRequirement(new AnyOfRequirement(
                        new MainHandRequirement("minecraft:iron_sword", "minecraft:diamond_sword", "minecraft:netherite_sword")
                ))
                .gainAbility("crescent_slash")
                .gainAbility("thrust")
                .gainAbility("eclipse")
                .build());

        // ============================================================
        // Point 3 — Medium
        // ============================================================
        register(new Race.Builder("mevo:human_medium", 3)
                .maxMana(300)
                .manaRegen(20, 5)
                .maxHealth(22.0)
                .attackDamage(6.0)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFCCAA77)
                .build());

        // Medium lists undead_disguise as lost while gaining three others. undead_disguise is an
        // ability the gravedigger path gained.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_gravedigger", "mevo:human_medium")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("bound_undead")
                .gainAbility("command_bound_undead")
                .gainAbility("medium_passive")
                .loseAbility("undead_disguise")
                .build());

        // Point 1 - Initiate
        register(new Race.Builder("mevo:human_initiate", 1)
                .maxMana(100)
                .manaRegen(20, 1)
                .maxHealth(16.5)
                .attackDamage(1.2)
                .armor(0.0)
                .startingAbilities("meditate", "vision_sanity", "lesser_heal", "shadow_stab")
                .color(0xFFCCAA77)
                .build());

        // Point 2 - Cleric
        register(new Race.Builder("mevo:human_cleric", 2)
                .maxMana(200)
                .manaRegen(20, 3)
                .maxHealth(24.0)
                .attackDamage(2.1)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Initiate, registered just above, is the third human point-1 root. The cleric path
        // requires a gold ingot and lists lesser_heal, one of initiate's starting abilities, as
        // lost while heal is gained.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_initiate", "mevo:human_cleric")
                .addRequirement(new LevelRequirement(15))
                .addRequirement(new MainHandRequirement("minecraft:gold_ingot"))
                .gainAbility("heal")
                .gainAbility("construct_light_dagger")
                .gainAbility("light_shield")
                .gainAbility("empower")
                .loseAbility("lesser_heal")
                .build());

        // Point 2 - Telepathist
        register(new Race.Builder("mevo:human_telepathist", 2)
                .maxMana(225)
                .manaRegen(20, 4)
                .maxHealth(20.0)
                .attackDamage(2.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Telepathist differs from cleric in the held item it requires, iron ingot instead of gold
        // ingot, and lists no lost abilities.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_initiate", "mevo:human_telepathist")
                .addRequirement(new LevelRequirement(15))
                .addRequirement(new MainHandRequirement("minecraft:iron_ingot"))
                .gainAbility("placate")
                .gainAbility("personality_profile")
                .gainAbility("frenzy")
                .build());

        // Point 3 — Priest
        register(new Race.Builder("mevo:human_priest", 3)
                .maxMana(375)
                .manaRegen(20, 6)
                .maxHealth(20.0)
                .attackDamage(4.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Accepts either the mevo spell book or the vanilla book in one list; the scholar path
        // accepts the vanilla book alone.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_cleric", "mevo:human_priest")
                .addRequirement(new LevelRequirement(30))
                // Spell book or book in main hand
                .addRequirement(new MainHandRequirement("mevo:spell_book", "minecraft:book"))
                .gainAbility("summon_armor")
                .gainAbility("call_light")
                .gainAbility("solar_halo")
                .gainAbility("priest_passive")
                .build());

        // Point 3 — Paladin
        register(new Race.Builder("mevo:human_paladin", 3)
                .maxMana(300)
                .manaRegen(20, 5)
                .maxHealth(25.0)
                .attackDamage(5.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Paladin accepts the same four swords as the squire path, golden_sword included.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_cleric", "mevo:human_paladin")
                .addRequirement(new LevelRequirement(30))
                .addRequirement(new MainHandRequirement("minecraft:iron_sword", "minecraft:golden_sword", "minecraft:diamond_sword", "minecraft:netherite_sword"))
                .gainAbility("battle_garment")
                .gainAbility("provoke")
                .gainAbility("holy_burst")
                .build());

        // Point 3 — Hypnotist
        register(new Race.Builder("mevo:human_hypnotist", 3)
                .maxMana(375)
                .manaRegen(20, 6)
                .maxHealth(20.0)
                .attackDamage(4.5)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Hypnotist is the prerequisite of two point-4 races registered below, illusionist and
        // painter. Its own path needs only level 30.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_telepathist", "mevo:human_hypnotist")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("blind_spot")
                .gainAbility("incite")
                .gainAbility("hypnotize")
                .build());

        // Point 4 — Templar
        register(new Race.Builder("mevo:human_templar", 4)
                .maxMana(500)
                .manaRegen(20, 7)
                .maxHealth(30.0)
                .attackDamage(7.0)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Templar is paladin's only onward path. Priest has no onward path in this method.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_paladin", "mevo:human_templar")
                .addRequirement(new LevelRequirement(45))
                .gainAbility("construct_blade_fall")
                .gainAbility("construct_arc_spear")
                .gainAbility("construct_cleave")
                .build());

        // Point 4 — Illusionist
        register(new Race.Builder("mevo:human_illusionist", 4)
                .maxMana(575)
                .manaRegen(20, 8)
                .maxHealth(25.0)
                .attackDamage(6.0)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Illusionist and painter share hypnotist as prerequisite and both require level 45. The
        // two paths differ in their held item, chain or brush, and in their ability lists.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_hypnotist", "mevo:human_illusionist")
                .addRequirement(new LevelRequirement(45))
                .addRequirement(new MainHandRequirement("minecraft:chain"))
                .gainAbility("illusory_chain")
                .gainAbility("domain_false_fog")
                .gainAbility("summon_decoy")
                .build());

        // Point 4 — Painter
        register(new Race.Builder("mevo:human_painter", 4)
                .maxMana(575)
                .manaRegen(20, 8)
                .maxHealth(25.0)
                .attackDamage(6.0)
                .armor(0.0)
                .color(0xFFCCAA77)
                .build());

        // Second hypnotist branch. It lists five gains, including painter_passive, and no lost
        // abilities.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:human_hypnotist", "mevo:human_painter")
                .addRequirement(new LevelRequirement(45))
                .addRequirement(new MainHandRequirement("minecraft:brush"))
                .gainAbility("painting_bolt")
                .gainAbility("painting_hide")
                .gainAbility("painting_imbue")
                .gainAbility("create_painting")
                .gainAbility("painter_passive")
                .build());

        // ============================================================
        // TIER 1 — Starting Races (Non Human Semi-Mortal)
        // ============================================================

        // Point 1 - Wisp
        register(new Race.Builder("mevo:wisp", 1)
                .maxMana(125)
                .manaRegen(20, 2)
                .maxHealth(10.0)
                .attackDamage(0.5)
                .armor(0.0)
                .movementSpeed(0.0)
                .startingAbilities("monster_creature_passive", "spiritual_creature_passive", "meditate", "party", "infuse", "mana_shoot", "mana_guard")
                .color(0xFF88CCFF)
                .build());

        // Point 2 - Lesser Fire Elemental
        register(new Race.Builder("mevo:lesser_fire_elemental", 2)
                .maxMana(225)
                .manaRegen(20, 4)
                .maxHealth(12.0)
                .attackDamage(4.0)
                .armor(2.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFFFF6622)
                .build());

        // Wisp, registered above with a starting set that includes infuse, fans out to nine
        // point-2 races. Every wisp path pairs an InfuseRequirement naming an element with level
        // 15, and every one lists infuse as lost.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:lesser_fire_elemental")
                .addRequirement(new InfuseRequirement("fire"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("fire_blessed_passive")
                .gainAbility("water_weakness_passive")
                .gainAbility("fire_bolt")
                .gainAbility("detonate")
                .loseAbility("infuse")
                .build());

        // Point 2 - Water Elemental
        register(new Race.Builder("mevo:lesser_water_elemental", 2)
                .maxMana(225)
                .manaRegen(20, 4)
                .maxHealth(25.0)
                .attackDamage(1.0)
                .armor(2.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFF2288FF)
                .build());

        // Mirrors the fire path: a blessed passive for water, a weakness passive for fire, and two
        // further abilities.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:lesser_water_elemental")
                .addRequirement(new InfuseRequirement("water"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("water_blessed_passive")
                .gainAbility("fire_weakness_passive")
                .gainAbility("ice_bolt")
                .gainAbility("soothe")
                .loseAbility("infuse")
                .build());

        // Point 2 - Wind Elemental
        register(new Race.Builder("mevo:lesser_wind_elemental", 2)
                .maxMana(225)
                .manaRegen(20, 4)
                .maxHealth(15.0)
                .attackDamage(1.0)
                .armor(1.0)
                .movementSpeed(0.01)
                .startingAbilities()
                .color(0xFFCCEEFF)
                .build());

        // The wind path pairs wind_blessed_passive with earth_weakness_passive. The earth path
        // below pairs earth_blessed_passive with wind_weakness_passive.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:lesser_wind_elemental")
                .addRequirement(new InfuseRequirement("wind"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("flight_passive")
                .gainAbility("wind_blessed_passive")
                .gainAbility("earth_weakness_passive")
                .gainAbility("wind_bullet")
                .gainAbility("burst")
                .loseAbility("infuse")
                .build());

        // Point 2 - Earth Elemental
        register(new Race.Builder("mevo:lesser_earth_elemental", 2)
                .maxMana(225)
                .manaRegen(20, 4)
                .maxHealth(25.0)
                .attackDamage(2.0)
                .armor(4.0)
                .movementSpeed(-0.01)
                .startingAbilities()
                .color(0xFF886633)
                .build());

        // The earth elemental is registered with a negative movementSpeed argument, the first race
        // in this method to use one.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:lesser_earth_elemental")
                .addRequirement(new InfuseRequirement("earth"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("earth_blessed_passive")
                .gainAbility("wind_weakness_passive")
                .gainAbility("rock_bullet")
                .gainAbility("mine")
                .loseAbility("infuse")
                .build());

        // Point 2 - Lesser Lightning Elemental
        register(new Race.Builder("mevo:lesser_lightning_elemental", 2)
                .maxMana(225)
                .manaRegen(20, 4)
                .maxHealth(18.0)
                .attackDamage(3.0)
                .armor(1.0)
                .movementSpeed(0.02)
                .startingAbilities()
                .color(-188)
                .build());

        // The lightning path lists no blessed or weakness passive, unlike the fire, water, wind
        // and earth paths.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:lesser_lightning_elemental")
                .addRequirement(new InfuseRequirement("lightning"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("electric_bolt")
                .gainAbility("blink")
                .loseAbility("infuse")
                .build());

        // Point 2 - Sprite
        register(new Race.Builder("mevo:sprite", 2)
                .maxMana(200)
                .manaRegen(20, 3)
                .maxHealth(20.0)
                .attackDamage(3.0)
                .armor(1.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFF44CC44)
                .build());

        // Sprite, grimoire and enchanted tool each also list spiritual_creature_passive, a wisp
        // starting ability, as lost. The five elemental paths and the mana wyrm path do not.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:sprite")
                .addRequirement(new InfuseRequirement("nature"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("nature_blessed_passive")
                .gainAbility("leaf_blade")
                .gainAbility("growth")
                .gainAbility("hide")
                .loseAbility("infuse")
                .loseAbility("spiritual_creature_passive")
                .build());

        // Point 2 - Grimoire
        register(new Race.Builder("mevo:grimoire", 2)
                .maxMana(275)
                .manaRegen(20, 5)
                .maxHealth(12.0)
                .attackDamage(1.0)
                .armor(0.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFF9944FF)
                .build());

        // Grimoire gains avatar_wisp and spell_learn, and it is the prerequisite for tomekeeper
        // further down.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:grimoire")
                .addRequirement(new InfuseRequirement("magic"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("avatar_wisp")
                .gainAbility("spell_learn")
                .loseAbility("infuse")
                .loseAbility("spiritual_creature_passive")
                .build());

        // Point 2 - Mana Wyrm
        register(new Race.Builder("mevo:mana_wyrm", 2)
                .maxMana(300)
                .manaRegen(20, 5)
                .maxHealth(14.0)
                .attackDamage(2.0)
                .armor(0.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFF44AAFF)
                .build());

        // Mana wyrm lists only infuse as lost, keeping spiritual_creature_passive off its loss
        // list.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:mana_wyrm")
                .addRequirement(new InfuseRequirement("mana"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("mana_weakness_passive")
                .gainAbility("mana_drain")
                .gainAbility("mana_bomb")
                .loseAbility("infuse")
                .build());

        // Point 2 - Enchanted Tool
        register(new Race.Builder("mevo:enchanted_tool", 2)
                .maxMana(150)
                .manaRegen(20, 3)
                .maxHealth(14.0)
                .attackDamage(5.0)
                .armor(3.0)
                .movementSpeed(-0.01)
                .startingAbilities()
                .color(0xFFFFAA00)
                .build());

        // Enchanted tool gains a single ability, weapon_form, and lists two as lost.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:wisp", "mevo:enchanted_tool")
                .addRequirement(new InfuseRequirement("enchanted"))
                .addRequirement(new LevelRequirement(15))
                .gainAbility("weapon_form")
                .loseAbility("infuse")
                .loseAbility("spiritual_creature_passive")
                .build());

        // Point 3 - Greater Fire Elemental
        register(new Race.Builder("mevo:greater_fire_elemental", 3)
                .maxMana(500)
                .manaRegen(20, 8)
                .maxHealth(30.0)
                .attackDamage(8.0)
                .armor(4.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFFFF3300)
                .build());

        // Each of the five lesser-to-greater elemental paths has only the level 30 requirement. Of
        // the five, only the wind path lists a gained ability.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:lesser_fire_elemental", "mevo:greater_fire_elemental")
                .addRequirement(new LevelRequirement(30))
                .build());

        // Point 3 - Greater Wind Elemental
        register(new Race.Builder("mevo:greater_wind_elemental", 3)
                .maxMana(500)
                .manaRegen(20, 8)
                .maxHealth(22.0)
                .attackDamage(6.0)
                .armor(2.0)
                .movementSpeed(0.10)
                .startingAbilities()
                .color(0xFFAADDFF)
                .build());

        // A single gain, wind_blade. Wind is the one elemental line whose greater step adds an
        // ability.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:lesser_wind_elemental", "mevo:greater_wind_elemental")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("wind_blade")
                .build());

        // Point 3 - Greater Earth Elemental
        register(new Race.Builder("mevo:greater_earth_elemental", 3)
                .maxMana(500)
                .manaRegen(20, 8)
                .maxHealth(40.0)
                .attackDamage(5.0)
                .armor(10.0)
                .movementSpeed(-0.05)
                .startingAbilities()
                .color(0xFF664422)
                .build());

        // The greater earth elemental keeps the negative movementSpeed of its lesser form, at a
        // larger magnitude: −0.05 against −0.01.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:lesser_earth_elemental", "mevo:greater_earth_elemental")
                .addRequirement(new LevelRequirement(30))
                .build());

        // Point 3 - Greater Water Elemental
        register(new Race.Builder("mevo:greater_water_elemental", 3)
                .maxMana(500)
                .manaRegen(20, 8)
                .maxHealth(35.0)
                .attackDamage(6.0)
                .armor(4.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFFFF3300)
                .build());

        // Like the fire, earth and lightning steps, water's greater step lists no ability changes.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:lesser_water_elemental", "mevo:greater_water_elemental")
                .addRequirement(new LevelRequirement(30))
                .build());

        // Point 3 - Greater Lightning Elemental
        register(new Race.Builder("mevo:greater_lightning_elemental", 3)
                .maxMana(500)
                .manaRegen(20, 8)
                .maxHealth(25.0)
                .attackDamage(7.0)
                .armor(4.0)
                .movementSpeed(0.20)
                .startingAbilities()
                .color(0xFFFF3300)
                .build());

        // The greater lightning elemental has the largest movementSpeed argument in this method,
        // 0.20.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:lesser_lightning_elemental", "mevo:greater_lightning_elemental")
                .addRequirement(new LevelRequirement(30))
                .build());

        // Point 3 - Pixie
        register(new Race.Builder("mevo:pixie", 3)
                .maxMana(700)
                .manaRegen(20, 8)
                .maxHealth(25.0)
                .attackDamage(7.0)
                .armor(4.0)
                .movementSpeed(0.03)
                .startingAbilities()
                .color(0xFFFF3300)
                .build());

        // Sprite is the prerequisite for both pixie and treant. The pixie path adds an
        // ItemRequirement with a count argument of 1 alongside level 30, and it has no main-hand
        // requirement.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:sprite", "mevo:pixie")
                .addRequirement(new LevelRequirement(30))
                .addRequirement(new ItemRequirement("golden_apple", 1))
                .gainAbility("flight_passive")
                .gainAbility("pixie_dust")
                .gainAbility("summon_decoy")
                .build());

        // Point 3 - Treant
        register(new Race.Builder("mevo:treant", 3)
                .maxMana(350)
                .manaRegen(20, 6)
                .maxHealth(40.0)
                .attackDamage(6.0)
                .armor(4.0)
                .movementSpeed(-0.05)
                .startingAbilities()
                .color(0xFFFF3300)
                .build());

        // One MainHandRequirement accepts any of six sapling ids, and the path lists no ability
        // changes.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:sprite", "mevo:treant")
                .addRequirement(new LevelRequirement(30))
                // Any sapling in main hand
                .addRequirement(new MainHandRequirement("minecraft:oak_sapling", "minecraft:spruce_sapling", "minecraft:birch_sapling", "minecraft:jungle_sapling", "minecraft:acacia_sapling", "minecraft:cherry_sapling"))
                .build());

        // Point 3 - Tomekeeper
        register(new Race.Builder("mevo:tomekeeper", 3)
                .maxMana(800)
                .manaRegen(20, 11)
                .maxHealth(25.0)
                .attackDamage(8.0)
                .armor(0.0)
                .movementSpeed(0.0)
                .startingAbilities()
                .color(0xFF9944FF)
                .build());

        // Tomekeeper is grimoire's only onward path, and it lists no ability changes.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:grimoire", "mevo:tomekeeper")
                .addRequirement(new LevelRequirement(30))
                .build());

        // ============================================================
        // TIER 1 — Starting Races (Undead)
        // ============================================================

        // Point 1 - Zombie
        register(new Race.Builder("mevo:zombie", 1)
                .maxMana(75)
                .manaRegen(20, 1)
                .maxHealth(15.0)
                .attackDamage(3.5)
                .armor(0.0)
                .movementSpeed(0.0)
                .startingAbilities("monster_creature_passive", "undead_creature_passive", "meditate", "party", "power_guard", "bash", "infectious_bite")
                .color(0xFF88CCFF)
                .build());
        
        // Point 2 - Ghost
        register(new Race.Builder("mevo:ghost", 2)
                .maxMana(200)
                .manaRegen(20, 4)
                .maxHealth(12.0)
                .attackDamage(5.0)
                .armor(0.0)
                .movementSpeed(0.01)
                .color(0xFFFF6622)
                .build());

        // Zombie is the undead point-1 root, and each of its four point-2 paths requires one held
        // item. The ghost path gains flight_passive and spiritual_creature_passive, passives that
        // other races above also list.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:zombie", "mevo:ghost")
                .addRequirement(new LevelRequirement(15))
                // Phantom membrane in main hand
                .addRequirement(new MainHandRequirement("minecraft:phantom_membrane"))
                .gainAbility("flight_passive")
                .gainAbility("spiritual_creature_passive")
                .gainAbility("chilling_grasp")
                .gainAbility("ice_bolt")
                .gainAbility("fade")
                .build());

        // Point 2 - Skeleton
        register(new Race.Builder("mevo:skeleton", 2)
                .maxMana(150)
                .manaRegen(20, 3)
                .maxHealth(14.0)
                .attackDamage(6.0)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFFF6622)
                .build());

        // Skeleton reuses ability ids from other branches: slash from squire, double_shot from
        // archer and skull_throw from gravedigger. The ids are plain strings, and nothing here
        // requires them to be unique to one race.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:zombie", "mevo:skeleton")
                .addRequirement(new LevelRequirement(15))
                // A bone in main hand
                .addRequirement(new MainHandRequirement("minecraft:bone"))
                .gainAbility("slash")
                .gainAbility("double_shot")
                .gainAbility("skull_throw")
                .build());

        // Point 2 - Bloater
        register(new Race.Builder("mevo:bloater", 2)
                .maxMana(100)
                .manaRegen(20, 3)
                .maxHealth(30.0)
                .attackDamage(4.5)
                .armor(0.0)
                .movementSpeed(-0.02)
                .color(0xFFFF6622)
                .build());

        // Bloater gains poison_burst, which the farmer path also gains.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:zombie", "mevo:bloater")
                .addRequirement(new LevelRequirement(15))
                // Slime ball in main hand
                .addRequirement(new MainHandRequirement("minecraft:slime_ball"))
                .gainAbility("acid_arrow")
                .gainAbility("poison_burst")
                .gainAbility("aura_rot")
                .build());

        // Point 2 - Dhampir
        register(new Race.Builder("mevo:dhampir", 2)
                .maxMana(200)
                .manaRegen(20, 4)
                .maxHealth(16.0)
                .attackDamage(6.5)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFFF6622)
                .build());

        // The held item is mevo:drop_of_blood, in the same mevo namespace as the race ids.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:zombie", "mevo:dhampir")
                .addRequirement(new LevelRequirement(15))
                // Drop of blood in main hand
                .addRequirement(new MainHandRequirement("mevo:drop_of_blood"))
                .gainAbility("bite")
                .gainAbility("blood_frenzy")
                .gainAbility("vision_charm")
                .build());

        // Point 3 - Vampire
        register(new Race.Builder("mevo:vampire", 3)
                .maxMana(350)
                .manaRegen(20, 7)
                .maxHealth(24.0)
                .attackDamage(8.5)
                .armor(0.0)
                .movementSpeed(0.02)
                .color(0xFFFF6622)
                .build());

        // The builder calls mix gains and losses: vision_charm, which the dhampir path gained, is
        // listed as lost, and vision_bewitch is listed as gained.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:dhampir", "mevo:vampire")
                .addRequirement(new LevelRequirement(30))
                .gainAbility("swarm_dash")
                .gainAbility("corrosive_claws")
                .loseAbility("vision_charm")
                .gainAbility("vision_bewitch")
                .gainAbility("form_bat")
                .build());

        // ============================================================
        // TIER 1 — Starting Races (Beasts)
        // ============================================================

        // Point 1 - Bee
        register(new Race.Builder("mevo:bee", 1)
                .maxMana(125)
                .manaRegen(20, 2)
                .maxHealth(10.0)
                .attackDamage(1.0)
                .armor(0.0)
                .movementSpeed(0.0)
                .startingAbilities("beast_creature_passive", "flight_passive", "bee_passive", "pollen_lover_passive", "meditate", "party", "sting", "pollen_dust", "harden")
                .color(0xFF88CCFF)
                .build());

        // Builder bee is registered just after bee, the beast point-1 root, and before the path
        // that links the two.
        register(new Race.Builder("mevo:builder_bee", 2)
                .maxMana(225)
                .manaRegen(20, 4)
                .maxHealth(15.0)
                .attackDamage(1.0)
                .armor(1.0)
                .movementSpeed(0.01)
                .startingAbilities()
                .color(0xFFCCEEFF)
                .build());

        // The last path in registerRaces. Bee's single onward path needs only level 15.
        registerEvolutionPath(new EvolutionPath.Builder("mevo:bee", "mevo:builder_bee")
                .addRequirement(new LevelRequirement(15))
                .build());
    }

    /**
     * Private, so callers outside this class can add races only through registerRaces.
     */
    private static void register(Race race) {
        // A second registration of the same id throws rather than overwriting, so repeating
        // registerRaces fails at its first race. Races and paths registered before any failure
        // stay in RACES, since nothing is rolled back.
        if (RACES.containsKey(race.getId())) {
            throw new IllegalArgumentException("Duplicate race ID: " + race.getId());
        }
        // Insertion into the LinkedHashMap fixes this race's position in the order getAllRaces
        // returns.
        RACES.put(race.getId(), race);
    }

    /** Returns the race with the given ID, or empty if not found. */
    public static Optional<Race> getRace(String id) {
        // RACES.get returns null for an unknown id, and ofNullable turns that into an empty
        // Optional. A null id also gives an empty result, because LinkedHashMap allows a null-key
        // lookup.
        return Optional.ofNullable(RACES.get(id));
    }

    /** Returns the race with the given ID, or throws if not found. */
    public static Race getRaceOrThrow(String id) {
        // Delegates to getRace and turns an empty result into an IllegalArgumentException whose
        // message carries the id.
        return getRace(id).orElseThrow(() -> new IllegalArgumentException("No race registered with id: " + id));
    }

    /** All registered races in registration order. */
    public static Collection<Race> getAllRaces() {
        // A read-only view over the map's values, in insertion order. Any attempt to modify it
        // throws UnsupportedOperationException, and because it is a view, races registered later
        // show up in it.
        return Collections.unmodifiableCollection(RACES.values());
    }

    /** Returns true if a race with the given ID is registered. */
    public static boolean isRegistered(String id) {
        // Checks presence directly on the map; it gives the same answer as
        // getRace(id).isPresent().
        return RACES.containsKey(id);
    }

    /**
     * Attaches an evolution path to its prerequisite race.
     * Throws if either race is missing or if the point jump is not exactly +1.
     */
    public static void registerEvolutionPath(EvolutionPath path) {
        // The prerequisite must already be registered. A path naming an unknown prerequisite id
        // throws before anything is attached.
        Race prereq = getRace(path.getPrerequisiteRaceId())
                .orElseThrow(() -> new IllegalArgumentException(
                        "Evolution path references unknown prerequisite: " + path.getPrerequisiteRaceId()));
        // The target is looked up as well, so a path can be registered only after both of its
        // races.
        Race target = getRace(path.getTargetRaceId())
                .orElseThrow(() -> new IllegalArgumentException(
                        "Evolution path references unknown target: " + path.getTargetRaceId()));
        // Enforces a step of exactly one point. Example: scryer (point 3) to seer (point 4)
        // passes, since 4 = 3 + 1. A path from apprentice (point 1) straight to performer (point
        // 3) would throw, with a message saying the target must be point 2. Because the point
        // always rises, this rule also keeps the path graph free of cycles, which isDescendantOf
        // relies on to end.
        if (target.getPoint() != prereq.getPoint() + 1) {
            throw new IllegalArgumentException(String.format(
                    "Evolution path from %s (point %d) to %s (point %d) is invalid — target must be point %d",
                    prereq.getId(), prereq.getPoint(), target.getId(), target.getPoint(), prereq.getPoint() + 1));
        }
        // The path is stored on the prerequisite, which is where isDescendantOf reads it through
        // getEvolutionPaths. The target race gets no back-reference here.
        prereq.addEvolutionPath(path);
    }
}
