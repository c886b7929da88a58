/*
 * Defines a pathfinding humanoid mob whose hostility, skin name, race id and a victim UUID string
 * sit in synced entity data, so client and server see the same values, while the ability pool and
 * AI goals are built only on the server. A race profile arrives at construction (random or given),
 * through setRaceId or setProfile, or from saved NBT. Each of these routes writes RACE_ID first,
 * then buildAbilityPool walks the race's evolution chain, and applyHostilityGoals picks combat
 * goals from the share of ranged abilities in that pool. Because applyHostilityGoals reads both
 * the pool and IS_HOSTILE, it must run after both are set. tryUseAbility cycles through the pool
 * one ability per call while the mob has a target.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.entity.goal.NpcAbilityUseGoal;
import de.solvibex.mevo.entity.goal.NpcRangedCombatGoal;
import de.solvibex.mevo.race.EvolutionPath;
import de.solvibex.mevo.race.NpcRaceProfile;
import de.solvibex.mevo.race.NpcRaceRegistry;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Menschlicher NPC. Gegner oder Verbündeter.
 * Synced (IS_HOSTILE, SKIN_NAME, RACE_ID) → gleiche Klasse client + server.
 * NBT für Neustart-Persistenz.
 */
public class HumanNPCEntity extends PathfinderMob {

    /**
     * Synced flag read by isHostile, isAggressive and applyHostilityGoals; true makes the mob
     * target players, false makes it target monsters.
     */
    private static final EntityDataAccessor<Boolean> IS_HOSTILE =
            SynchedEntityData.defineId(HumanNPCEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> SKIN_NAME =
            SynchedEntityData.defineId(HumanNPCEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> RACE_ID =
            SynchedEntityData.defineId(HumanNPCEntity.class, EntityDataSerializers.STRING);
    /**
     * Holds a UUID in string form, or an empty string after setVictimUUID(null); this class only
     * stores, syncs and saves it.
     */
    private static final EntityDataAccessor<String> VICTIM_UUID_STR =
            SynchedEntityData.defineId(HumanNPCEntity.class, EntityDataSerializers.STRING);

    /** Rasse-Fähigkeiten (kämpfende NPCs) */
    private final List<Ability> abilityPool = new ArrayList<>();
    /**
     * Rotation position for tryUseAbility; it is reset to 0 whenever the pool is rebuilt, so it
     * stays below the new pool size.
     */
    private int abilityIndex = 0;

    /** Standard-Feindseligkeit, wird im NBT mitgespeichert. */
    private boolean defaultHostile = false;

    /**
     * Only on the server, seeds a Random from the level's random source and applies a random
     * registry profile; the client copy receives race and skin through synced data instead.
     */
    public HumanNPCEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        if (!level.isClientSide) {
            applyRandomProfile(new Random(level.getRandom().nextLong()));
        }
    }

    /** Konstruktor mit fester Feindseligkeit und vorgegebenem Profil. */
    public HumanNPCEntity(EntityType<? extends PathfinderMob> type, Level level, boolean hostile, NpcRaceProfile profile) {
        // IS_HOSTILE is set before applyProfile so that the goals built inside it choose the
        // matching player or monster target goal.
        super(type, level);
        this.defaultHostile = hostile;
        this.entityData.set(IS_HOSTILE, hostile);
        if (!level.isClientSide) {
            applyProfile(profile, new Random(level.getRandom().nextLong()));
        }
    }

    // ---- Profil-Anwendung ----

    private void applyRandomProfile(Random random) {
        // If the registry yields no profile, the mob gets no race, the default skin and an empty
        // pool, so applyHostilityGoals takes the melee-only branch.
        NpcRaceRegistry.pickRandom(random)
                .ifPresentOrElse(
                        profile -> applyProfile(profile, random),
                        () -> {
                            // Fallback: kein Profil verfügbar
                            this.entityData.set(RACE_ID, "");
                            this.entityData.set(SKIN_NAME, "steve");
                            applyHostilityGoals();
                        }
                );
    }

    /**
     * Order matters: buildAbilityPool reads RACE_ID through getRaceId, and applyHostilityGoals
     * reads the pool that buildAbilityPool fills.
     */
    private void applyProfile(NpcRaceProfile profile, Random random) {
        this.entityData.set(RACE_ID, profile.getRaceId());
        this.entityData.set(SKIN_NAME, profile.randomSkin(random));
        buildAbilityPool();
        applyHostilityGoals();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults are what a client shows until server values arrive; "steve" matches the
        // fallback skin used when no profile exists.
        super.defineSynchedData(builder);
        builder.define(IS_HOSTILE, false);
        builder.define(SKIN_NAME, "steve");
        builder.define(RACE_ID, "");
        builder.define(VICTIM_UUID_STR, "");
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(4, new NpcAbilityUseGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // getRangedRatio checks abilityPool for null because this can run inside the superclass
        // constructor, before field initializers assign the list; melee goals are set then and are
        // replaced once a profile is applied.
        applyHostilityGoals();
    }

    /**
     * Setzt die Combat-Goals je nach Anteil der Fernkampf-Fähigkeiten:
     * ≥60% Fernkampf  → NpcRangedCombatGoal (Weitschuss) + Nahkampf-Reserve
     * 30–59%          → NpcRangedCombatGoal (Nahschuss, ≤10 Blöcke) + Nahkampf-Reserve
     * <30%            → MeleeAttackGoal
     */
    private void applyHostilityGoals() {
        // Removes only the goal types this method adds, so float, ability and look goals from
        // registerGoals survive repeated calls and combat goals are never doubled.
        goalSelector.removeAllGoals(g ->
                g instanceof MeleeAttackGoal
                || g instanceof WaterAvoidingRandomStrollGoal
                || g instanceof NpcRangedCombatGoal);
        targetSelector.removeAllGoals(g ->
                g instanceof NearestAttackableTargetGoal
                || g instanceof HurtByTargetGoal);

        targetSelector.addGoal(1, new HurtByTargetGoal(this));

        float rangedRatio = getRangedRatio();
        // Example: with 5 pool abilities of which 3 have hasOptimalDistance, the ratio is 0.6 and
        // the far-range goal is used; 2 of 5 gives 0.4 and the close-range variant; 1 of 5 gives
        // 0.2 and plain melee.
        if (rangedRatio >= 0.6f) {
            // Überwiegend Fernkampf → kleine Nahkampf-Reserve
            goalSelector.addGoal(3, new NpcRangedCombatGoal(this, 1.0, 8.0f, 16.0f));
            // At priority 5, behind the ranged goal at 3, melee acts as the reserve when the
            // ranged goal is not running.
            goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.2, false));
        } else if (rangedRatio >= 0.3f) {
            // Hybrid: Nahschuss + Nahkampf-Reserve
            goalSelector.addGoal(3, new NpcRangedCombatGoal(this, 1.0, 4.0f, 10.0f));
            goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.2, false));
        } else {
            // Überwiegend Nahkampf → nur MeleeAttackGoal
            goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, false));
        }

        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));

        // Target goals are rebuilt on every call, so setHostile swaps between hunting players and
        // hunting monsters; HurtByTargetGoal at priority 1 still lets either kind retaliate.
        if (isHostile()) {
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        } else {
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        }
    }

    /**
     * Baut den Fähigkeitspool entlang der Evolutionspfad-Kette auf.
     * Nur Abilities mit canBeUsedByNPC == true UND isSelectable() == true werden eingebaut.
     */
    private void buildAbilityPool() {
        // Clearing first means a race change or a reload never keeps the previous race's
        // abilities; an empty race id leaves the pool empty.
        abilityPool.clear();
        abilityIndex = 0;
        String raceId = getRaceId();
        if (raceId.isEmpty()) return;

        java.util.Map<String, Integer> abilityTier = new java.util.LinkedHashMap<>();

        // 1. Alle Evolutionspaths nach targetRaceId indexieren
        java.util.Map<String, EvolutionPath> pathByTarget = new java.util.HashMap<>();
        // Maps each target race id to the path that leads into it; if two paths share a target,
        // the one seen last wins.
        for (Race race : RaceRegistry.getAllRaces()) {
            for (EvolutionPath path : race.getEvolutionPaths()) {
                pathByTarget.put(path.getTargetRaceId(), path);
            }
        }

        // 2. Vorgänger-Kette zurückverfolgen
        java.util.List<String> chain = new java.util.ArrayList<>();
        String current = raceId;
        chain.add(0, current);
        // Walks back through prerequisites and prepends each one, so the chain is oldest first:
        // for race C reached from B, which is reached from A, the chain is [A, B, C]. A race with
        // no incoming path ends the walk.
        while (pathByTarget.containsKey(current)) {
            current = pathByTarget.get(current).getPrerequisiteRaceId();
            chain.add(0, current);
        }

        // 3. Durch Kette vorwärts iterieren (ältester Vorgänger zuerst)
        for (String chainRaceId : chain) {
            Race race = RaceRegistry.getRace(chainRaceId).orElse(null);
            // Chain ids with no registered race add nothing, but the loop continues past them.
            if (race == null) continue;

            int tier = race.getPoint();
            for (String id : race.getStartingAbilityIds()) {
                // putIfAbsent keeps the tier of the race that first granted a starting ability;
                // gains below overwrite it with the current race's point.
                abilityTier.putIfAbsent(id, tier);
            }

            // The path into this race is applied after the race's own starting abilities, so an
            // ability that is both a starting ability and listed as lost ends up removed.
            EvolutionPath path = pathByTarget.get(chainRaceId);
            if (path != null) {
                for (String id : path.getAbilitiesLost()) {
                    abilityTier.remove(id);
                }
                for (String id : path.getAbilitiesGained()) {
                    abilityTier.put(id, tier);
                }
            }
        }

        // 4. Nach Punktwert absteigend sortieren (stärkste Fähigkeiten zuerst)
        abilityTier.entrySet().stream()
                .sorted(java.util.Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(entry -> {
                    // Entries arrive sorted by descending tier, and ties keep insertion order
                    // because the stream is ordered. Unknown ids and abilities that NPCs may not
                    // use or that are not selectable are dropped only here, after tiers were
                    // computed.
                    Ability ability = AbilityHandler.getAbility(entry.getKey()).orElse(null);
                    if (ability == null) return;
                    if (!ability.canBeUsedByNPC) return;
                    if (!ability.isSelectable()) return;
                    abilityPool.add(ability);
                });
    }

    /** Anteil der Fernkampf-Fähigkeiten im aktuellen Pool (0.0 – 1.0). */
    private float getRangedRatio() {
        if (abilityPool == null || abilityPool.isEmpty()) return 0f;
        long ranged = abilityPool.stream().filter(a -> a.hasOptimalDistance).count();
        // Abilities with hasOptimalDistance count as ranged; for example, 2 of 3 gives about
        // 0.667.
        return (float) ranged / abilityPool.size();
    }

    /**
     * Führt die nächste Fähigkeit aus dem Pool als NPC aus (nur serverseitig und im Kampf).
     */
    public void tryUseAbility() {
        if (abilityPool.isEmpty()) return;
        if (!(level() instanceof ServerLevel serverLevel)) return;

        // Nur NPCs mit Ziel nutzen Fähigkeiten
        if (!isInCombat()) return;

        // Round-Robin: nächste Fähigkeit in der Rotation probieren
        Ability chosen = abilityPool.get(abilityIndex % abilityPool.size());
        // The index advances before the attempt, whatever its outcome: with 3 abilities and index
        // 2, ability 2 is tried and the index wraps to 0.
        abilityIndex = (abilityIndex + 1) % abilityPool.size();
        chosen.tryUseAsNPC(this, serverLevel);
    }

    // ---- Getter ----

    public boolean isHostile()        { return this.entityData.get(IS_HOSTILE); }
    public String  getSkinName()      { return this.entityData.get(SKIN_NAME); }
    public String  getRaceId()        { return this.entityData.get(RACE_ID); }
    public String  getVictimUUIDStr() { return this.entityData.get(VICTIM_UUID_STR); }

    public void setVictimUUID(java.util.UUID uuid) {
        this.entityData.set(VICTIM_UUID_STR, uuid != null ? uuid.toString() : "");
    }

    /** Gibt true zurück, wenn der NPC ein Ziel hat. */
    public boolean isInCombat() {
        return getTarget() != null;
    }

    /** Gibt die komplette Ability-Pool-Liste wieder. */
    public List<Ability> getAbilityPool() {
        // Returns the live field, so callers see later rebuilds, and changes they make alter the
        // rotation.
        return abilityPool;
    }

    // ---- Setter (Goal-Switching + Rassewechsel) ----

    public void setHostile(boolean hostile) {
        this.entityData.set(IS_HOSTILE, hostile);
        // Goals are rebuilt only on the server; on the client only the synced flag changes.
        if (!level().isClientSide) applyHostilityGoals();
    }

    public void setSkinName(String name) {
        this.entityData.set(SKIN_NAME, name);
    }

    /**
     * Setzt die Rasse-ID und wählt einen Skin aus dem ersten Profil dieser Rasse.
     * Für vollständige Rassenübernahme bevorzugt setProfile() nutzen.
     */
    public void setRaceId(String raceId) {
        // The skin comes from the first profile of the new race, chosen with a fresh unseeded
        // Random; if the race has no profiles, the current skin stays.
        this.entityData.set(RACE_ID, raceId);
        if (!level().isClientSide) {
            // Zufälligen Skin aus dem ersten verfügbaren Profil der Rasse wählen
            NpcRaceRegistry.getProfilesForRace(raceId).stream()
                    .findFirst()
                    .ifPresent(p -> setSkinName(p.randomSkin(new Random())));
            buildAbilityPool();
            applyHostilityGoals();
        }
    }

    /**
     * Übernimmt ein vollständiges NpcRaceProfile (Rasse + Skin).
     */
    public void setProfile(NpcRaceProfile profile) {
        if (!level().isClientSide) {
            // A client-side call does nothing; race and skin reach clients through synced data.
            applyProfile(profile, new Random());
        }
    }

    public ResourceLocation getSkinTexture() {
        // For example, skin "steve" resolves to mevo:textures/entity/npc/steve.png.
        return ResourceLocation.fromNamespaceAndPath("mevo",
                "textures/entity/npc/" + getSkinName() + ".png");
    }

    // ---- NBT ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("IsHostile", isHostile());
        // DefaultHostile is stored apart from the current IsHostile flag, so a later setHostile
        // does not overwrite it.
        tag.putBoolean("DefaultHostile", defaultHostile);
        tag.putString("SkinName", getSkinName());
        tag.putString("RaceId", getRaceId());
        tag.putString("VictimUUIDStr", getVictimUUIDStr());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // On the server the constructor has already rolled a random profile; keys present here
        // overwrite it, and a missing RaceId leaves that random race and its pool in place.
        defaultHostile = tag.getBoolean("DefaultHostile");
        if (tag.contains("IsHostile"))     this.entityData.set(IS_HOSTILE, tag.getBoolean("IsHostile"));
        if (tag.contains("SkinName"))      this.entityData.set(SKIN_NAME, tag.getString("SkinName"));
        if (tag.contains("VictimUUIDStr")) this.entityData.set(VICTIM_UUID_STR, tag.getString("VictimUUIDStr"));
        if (tag.contains("RaceId")) {
            this.entityData.set(RACE_ID, tag.getString("RaceId"));
            // The pool and goals are not saved, so they are rebuilt from the restored race id and
            // hostility.
            buildAbilityPool();
            applyHostilityGoals();
        }
    }

    // ---- Attribute ----

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    public boolean isAggressive() {
        // A hostile NPC reports itself aggressive even when it has no target.
        return isHostile() || super.isAggressive();
    }
}
