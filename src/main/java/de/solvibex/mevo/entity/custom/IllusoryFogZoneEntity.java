/*
 * Runs an invisible, undamageable zone entity that, on the server, spawns five FalseFogEntity
 * clouds on its first tick and then manages up to five fog mobs while server players are within
 * FOG_RADIUS. Each tick it refreshes the player list, resets or advances ticksSincePlayer, and
 * spawns a mob on game ticks that are multiples of SPAWN_INTERVAL. It then prunes dead or unloaded
 * mob UUIDs and keeps the rest extinguished, aimed only at players and inside the zone. After
 * DESPAWN_DELAY ticks without players, all tracked mobs are discarded. Mob strength follows the
 * highest race point among nearby players, and only cloudsSpawned is saved, so both UUID lists
 * start empty after loading.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Illusorische Nebelzone.
 * Die Zone selbst ist unsichtbar — nur der Wirkungsradius (12 Blöcke) ist mechanisch relevant.
 * Das Nebelbild entsteht durch FalseFogEntity-Wolken, die beim ersten Tick gespawnt werden.
 *
 * - Spawnt Nebel-Mobs alle 2 Sekunden, solange Spieler im Radius sind (max. 5 gleichzeitig)
 * - Verhindert Brennen, Fokus auf Spieler
 * - Entfernt die Nebel-Mobs 2 Sekunden nach dem letzten Spieler im Radius
 */
public class IllusoryFogZoneEntity extends Entity {

    /**
     * Radius in blocks, checked as a 3D distance from the zone position for players, for
     * extinguishing mobs and for pulling them back.
     */
    public static final float FOG_RADIUS = 12f;
    private static final int   MAX_MOBS              = 5;
    private static final int   SPAWN_INTERVAL         = 40; // Ticks = 2 Sekunden
    private static final int   DESPAWN_DELAY           = 40; // Ticks = 2 Sekunden nach letztem Spieler

    /**
     * Stores UUIDs rather than references; each tick resolves them through the level and drops any
     * that no longer resolve to a living entity.
     */
    private final List<UUID> fogMobs = new ArrayList<>();
    private final List<UUID> cloudEntities = new ArrayList<>();
    /**
     * Saved so that a reloaded zone does not spawn a second set of clouds.
     */
    private boolean cloudsSpawned = false;
    /** Hochzählt wenn kein Spieler im Radius ist; wird bei Spieleranwesenheit auf 0 gesetzt. */
    private int ticksSincePlayer = Integer.MAX_VALUE;

    public IllusoryFogZoneEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No physics and no culling, together with invisibility, make the entity a pure marker;
        // shouldRenderAtSqrDistance keeps it from being drawn at all.
        this.noPhysics = true;
        this.noCulling = true;
        this.setInvisible(true);
    }

    /**
     * With the overrides below, the zone cannot be damaged, picked, pushed or ridden.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // All zone logic runs on the server; clients only hold the invisible entity.
        if (level().isClientSide || !(level() instanceof ServerLevel serverLevel)) return;

        Vec3 center = this.position();
        long now = serverLevel.getGameTime();

        // === Wolken beim ersten Tick spawnen ===
        if (!cloudsSpawned) {
            spawnClouds(serverLevel, center);
            cloudsSpawned = true;
        }

        // === Spieler im Radius suchen ===
        List<ServerPlayer> playersInRange = serverLevel.getEntitiesOfClass(
                ServerPlayer.class,
                this.getBoundingBox().inflate(FOG_RADIUS),
                p -> p.position().distanceTo(center) <= FOG_RADIUS
        );
        // The inflated bounding box is a cube query, and the distance filter above trims it to a
        // sphere, so a player in a corner of the box is left out.
        boolean hasPlayers = !playersInRange.isEmpty();

        // === Timer aktualisieren ===
        if (hasPlayers) {
            ticksSincePlayer = 0;

            // Neue Nebel-Mobs spawnen
            if (now % SPAWN_INTERVAL == 0) {
                // Uses world game time, so spawns fall on shared 40-tick boundaries: a player
                // arriving at tick 1001 sees the first attempt at tick 1040.
                spawnFogMob(serverLevel, center, playersInRange);
            }
        } else {
            ticksSincePlayer++;
        }

        // === Nebel-Mobs kontrollieren ===
        fogMobs.removeIf(uuid -> {
            // A mob that died, was discarded or is in an unloaded chunk no longer counts toward
            // MAX_MOBS.
            Entity e = serverLevel.getEntity(uuid);
            return e == null || !e.isAlive();
        });
        for (UUID mid : fogMobs) {
            Entity ent = serverLevel.getEntity(mid);
            if (ent instanceof LivingEntity mob) {
                // Brände verhindern
                if (mob.position().distanceTo(center) <= FOG_RADIUS) mob.clearFire();

                // Ziel auf Spieler fokussieren (Nicht-Spieler-Ziele löschen)
                if (mob instanceof Mob hostile) {
                    LivingEntity target = hostile.getTarget();
                    // Clearing non-player targets on every tick stops fog mobs from staying locked
                    // on other creatures.
                    if (target != null && !(target instanceof Player)) {
                        hostile.setTarget(null);
                    }
                }

                // Nicht über Zonengrenze hinauslaufen lassen
                if (mob instanceof PathfinderMob pfm
                        && mob.position().distanceTo(center) > FOG_RADIUS) {
                    // Replaces horizontal motion with a 0.3 push toward the center and keeps
                    // vertical motion; a mob 13 blocks due east gets x motion -0.3 and z motion 0.
                    Vec3 back = center.subtract(mob.position()).normalize().scale(0.3);
                    mob.setDeltaMovement(back.x, mob.getDeltaMovement().y, back.z);
                }
            }
        }

        // === Despawn wenn 2s keine Spieler mehr in Zone ===
        if (!hasPlayers && ticksSincePlayer >= DESPAWN_DELAY && !fogMobs.isEmpty()) {
            // Loaded mobs are discarded, not killed, and the list is cleared in either case.
            for (UUID mid : new ArrayList<>(fogMobs)) {
                Entity e = serverLevel.getEntity(mid);
                if (e != null) e.discard();
            }
            fogMobs.clear();
        }
    }

    private void spawnFogMob(ServerLevel level, Vec3 center, List<ServerPlayer> nearPlayers) {
        if (fogMobs.size() >= MAX_MOBS) return;

        // Takes the highest race point among players in range; points 2 and 5 give 5, so mobTier
        // is 3.
        int highestTier = nearPlayers.stream()
                .mapToInt(p -> p.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint())
                .max().orElse(1);
        // Stays two tiers below the strongest player and never drops below 1; a point-3 player
        // gives tier 1.
        int mobTier = Math.max(1, highestTier - 2);

        Random rng = new Random();
        double angle  = rng.nextDouble() * 2 * Math.PI;
        // Spawn point lies on a ring 3 to 11 blocks out at the zone's height, inside FOG_RADIUS
        // horizontally.
        double radius = 3.0 + rng.nextDouble() * 8.0;
        double sx = center.x + Math.cos(angle) * radius;
        double sz = center.z + Math.sin(angle) * radius;

        Mob mob = pickFogMob(level, mobTier, sx, center.y, sz, rng);
        if (mob == null) return;

        setupMobAI(mob);
        mob.setPos(sx, center.y, sz);
        level.addFreshEntity(mob);
        fogMobs.add(mob.getUUID());
    }

    private net.minecraft.world.entity.Mob pickFogMob(
            ServerLevel level, int mobTier, double x, double y, double z, Random rng) {
        // Stufe 1: nur Standard-Mobs
        // Ab Stufe 2: zusätzlich NPCs im Pool
        int poolSize = mobTier >= 2 ? 4 : 3;
        // Tier 1 rolls only zombie, skeleton or wither skeleton; tier 2 and up add the human NPC
        // as a fourth case, giving each a 1-in-4 chance.
        return switch (rng.nextInt(poolSize)) {
            case 0  -> new net.minecraft.world.entity.monster.Zombie(
                    net.minecraft.world.entity.EntityType.ZOMBIE, level);
            case 1  -> new net.minecraft.world.entity.monster.Skeleton(
                    net.minecraft.world.entity.EntityType.SKELETON, level);
            case 2  -> new net.minecraft.world.entity.monster.WitherSkeleton(
                    net.minecraft.world.entity.EntityType.WITHER_SKELETON, level);
            default -> {
                var npc = new HumanNPCEntity(
                        de.solvibex.mevo.entity.ModEntities.HUMAN_NPC.get(), level);
                // The NPC constructor has already applied a random profile; this replaces it only
                // when a profile at or below the tier is found.
                pickProfileForTier(mobTier, rng).ifPresent(npc::setProfile);
                npc.moveTo(x, y, z, 0f, 0f);
                yield npc;
            }
        };
    }

    private static void setupMobAI(net.minecraft.world.entity.Mob mob) {
        if (mob instanceof net.minecraft.world.entity.PathfinderMob pfm) {
            // These goals are added next to the mob's own goals, and the always-true predicate
            // lets any player be chosen.
            pfm.targetSelector.addGoal(1,
                    new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(pfm));
            pfm.targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target
                    .NearestAttackableTargetGoal<>(pfm,
                    net.minecraft.world.entity.player.Player.class,
                    true, e -> true));
            // Langsames Umherstreifen
            pfm.goalSelector.addGoal(5,
                    new net.minecraft.world.entity.ai.goal.RandomStrollGoal(pfm, 0.6));
        }
    }

    private static java.util.Optional<de.solvibex.mevo.race.NpcRaceProfile> pickProfileForTier(
            int maxTier, Random rng) {
        // Makes up to 10 random draws for a race point at or below maxTier, stopping early on an
        // empty registry; the fallback is the first qualifying profile in getAllProfiles order, or
        // empty.
        for (int i = 0; i < 10; i++) {
            var opt = de.solvibex.mevo.race.NpcRaceRegistry.pickRandom(rng);
            if (opt.isEmpty()) break;
            var race = de.solvibex.mevo.race.RaceRegistry
                    .getRace(opt.get().getRaceId()).orElse(null);
            if (race != null && race.getPoint() <= maxTier) return opt;
        }
        return de.solvibex.mevo.race.NpcRaceRegistry.getAllProfiles().stream()
                .filter(p -> de.solvibex.mevo.race.RaceRegistry.getRace(p.getRaceId())
                        .map(r -> r.getPoint() <= maxTier).orElse(false))
                .findFirst();
    }

    private void spawnClouds(ServerLevel level, Vec3 center) {
        // 1 mittig, 4 versetzt innerhalb des 12-Block-Radius
        double[][] offsets = {
                { 0.0,  0.0,  0.0},   // Mitte
                { 5.0,  0.5,  3.0},
                {-4.0,  0.0,  5.0},
                { 3.0,  1.0, -4.0},
                {-5.0,  0.5, -2.0},
        };
        // One cloud sits at the center and four are offset up to about 6 blocks horizontally;
        // offset (5, 3) lies about 5.8 blocks out.
        for (double[] off : offsets) {
            FalseFogEntity cloud = new FalseFogEntity(level, null);
            cloud.setPos(center.x + off[0], center.y + off[1], center.z + off[2]);
            level.addFreshEntity(cloud);
            cloudEntities.add(cloud.getUUID());
        }
    }

    /** Prüft ob ein Mob zu dieser Nebelzone gehört. */
    public static boolean isFogMob(UUID uuid, IllusoryFogZoneEntity zone) {
        // Checks only this zone's list, so callers must pass the zone that spawned the mob.
        return zone.fogMobs.contains(uuid);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.cloudsSpawned = tag.getBoolean("cloudsSpawned");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("cloudsSpawned", this.cloudsSpawned);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        // Sends the standard spawn packet so clients create the entity even though it never
        // renders.
        return new ClientboundAddEntityPacket(this, entity);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return false;
    }
}
