package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.AbilityTagHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.FalseFogEntity;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;
import de.solvibex.mevo.network.packets.toClient.SyncSanityPacket;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.race.NpcRaceProfile;
import de.solvibex.mevo.race.NpcRaceRegistry;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Grey Domain — The False Fog.
 *
 * <p>Casts a 12-block {@link AbilityTag#DOMAIN} field centered on the caster. Inside:
 * <ul>
 *   <li>Fire is cleared from fog mobs standing inside the fog</li>
 *   <li>Each mob has a race point 3 lower than the caster (min 1)</li>
 *   <li>Spawned mobs target players outside the caster's party on sight</li>
 *   <li>Mobs drop their target when it is the caster or a party member</li>
 *   <li>Fog mob visibility is toggled depending on whether players are inside the fog</li>
 *   <li>Any hit from a fog mob deals <em>sanity damage</em> instead of health damage</li>
 * </ul>
 *
 * <p>Cast again or run out of mana to end it.
 */
@EventBusSubscriber(modid = "mevo")
public class DomainFalseFogAbility extends Ability {

    /**
     * The fog is a sphere of this radius around the fixed cast position, so height counts toward
     * distance as well.
     */
    public static final String ABILITY_ID = "domain_false_fog";
    public static final float FOG_RADIUS = 12f;
    private static final int MAX_MOBS = 5;
    /**
     * Spawns are keyed to game time, not to the cast, so the first spawn comes 0 to 39 ticks after
     * casting.
     */
    private static final int SPAWN_INTERVAL = 40; // 2 seconds
    private static final float MANA_PER_SECOND = 5f;

    /** Active fogs keyed by caster UUID — stores the fog center. */
    private static final Map<UUID, Vec3> FOG_CENTERS = new HashMap<>();

    /** Tracks FalseFogEntity UUIDs belonging to each domain. */
    private static final Map<UUID, List<UUID>> FOG_CLOUDS = new HashMap<>();

    /** Spawned fog mobs per caster. */
    private static final Map<UUID, List<UUID>> FOG_MOBS = new HashMap<>();

    /** All fog mob UUIDs across all domains for fast lookup. */
    private static final Set<UUID> FOG_MOB_SET = new HashSet<>();

    public DomainFalseFogAbility() {
        super(ABILITY_ID, 1f, 25, Set.of());
        this.canBeUsedByNPC = true;
        this.abilityTags = Set.of(AbilityTag.DOMAIN);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = sp.getUUID();

        // Casting again while a fog is active ends it, so the same ability both opens and closes
        // the domain.
        if (FOG_CENTERS.containsKey(id)) {
            desummon(id, level);
            sp.displayClientMessage(Component.literal("The False Fog dissipates.").withColor(0xFFAAAAAA), true);
            return;
        }

        // The center is fixed where the caster stood. The fog does not follow the caster
        // afterwards.
        Vec3 center = sp.position();
        FOG_CENTERS.put(id, center);
        AbilityTagHandler.registerDomain(id, ABILITY_ID);

        // Spawn initial 5 FalseFogEntity clouds around the center
        List<UUID> clouds = new ArrayList<>();
        // Offsets are relative to the center. The farthest cloud sits about 5.8 blocks out
        // horizontally, well inside the 12-block radius.
        double[][] offsets = {{0,0,0},{5,0.5,3},{-4,0,5},{3,1,-4},{-5,0.5,-2}};
        for (double[] off : offsets) {
            FalseFogEntity fog = new FalseFogEntity(level, id);
            fog.setPos(center.x + off[0], center.y + off[1], center.z + off[2]);
            level.addFreshEntity(fog);
            clouds.add(fog.getUUID());
        }
        FOG_CLOUDS.put(id, clouds);
        FOG_MOBS.put(id, new ArrayList<>());

        sp.displayClientMessage(Component.literal("The False Fog spreads.").withColor(0xFFCCCCCC), true);

        // This is a one-element array so the lambda can change the flag; a plain local would have
        // to be effectively final.
        boolean[] active = {true};

        // Runs every tick. The task stops acting as soon as the flag is cleared or the fog center
        // is gone, for example after desummon from logout or death.
        ServerScheduler.scheduleRepeating(1, 1, Integer.MAX_VALUE, () -> {
            if (!active[0] || !FOG_CENTERS.containsKey(id)) {
                active[0] = false;
                return;
            }

            long now = level.getGameTime();

            // Drain mana every 4 ticks
            if (now % 4 == 0) {
                PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
                if (!data.consumeMana(1)) {
                    desummon(id, level);
                    sp.displayClientMessage(Component.literal("The False Fog fades due to mana.").withColor(0xFFAAAAAA), true);
                    active[0] = false;
                    return;
                }
            }

            // Spawn new fog mob periodically (cap at MAX_MOBS)
            if (now % SPAWN_INTERVAL == 0) {
                spawnFogMob(sp, level, center, id);
            }

            // Process existing fog mobs
            List<UUID> mobIds = FOG_MOBS.get(id);
            // Spawning has already run above, so an empty list only skips per-mob upkeep.
            if (mobIds == null || mobIds.isEmpty()) return;

            // Clean up dead mobs
            mobIds.removeIf(mid -> {
                Entity e = level.getEntity(mid);
                if (e == null || !e.isAlive()) {
                    FOG_MOB_SET.remove(mid);
                    return true;
                }
                return false;
            });

            for (UUID mid : mobIds) {
                Entity ent = level.getEntity(mid);
                if (!(ent instanceof LivingEntity mob)) continue;

                // Keep the mob visible while any online player may see it
                boolean anyViewer = false;
                // setInvisible is not per viewer. One qualifying player makes the mob visible to
                // everyone. While the caster is on the player list, anyViewer is always true.
                for (ServerPlayer viewer : level.getServer().getPlayerList().getPlayers()) {
                    boolean insideFog = viewer.position().distanceTo(center) <= FOG_RADIUS;
                    boolean isOwner = viewer.getUUID().equals(id);
                    // Visible when the viewer is the caster or stands inside the fog
                    if (insideFog || isOwner) {
                        anyViewer = true;
                    }
                }
                mob.setInvisible(!anyViewer);

                // Clear fire while inside fog
                if (mob.position().distanceTo(center) <= FOG_RADIUS) {
                    mob.clearFire();
                }

                // Redirect mobs away from the caster and party members
                if (mob instanceof Mob hostile) {
                    LivingEntity currentTarget = hostile.getTarget();
                    if (currentTarget instanceof ServerPlayer tp) {
                        boolean isOwner = tp.getUUID().equals(id);
                        boolean isAlly  = PartyManager.arePartyMembers(id, tp.getUUID());
                        if (isOwner || isAlly) {
                            hostile.setTarget(null);
                        }
                    }
                }

                // If mob drifts outside fog, redirect it back toward center
                if (mob instanceof PathfinderMob pfm) {
                    double dist = mob.position().distanceTo(center);
                    if (dist > FOG_RADIUS) {
                        // This is a horizontal pull of 0.3 blocks per tick toward the center.
                        // Vertical velocity is kept so gravity and jumping still work.
                        Vec3 pull = center.subtract(mob.position()).normalize().scale(0.3);
                        mob.setDeltaMovement(pull.x, mob.getDeltaMovement().y, pull.z);
                    }
                }
            }

        }, level, () -> active[0] && FOG_CENTERS.containsKey(id));
    }

    /**
     * Spawns one mob inside the fog with race point = casterRp - 3 (min 1).
     * Registers targeting goals to chase non-party players.
     */
    private static void spawnFogMob(ServerPlayer sp, ServerLevel level, Vec3 center, UUID ownerId) {
        // A fresh list is used if none exists and is stored at the end, so a missing entry is
        // tolerated.
        List<UUID> mobIds = FOG_MOBS.getOrDefault(ownerId, new ArrayList<>());
        // Prune dead entries before cap check
        mobIds.removeIf(mid -> {
            Entity e = level.getEntity(mid);
            if (e == null || !e.isAlive()) { FOG_MOB_SET.remove(mid); return true; }
            return false;
        });
        // At most 5 living mobs per caster. Further spawn attempts are skipped until one dies or
        // unloads.
        if (mobIds.size() >= MAX_MOBS) return;

        int casterTier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Example: race point 5 gives tier 2, while race points 1 to 4 all give tier 1.
        int mobTier    = Math.max(1, casterTier - 3);

        Random rng = new Random();
        // Scatter spawn position within FOG_RADIUS
        double angle  = rng.nextDouble() * 2 * Math.PI;
        // The spawn ring runs from 3 to 11 blocks (3 + [0, 8)), which keeps mobs off the caster
        // and inside the 12-block radius.
        double radius = 3 + rng.nextDouble() * (FOG_RADIUS - 4);
        double sx = center.x + Math.cos(angle) * radius;
        double sz = center.z + Math.sin(angle) * radius;
        // The height is the cast height, not adjusted to the ground at the scattered point.
        double sy = center.y;

        Mob mob = pickRandomFogMob(level, sp, mobTier, sx, sy, sz, rng);
        if (mob == null) return;

        // Give it a target goal
        if (mob instanceof PathfinderMob pfm) {
            // Lower priority numbers run first, so retaliation takes precedence over seeking
            // players.
            pfm.targetSelector.addGoal(1, new HurtByTargetGoal(pfm));
            // true means the target must be in line of sight. Only server players outside the
            // caster and the caster's party qualify.
            pfm.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(pfm, Player.class, true, target -> {
                if (target instanceof ServerPlayer tp) {
                    if (tp.getUUID().equals(ownerId)) return false;
                    return !PartyManager.arePartyMembers(ownerId, tp.getUUID());
                }
                return false;
            }));
            // Mobs also attack other non-player entities that are not fog mobs
            pfm.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(pfm, LivingEntity.class, true,
                    target -> !(target instanceof Player) && !FOG_MOB_SET.contains(target.getUUID())));

            // Wander goal
            pfm.goalSelector.addGoal(5, new RandomStrollGoal(pfm, 0.6));
        }

        // Position is set here for every type. For the NPC, rotation comes from the earlier
        // moveTo.
        mob.setPos(sx, sy, sz);
        level.addFreshEntity(mob);
        mobIds.add(mob.getUUID());
        FOG_MOB_SET.add(mob.getUUID());
        FOG_MOBS.put(ownerId, mobIds);
    }

    /**
     * Picks a random fog mob: zombie, skeleton or wither skeleton, plus a
     * human NPC with a fitting race profile from tier 2 upward.
     */
    private static Mob pickRandomFogMob(ServerLevel level, ServerPlayer sp,
                                         int mobTier, double x, double y, double z, Random rng) {
        // The NPC case (roll 3, default branch) is only reachable from tier 2, where the bound
        // becomes 4.
        int roll = rng.nextInt(mobTier >= 2 ? 4 : 3);
        return switch (roll) {
            case 0 -> new Zombie(EntityType.ZOMBIE, level);
            case 1 -> new Skeleton(EntityType.SKELETON, level);
            case 2 -> new WitherSkeleton(EntityType.WITHER_SKELETON, level);
            default -> {
                HumanNPCEntity npc = new HumanNPCEntity(ModEntities.HUMAN_NPC.get(), level);
                Optional<NpcRaceProfile> profile = pickProfileForTier(mobTier, rng);
                // If no profile fits, the NPC spawns with whatever profile it has by default.
                profile.ifPresent(npc::setProfile);
                npc.moveTo(x, y, z, sp.getYRot(), 0);
                yield npc;
            }
        };
    }

    /**
     * Tries up to 10 random profiles whose race point is at or below maxTier, then falls back to
     * the first match in registry order. Returns empty if none match.
     */
    private static Optional<NpcRaceProfile>
    pickProfileForTier(int maxTier, Random rng) {
        // Try a few random picks and filter by race point
        for (int i = 0; i < 10; i++) {
            Optional<NpcRaceProfile> opt =
                    NpcRaceRegistry.pickRandom(rng);
            // An empty pick means the registry has nothing to offer, so retrying is pointless.
            if (opt.isEmpty()) break;
            NpcRaceProfile profile = opt.get();
            Race race = RaceRegistry
                    .getRace(profile.getRaceId()).orElse(null);
            // Profiles whose race id is not registered are rejected, both here and in the
            // fallback.
            if (race != null && race.getPoint() <= maxTier) return opt;
        }
        return NpcRaceRegistry.getAllProfiles().stream()
                .filter(p -> {
                    Race r = RaceRegistry
                            .getRace(p.getRaceId()).orElse(null);
                    return r != null && r.getPoint() <= maxTier;
                }).findFirst();
    }

    /**
     * Intercepts damage from fog mobs and converts it to sanity damage on hit.
     * Does not apply physical health damage.
     */
    @SubscribeEvent
    public static void onFogMobHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel)) return;
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();
        if (!(attacker instanceof LivingEntity atkLiving)) return;
        // source.getEntity() is the shooter for projectiles, so skeleton arrows are converted too.
        if (!FOG_MOB_SET.contains(atkLiving.getUUID())) return;

        LivingEntity victim = event.getEntity();
        // The whole hit is replaced. Sanity damage uses the attacker's attack-damage attribute,
        // not the event amount.
        event.setCanceled(true); // no physical damage

        float atkDmg    = (float) atkLiving.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Max sanity is three times max health, for example 20 HP gives 60 sanity.
        float maxSanity = victim.getMaxHealth() * 3f;
        SanityComponent sanity = victim.getData(AttachmentRegistry.SANITY.get());
        float armor = (float) victim.getAttributeValue(Attributes.ARMOR);
        sanity.damage(atkDmg, armor, maxSanity);

        // Only players receive the sync packet; other victims just have their attachment updated.
        if (victim instanceof ServerPlayer vp) {
            PacketDistributor.sendToPlayer(vp,
                    new SyncSanityPacket(sanity.getCurrent(maxSanity), maxSanity), new CustomPacketPayload[0]);
        }
    }

    /** Removes the fog, all clouds, and all spawned mobs. */
    public static void desummon(UUID id, ServerLevel level) {
        // The center is removed first so the repeating task sees the fog as gone and stops on its
        // next tick.
        FOG_CENTERS.remove(id);
        AbilityTagHandler.clearDomain(id);

        List<UUID> clouds = FOG_CLOUDS.remove(id);
        if (clouds != null) {
            for (UUID cid : clouds) {
                // Only entities found in this level are discarded.
                Entity e = level.getEntity(cid);
                if (e != null) e.discard();
            }
        }

        // Each UUID is also cleared from FOG_MOB_SET so its hits stop being converted.
        List<UUID> mobs = FOG_MOBS.remove(id);
        if (mobs != null) {
            for (UUID mid : mobs) {
                FOG_MOB_SET.remove(mid);
                Entity e = level.getEntity(mid);
                if (e != null) e.discard();
            }
        }
    }

    /** Returns true if {@code pos} is within the fog radius of any active fog. */
    public static boolean isInFog(Vec3 pos) {
        for (Vec3 center : FOG_CENTERS.values()) {
            if (center.distanceTo(pos) <= FOG_RADIUS) return true;
        }
        return false;
    }

    /** Returns the fog owner UUID if {@code pos} is inside any fog, else empty. */
    public static Optional<UUID> getFogOwner(Vec3 pos) {
        // When fogs overlap, the owner returned is whichever entry HashMap iteration reaches
        // first.
        for (Map.Entry<UUID, Vec3> entry : FOG_CENTERS.entrySet()) {
            if (entry.getValue().distanceTo(pos) <= FOG_RADIUS) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.level() instanceof ServerLevel level) desummon(sp.getUUID(), level);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only player deaths end a fog; a dying fog mob is pruned in the tick loop instead.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.level() instanceof ServerLevel level) desummon(sp.getUUID(), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {

    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
