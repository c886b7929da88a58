/*
 * Casting consumes one Drop of Blood from the main hand or off hand and spawns one or two
 * temporary allies in front of the caster. Player blood yields a human NPC; any other blood yields
 * a fresh entity of the recorded type. ACTIVE holds each caster's list of lifeform UUIDs and
 * LIFEFORM_TO_CASTER maps each lifeform back to its caster. castSubAbility prunes that list before
 * checking the cap, and spawnLifeform appends to it and schedules a delayed removal. A damage
 * listener points the caster's living mob allies at whoever hurts the caster or whoever the caster
 * hurts, and every spawn also updates a per-caster scoreboard team.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;
import de.solvibex.mevo.item.DropOfBlood;
import de.solvibex.mevo.item.ModItems;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Unstable Lifeform — summon up to 5 temporary allies by consuming the Drop of Blood held in hand.
 *
 * Sub-ability 0 – Quality (1 lifeform, 1–3 min).
 * Sub-ability 1 – Quantity (up to 2 lifeforms, 30–90 s).
 *
 *   - Player blood → spawns a HumanNPCEntity that copies the donor's race if the donor is online.
 *   - Other entity blood → spawns that entity type as an ally.
 *   - Blood without a recorded entity ID → refuse.
 *   - Forbidden blood → refuse.
 *
 * Allies aggro when the caster takes or deals damage.
 * Allies belong to a scoreboard team with friendly fire disabled.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class UnstableLifeformAbility extends SelectableAbility {

    /**
     * Cap on the caster's pruned ACTIVE list. The quantity branch also clamps its count to the
     * room that is left.
     */
    private static final int MAX_LIFEFORMS = 5;

    /** Scoreboard team prefix per caster so allies don't friendly-fire. */
    private static final String TEAM_PREFIX = "mevo_lifeform_";

    /** caster UUID → list of active summoned entity UUIDs */
    private static final Map<UUID, List<UUID>> ACTIVE = new HashMap<>();
    /** entity UUID → caster UUID */
    private static final Map<UUID, UUID> LIFEFORM_TO_CASTER = new HashMap<>();

    /**
     * NPC use is switched off, and executeAsNPC below has an empty body to match.
     */
    public UnstableLifeformAbility() {
        super("unstable_lifeform", 15f, 100, Set.of());
        canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        // castSubAbility treats index 0 as the single long-lived lifeform and every other index as
        // the two-lifeform variant, so this key order lines up with that branch.
        return new String[]{
            "mevo.ability.unstable_lifeform.quality",
            "mevo.ability.unstable_lifeform.quantity"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        // Non-server players return silently, because the messages and getData calls below need a
        // ServerPlayer.
        if (!(player instanceof ServerPlayer sp)) return;

        // Determine the blood item
        ItemStack blood = sp.getMainHandItem();
        // The main hand is checked first, so if both hands hold a drop, the main-hand drop is the
        // one consumed.
        if (!blood.is(ModItems.DROP_OF_BLOOD.get())) {
            blood = sp.getOffhandItem();
            if (!blood.is(ModItems.DROP_OF_BLOOD.get())) {
                sp.displayClientMessage(Component.literal("Requires a Drop of Blood in hand.")
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
                return;
            }
        }

        // Refuse forbidden blood
        if (DropOfBlood.isForbiddenBlood(blood)) {
            sp.displayClientMessage(Component.literal("This blood is too dangerous to use.")
                    .withStyle(net.minecraft.ChatFormatting.DARK_RED), true);
            return;
        }

        // The same list object goes to spawnLifeform and is captured by each expiry task, so every
        // later add or remove acts on this caster's entry.
        List<UUID> active = ACTIVE.computeIfAbsent(sp.getUUID(), k -> new ArrayList<>());
        // Pruning runs before the cap check, so allies this level can no longer find, or that have
        // died, stop counting and drop out of both maps.
        pruneDeadLifeforms(sp.getUUID(), level);

        if (active.size() >= MAX_LIFEFORMS) {
            sp.displayClientMessage(Component.literal("You already have " + MAX_LIFEFORMS + " unstable lifeforms active.")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        // The race point acts as the tier that scales duration in both branches.
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();

        // Determine count, duration
        int count;
        int durationTicks;
        if (index == 0) {
            count = 1;
            // minutes equals tier minus 4, capped at 3: tier 5 gives 1 minute (1200 ticks), tier 6
            // gives 2, and tier 7 or higher gives 3 (3600 ticks).
            int minutes = Math.min(3, 1 + (tier - 5));
            durationTicks = minutes * 60 * 20;
        } else {
            // With 4 allies active, min(2, 1) gives 1, so the single-spawn branch below is taken
            // instead of the flanking pair.
            count = Math.min(2, MAX_LIFEFORMS - active.size());
            // Tier 5 gives 30 s (600 ticks), tier 6 gives 60 s, and tier 7 or higher is capped at
            // 90 s (1800 ticks).
            int seconds = Math.min(90, 30 + (tier - 5) * 30);
            durationTicks = seconds * 20;
        }

        String entityTypeId = DropOfBlood.getEntityTypeId(blood);
        java.util.UUID victimUUID = DropOfBlood.getVictimUUID(blood);
        String victimName = DropOfBlood.getVictimName(blood);
        boolean isPlayer = DropOfBlood.isPlayerBlood(blood);

        // This check, like the hand and forbidden checks, comes before shrink, so a rejected drop
        // is not consumed.
        if (entityTypeId == null || entityTypeId.isEmpty()) {
            sp.displayClientMessage(Component.literal("This blood drop has no connection.")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        // Consume the blood
        blood.shrink(1);

        // Spawn positions in front of the caster
        double yaw = Math.toRadians(sp.getYRot());
        // A yaw of 0 faces +Z, so the forward vector is (-sin, cos). For example, yaw 90 gives
        // (-1, 0), which faces -X.
        double fwdX = -Math.sin(yaw);
        double fwdZ =  Math.cos(yaw);
        // Perpendicular for spread
        double perpX = -fwdZ; double perpZ = fwdX;

        // A single lifeform appears one block ahead at the caster's feet height.
        if (count == 1) {
            double sx = sp.getX() + fwdX;
            double sy = sp.getY();
            double sz = sp.getZ() + fwdZ;
            spawnLifeform(sp, level, entityTypeId, victimUUID, victimName, isPlayer, durationTicks, active, sx, sy, sz);
        } else {
            // Spawn two flanking
            double sx1 = sp.getX() + fwdX - perpX;
            double sz1 = sp.getZ() + fwdZ - perpZ;
            double sx2 = sp.getX() + fwdX + perpX;
            double sz2 = sp.getZ() + fwdZ + perpZ;
            // The pair stands one block ahead and one block to each side. At yaw 0, forward is (0,
            // 1) and perp is (-1, 0), which gives (x+1, z+1) and (x-1, z+1).
            spawnLifeform(sp, level, entityTypeId, victimUUID, victimName, isPlayer, durationTicks, active, sx1, sp.getY(), sz1);
            // Re-checks the cap after the first spawn has possibly added its UUID.
            if (active.size() < MAX_LIFEFORMS) {
                spawnLifeform(sp, level, entityTypeId, victimUUID, victimName, isPlayer, durationTicks, active, sx2, sp.getY(), sz2);
            }
        }
    }

    /**
     * If an entity ID fails to parse, has no registered type, or does not create a LivingEntity,
     * this returns after a chat message, so nothing is tracked, teamed or scheduled.
     */
    private static void spawnLifeform(ServerPlayer caster, ServerLevel level,
                                       String entityTypeId, java.util.UUID victimUUID, String victimName, boolean isPlayer,
                                       int durationTicks, List<UUID> activeList,
                                       double spawnX, double spawnY, double spawnZ) {
        net.minecraft.world.entity.LivingEntity spawned;
        if (isPlayer) {
            HumanNPCEntity npc = new HumanNPCEntity(ModEntities.HUMAN_NPC.get(), level);
            caster.getUUID();
            // A random NPC profile is applied when the registry yields one; otherwise the NPC
            // keeps its defaults.
            de.solvibex.mevo.race.NpcRaceRegistry.pickRandom(new java.util.Random()).ifPresent(npc::setProfile);
            // Copy donor's race if they're online
            net.minecraft.server.level.ServerPlayer _victim =
                level.getServer().getPlayerList().getPlayer(victimUUID);
            // The donor's race replaces the random profile's race only when the donor is online
            // and has a non-empty race ID.
            if (_victim != null) {
                String _raceId = _victim.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRaceId();
                if (!_raceId.isEmpty()) npc.setRaceId(_raceId);
            }
            // The position and the caster's yaw are set before addFreshEntity, so the NPC enters
            // the world already placed.
            npc.moveTo(spawnX, spawnY, spawnZ, caster.getYRot(), 0f);
            if (victimUUID != null) npc.setVictimUUID(victimUUID);
            level.addFreshEntity(npc);
            spawned = npc;
        } else {
            // tryParse returns null for a malformed ID instead of throwing.
            net.minecraft.resources.ResourceLocation loc = net.minecraft.resources.ResourceLocation.tryParse(entityTypeId);
            if (loc == null) {
                caster.sendSystemMessage(net.minecraft.network.chat.Component.literal("[Lifeform] Bad entity ID: " + entityTypeId));
                return;
            }
            net.minecraft.world.entity.EntityType<?> type =
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(loc).orElse(null);
            if (type == null) {
                caster.sendSystemMessage(net.minecraft.network.chat.Component.literal("[Lifeform] Unknown entity type: " + loc));
                return;
            }
            // create may return null, and the instanceof check rejects that case as well.
            net.minecraft.world.entity.Entity entity = type.create(level);
            if (!(entity instanceof net.minecraft.world.entity.LivingEntity le)) {
                caster.sendSystemMessage(net.minecraft.network.chat.Component.literal("[Lifeform] Entity is not LivingEntity: " + loc));
                return;
            }
            le.moveTo(spawnX, spawnY, spawnZ, caster.getYRot(), 0f);
            // For hostile mobs, replace all target goals so they only retaliate when hurt
            if (le instanceof net.minecraft.world.entity.Mob mob) {
                if (mob instanceof net.minecraft.world.entity.monster.Monster
                        && mob instanceof net.minecraft.world.entity.PathfinderMob pfm) {
                    // Pathfinding monsters lose every target goal and keep only HurtByTargetGoal,
                    // so they attack only what hurts them or what aggroLifeforms assigns. Other
                    // mobs keep their own targeting.
                    pfm.targetSelector.removeAllGoals(g -> true);
                    pfm.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(pfm));
                }
            }
            level.addFreshEntity(le);
            spawned = le;
        }

        UUID lifeformId = spawned.getUUID();
        // The lifeform is registered in both maps only after it is in the world, so prune and
        // aggro can resolve it through level.getEntity.
        activeList.add(lifeformId);
        LIFEFORM_TO_CASTER.put(lifeformId, caster.getUUID());

        // Add both caster and lifeform to a shared ally scoreboard team
        addToAllyTeam(caster, spawned, level);

        net.minecraft.world.entity.LivingEntity finalSpawned = spawned;
        // After durationTicks, the lifeform is discarded if it is still alive and is removed from
        // both maps. The list removal does nothing if pruning already dropped the entry.
        ServerScheduler.scheduleDelayed(durationTicks, () -> {
            if (finalSpawned.isAlive()) finalSpawned.discard();
            activeList.remove(lifeformId);
            LIFEFORM_TO_CASTER.remove(lifeformId);
        }, level);

        caster.displayClientMessage(Component.literal("Unstable Lifeform constructed!")
                .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE), true);
    }

    // ── Aggro logic ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Client-side events are ignored, since the lifeform lookups need a ServerLevel.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();
        // The source entity is the one credited with the damage, which can differ from the direct
        // hitter, such as a projectile's owner.
        net.minecraft.world.entity.LivingEntity attacker =
                event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity le ? le : null;

        // If a caster was damaged, make all their lifeforms aggro the attacker
        if (victim instanceof ServerPlayer sp && attacker != null) {
            // Both branches can fire for one event. If player A hits player B, B's allies target A
            // and A's allies target B.
            aggroLifeforms(sp.getUUID(), attacker, level);
        }
        // If a caster deals damage, also make their lifeforms target the victim
        if (attacker instanceof ServerPlayer sp) {
            aggroLifeforms(sp.getUUID(), victim, level);
        }
    }

    private static void aggroLifeforms(UUID casterId, net.minecraft.world.entity.LivingEntity target, ServerLevel level) {
        List<UUID> ids = ACTIVE.get(casterId);
        // Any player with no tracked lifeforms exits here, so ordinary combat costs only one map
        // lookup.
        if (ids == null || ids.isEmpty()) return;
        // Don't aggro against party members of the caster
        if (target instanceof ServerPlayer tp && PartyManager.arePartyMembers(casterId, tp.getUUID())) return;

        // Entities missing from this level, and non-mob lifeforms, are skipped. Every other living
        // mob ally gets the new target, overriding any earlier one.
        for (UUID id : ids) {
            net.minecraft.world.entity.Entity e = level.getEntity(id);
            if (e instanceof net.minecraft.world.entity.Mob mob && mob.isAlive()) {
                mob.setTarget(target);
            }
        }
    }

    // ── Scoreboard team management ────────────────────────────────────────────

    private static void addToAllyTeam(ServerPlayer caster, net.minecraft.world.entity.LivingEntity lifeform, ServerLevel level) {
        // The name uses the first 8 hex characters of the dash-free UUID. For example,
        // 123e4567-e89b-... becomes mevo_lifeform_123e4567.
        String teamName = TEAM_PREFIX + caster.getUUID().toString().replace("-", "").substring(0, 8);
        net.minecraft.server.ServerScoreboard scoreboard = level.getScoreboard();
        net.minecraft.world.scores.PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        // The team is created once per name with friendly fire off and collisions disabled. Later
        // spawns reuse it without changing those settings.
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamName);
            team.setAllowFriendlyFire(false);
            team.setCollisionRule(net.minecraft.world.scores.Team.CollisionRule.NEVER);
        }
        // The caster is added again on every spawn. A non-player lifeform joins under its own
        // scoreboard name, so the team's friendly-fire rule covers it.
        scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(lifeform.getScoreboardName(), team);
        // Also add all online party members to this team
        for (net.minecraft.server.level.ServerPlayer member : caster.getServer().getPlayerList().getPlayers()) {
            // Only party members online at spawn time are added, so members who log in later are
            // not on the team until the next spawn.
            if (PartyManager.arePartyMembers(caster.getUUID(), member.getUUID())) {
                scoreboard.addPlayerToTeam(member.getScoreboardName(), team);
            }
        }
    }

    /**
     * Removes each ID whose entity this level cannot find or that is dead, and clears its reverse
     * mapping in the same pass.
     */
    private static void pruneDeadLifeforms(UUID casterId, ServerLevel level) {
        List<UUID> ids = ACTIVE.get(casterId);
        if (ids == null) return;
        ids.removeIf(id -> {
            net.minecraft.world.entity.Entity e = level.getEntity(id);
            if (e == null || !e.isAlive()) {
                LIFEFORM_TO_CASTER.remove(id);
                return true;
            }
            return false;
        });
    }

    /**
     * The body is empty because canBeUsedByNPC is set to false in the constructor.
     */
    @Override
    protected void executeAsNPC(net.minecraft.world.entity.LivingEntity npc, ServerLevel level) {
        // Not usable by NPCs.
    }
}
