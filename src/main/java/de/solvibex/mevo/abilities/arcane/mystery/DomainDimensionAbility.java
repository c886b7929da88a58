package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.AbilityTagHandler;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.util.scheduling.ServerScheduler;
import de.solvibex.mevo.world.RegionSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Domain Dimension — creates a 30×30 dimension domain "in the style of" a real
 * Minecraft dimension. The mode is chosen via {@link DimensionModeAbility}.
 *
 * <p>Floor spreads out from the cast block over 3 seconds (60 ticks) with a
 * taper: the centre is 5 blocks deep and the edges taper to 1.
 *
 * <p>Effects while inside the radius:
 * <ul>
 *   <li><b>Overworld</b> — players and party members gain Regeneration II;
 *       Iron Golems spawn inside.</li>
 *   <li><b>Nether</b> — enemies are set on fire; Blazes spawn.</li>
 *   <li><b>End</b> — enemies randomly teleport to the domain floor; Endermen
 *       spawn and are suppressed from targeting allies.</li>
 * </ul>
 *
 * <p>Mana is drained each second to keep the domain alive.
 * Placed blocks are tracked and restored when the domain is dismissed.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DomainDimensionAbility extends SelectableAbility {

    // ── Constants ──────────────────────────────────────────────────────────

    /** Half-side of the 30×30 domain square (blocks from centre). */
    private static final int    DOMAIN_HALF         = 15;

    /** Mana consumed when the domain is cast. */
    private static final int    MANA_ON_CAST        = 50;

    /** Mana drained from the caster per second while the domain is active. */
    private static final int    MANA_PER_SECOND     = 30;

    /** Auto-dismiss when the caster moves this many blocks away. */
    private static final double DISMISS_RADIUS      = 35.0;

    /** Maximum number of mobs this domain may have alive at once. */
    private static final int    MAX_MOBS            = 5;

    /** Tick interval between mob-spawn attempts (20 = 1 s). */
    private static final int    MOB_SPAWN_INTERVAL  = 60;

    /** Tick interval between End random-teleport passes (20 = 1 s). */
    private static final int    END_TELEPORT_INTERVAL = 60;

    /** Damage dealt to an enemy teleported in End mode. */
    private static final float  END_TELEPORT_DAMAGE = 2.5f;

    /** Chance for each enemy to be teleported per End pass (0.0–1.0). */
    private static final float  END_TELEPORT_CHANCE = 0.2f;

    /** Number of oak trees to spawn per domain on Overworld mode. */
    private static final int    TREE_COUNT          = 5;

    /**
     * Depth in blocks (excluding surface) at the domain centre.
     * The floor tapers to 1 block deep at the edges.
     */
    private static final int    CONE_DEPTH          = 5;

    /** Ability ID, also used when registering the domain. */
    public  static final String ABILITY_ID          = "domain_dimension";

    // ── Active domains ─────────────────────────────────────────────────────

    private static final Map<UUID, DimensionDomain> ACTIVE = new HashMap<>();
    /**
     * One generator is shared by every domain for floor materials, tree and pillar placement, mob
     * spawns and End teleports.
     */
    private static final Random RNG = new Random();

    // ── Variant-specific mutable state ────────────────────────────────────

    private static class DimensionDomain {
        /**
         * Fields are final, so a mode change builds a new record instead of editing this one.
         */
        final Vec3              center;
        final ServerLevel       level;
        final DimensionModeAbility.Mode mode;
        final RegionSnapshot    snapshot       = new RegionSnapshot();
        /** Blocks placed by this domain — used for drop and break suppression. */
        final Set<BlockPos>     placedBlocks   = new HashSet<>();
        final List<UUID>        spawnedMobs    = new ArrayList<>();
        /**
         * Used as the stop condition for both the floor animation and the tick loop; nothing on
         * this record clears it once set.
         */
        final AtomicBoolean     stopped        = new AtomicBoolean(false);
        int mobSpawnTimer    = 0;
        int endTeleportTimer = 0;

        DimensionDomain(Vec3 center, ServerLevel level, DimensionModeAbility.Mode mode) {
            this.center = center;
            this.level  = level;
            this.mode   = mode;
        }
    }

    // ── Constructor ────────────────────────────────────────────────────────

    public DomainDimensionAbility() {
        // 3 second projection
        super(ABILITY_ID, 3.0f, MANA_ON_CAST, Set.of());
        this.abilityTags    = Set.of(AbilityTag.DOMAIN);
        this.canBeUsedByNPC = false;
    }

    // ── Execute ────────────────────────────────────────────────────────────

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = sp.getUUID();

        // Casting again while a domain is active works as a toggle and closes it instead of
        // opening a second one.
        if (ACTIVE.containsKey(id)) {
            dismiss(id, "Domain dismissed.");
            return;
        }

        // The mode is read once at cast; later changes go through rewriteDomain.
        DimensionModeAbility.Mode mode = DimensionModeAbility.getMode(id);
        DimensionDomain domain = new DimensionDomain(sp.position(), level, mode);
        // Registered before the floor starts, so hasDomain and a repeat cast see it during the
        // animation.
        ACTIVE.put(id, domain);
        AbilityTagHandler.registerDomain(id, ABILITY_ID);

        // Start floor spreading animation; tick loop kicks in afterwards
        expandFloor(domain, sp.blockPosition(), level,
            () -> ServerScheduler.scheduleUntil(level,
                () -> tick(sp, domain, level), 1, null, domain.stopped));

        sp.displayClientMessage(Component.literal("Domain: " + modeName(mode) + " — opened.")
            .withStyle(modeColor(mode)), true);
    }

    // ── Domain tick ────────────────────────────────────────────────────────

    private static void tick(ServerPlayer caster, DimensionDomain domain, ServerLevel level) {
        UUID id = caster.getUUID();

        // Mana drain (every second)
        if (caster.tickCount % 20 == 0) {
            // Mana is checked before it is consumed, so a caster holding 29 mana loses the domain
            // without being drained.
            PlayerMevoData data = caster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            if (data.getCurrentMana() < MANA_PER_SECOND) {
                // dismiss removes the domain and restores terrain; returning keeps the rest of
                // this tick off the removed record.
                dismiss(id, "Domain collapsed — mana exhausted.");
                return;
            }
            data.consumeMana(MANA_PER_SECOND);
            PacketHandler.syncPlayerData(caster);
        }

        // Auto-dismiss if caster moved too far
        if (caster.position().distanceTo(domain.center) > DISMISS_RADIUS) {
            // distanceTo is three-dimensional, so climbing or falling more than 35 blocks from the
            // centre also collapses the domain.
            dismiss(id, "You strayed too far — domain collapsed.");
            return;
        }

        // Rebuilt each tick from the fixed centre: 30×30 horizontally, from 2 below to 20 above
        // the cast height.
        AABB area = domainAABB(domain.center);

        // Prune dead mobs from tracked list
        pruneDeadMobs(domain, level);

        // Suppress enemies targeting allies
        suppressMobTargets(caster, domain, level, area);

        // Mode-specific per-tick effects
        switch (domain.mode) {
            case OVERWORLD -> tickOverworld(caster, domain, level, area);
            case NETHER    -> tickNether(caster, domain, level, area);
            case END       -> tickEnd(caster, domain, level, area);
        }

        // Mob spawning (every MOB_SPAWN_INTERVAL ticks)
        domain.mobSpawnTimer++;
        // This counts runs of this loop, not caster.tickCount, so the first spawn comes 60 ticks
        // after the floor finishes.
        if (domain.mobSpawnTimer >= MOB_SPAWN_INTERVAL) {
            domain.mobSpawnTimer = 0;
            trySpawnMob(caster, domain, level);
        }
    }

    // ── Overworld ─────────────────────────────────────────────────────────

    /** Overworld: grant Regen II to caster and party every second. */
    private static void tickOverworld(ServerPlayer caster, DimensionDomain domain,
                                      ServerLevel level, AABB area) {
        // Buff refresh — only every second
        if (caster.tickCount % 20 != 0) return;
        // Amplifier 1 is Regeneration II. The 30-tick duration outlasts the 20-tick refresh, so
        // the effect never lapses while inside. The false flags hide the ambient marker, particles
        // and icon.
        caster.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 30, 1, false, false, false));
        for (ServerPlayer member : level.getServer().getPlayerList().getPlayers()) {
            if (member == caster) continue;
            if (!PartyManager.arePartyMembers(caster.getUUID(), member.getUUID())) continue;
            // Party members must stand inside the domain box; the caster is buffed wherever they
            // are.
            if (!area.contains(member.position())) continue;
            member.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 30, 1, false, false, false));
        }
    }

    // ── Nether ────────────────────────────────────────────────────────────

    /** Nether: set enemies inside the domain on fire each second. */
    private static void tickNether(ServerPlayer caster, DimensionDomain domain,
                                   ServerLevel level, AABB area) {
        if (caster.tickCount % 20 != 0) return; // fire applied every second
        // Renewing a 3-second burn every second keeps targets alight while they remain inside.
        level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && !isAlly(caster, e))
            .forEach(e -> e.igniteForSeconds(3));
    }

    // ── End ───────────────────────────────────────────────────────────────

    /** End: periodically teleport random enemies to the domain floor. */
    private static void tickEnd(ServerPlayer caster, DimensionDomain domain,
                                ServerLevel level, AABB area) {
        domain.endTeleportTimer++;
        // The End pass has its own counter and fires every 60 ticks.
        if (domain.endTeleportTimer < END_TELEPORT_INTERVAL) return;
        domain.endTeleportTimer = 0;

        // The domain's own Endermen are excluded, so this pass never moves or hurts them.
        level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && !isAlly(caster, e)
                    && !domain.spawnedMobs.contains(e.getUUID()))
            .forEach(e -> {
                // Each candidate is rolled independently, so about one in five enemies moves per
                // pass.
                if (RNG.nextFloat() > END_TELEPORT_CHANCE) return;
                // Find a random floor position near the domain
                for (int attempt = 0; attempt < 10; attempt++) {
                    // Offsets span ±15 blocks across the full square rather than the circular
                    // floor.
                    double nx = domain.center.x + (RNG.nextDouble() - 0.5) * DOMAIN_HALF * 2;
                    double nz = domain.center.z + (RNG.nextDouble() - 0.5) * DOMAIN_HALF * 2;
                    double ny = domain.center.y;
                    BlockPos bp = BlockPos.containing(nx, ny, nz);
                    // Both the feet and head blocks must be air. After 10 failed tries the entity
                    // stays put and takes no damage.
                    if (level.getBlockState(bp).isAir() && level.getBlockState(bp.above()).isAir()) {
                        e.teleportTo(nx, ny, nz);
                        e.hurt(level.damageSources().magic(), END_TELEPORT_DAMAGE);
                        level.sendParticles(ParticleTypes.PORTAL,
                            e.getX(), e.getY() + 1, e.getZ(),
                            12, 0.3, 0.5, 0.3, 0.05);
                        break;
                    }
                }
            });
    }

    // ── Mob spawning ──────────────────────────────────────────────────────

    /**
     * Spawn one domain-appropriate mob at a random position inside the domain
     * if the per-domain mob cap is not yet reached.
     */
    private static void trySpawnMob(ServerPlayer caster, DimensionDomain domain, ServerLevel level) {
        // Pruning first frees slots held by mobs that have died or unloaded since the last check.
        pruneDeadMobs(domain, level);
        if (domain.spawnedMobs.size() >= MAX_MOBS) return;

        // Random position near the domain centre
        double angle  = RNG.nextDouble() * 2 * Math.PI;
        // The distance falls in [3, 14), keeping spawns at least 3 blocks from the centre and
        // inside the 15-block half-width.
        double dist   = 3 + RNG.nextDouble() * (DOMAIN_HALF - 4);
        double sx     = domain.center.x + Math.cos(angle) * dist;
        double sz     = domain.center.z + Math.sin(angle) * dist;
        double sy     = domain.center.y;

        // This switch is exhaustive over the mode enum. A new mode without a case here, in
        // placeBlock, tick, modeName or modeColor fails to compile.
        Mob mob = switch (domain.mode) {
            case OVERWORLD -> new IronGolem(EntityType.IRON_GOLEM, level);
            case NETHER    -> new Blaze(EntityType.BLAZE, level);
            case END       -> new EnderMan(EntityType.ENDERMAN, level);
        };
        mob.moveTo(sx, sy, sz, RNG.nextFloat() * 360f, 0);
        // Persistence stops natural despawning; removal is left to pruning, rewrite and dismiss.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        // Mobs are tracked by UUID and resolved through the level each time, so an unloaded mob
        // reads as null.
        domain.spawnedMobs.add(mob.getUUID());
    }

    /**
     * Prevent all tracked domain mobs from targeting the caster or party members.
     * Checked every tick so targeting is constantly overridden.
     */
    private static void suppressMobTargets(ServerPlayer caster, DimensionDomain domain,
                                           ServerLevel level, AABB area) {
        for (UUID mobId : domain.spawnedMobs) {
            Entity e = level.getEntity(mobId);
            if (!(e instanceof Mob mob)) continue;
            LivingEntity target = mob.getTarget();
            if (target == null) continue;
            // Only targets that are allies are cleared; a mob chasing an enemy keeps its target.
            if (isAlly(caster, target)) mob.setTarget(null);
        }
    }

    private static void pruneDeadMobs(DimensionDomain domain, ServerLevel level) {
        domain.spawnedMobs.removeIf(id -> {
            Entity e = level.getEntity(id);
            // Null covers both removed mobs and mobs that are not currently loaded; neither counts
            // toward MAX_MOBS.
            return e == null || !e.isAlive();
        });
    }

    // ── Floor spreading ────────────────────────────────────────────────────

    /**
     * Expand the terrain floor from the cell underneath the cast position outward
     * over {@code ANIM_TICKS} ticks (3 s at 20 TPS).
     *
     * <p>The floor uses a conical height distribution: the centre is
     * {@link #CONE_DEPTH} blocks deep, tapering linearly to 1 block at the
     * edges. Oak trees and End pillars are placed once the full area has
     * been filled.
     */
    private static void expandFloor(DimensionDomain domain, BlockPos origin,
                                    ServerLevel level, Runnable onComplete) {
        final int ANIM_TICKS     = DOMAIN_HALF * 4;          // 4 ticks per ring of radius
        // A 15-block radius over 60 ticks gives 0.25 blocks per tick.
        final float radiusPerTick = (float) DOMAIN_HALF / ANIM_TICKS;
        // The floor surface replaces the layer just under the caster's feet. Trees and pillars
        // stand on it at origin Y.
        final int   baseY        = origin.getY() - 1;

        // Place oak trees on random floor positions (Overworld only, spread across full area)
        List<BlockPos> treeBases = new ArrayList<>();
        if (domain.mode == DimensionModeAbility.Mode.OVERWORLD) {
            for (int t = 0; t < TREE_COUNT; t++) {
                // nextInt(28) − 14 gives offsets −14..13, keeping trunks inside the square.
                // Canopies may still reach 2 blocks further.
                int tx = origin.getX() + RNG.nextInt(DOMAIN_HALF * 2 - 2) - (DOMAIN_HALF - 1);
                int tz = origin.getZ() + RNG.nextInt(DOMAIN_HALF * 2 - 2) - (DOMAIN_HALF - 1);
                treeBases.add(new BlockPos(tx, origin.getY(), tz));
            }
        }

        // End mode: random quartz pillars placed on the floor (4-7 pillars)
        List<BlockPos> columnBases   = new ArrayList<>();
        List<Integer>  columnHeights = new ArrayList<>();
        if (domain.mode == DimensionModeAbility.Mode.END) {
            int count = 4 + RNG.nextInt(4); // 4-7 pillars
            for (int c = 0; c < count; c++) {
                // nextInt(26) − 13 gives offsets −13..12 on each axis.
                int cx = origin.getX() + RNG.nextInt(DOMAIN_HALF * 2 - 4) - (DOMAIN_HALF - 2);
                int cz = origin.getZ() + RNG.nextInt(DOMAIN_HALF * 2 - 4) - (DOMAIN_HALF - 2);
                columnBases.add(new BlockPos(cx, origin.getY(), cz));
                columnHeights.add(3 + RNG.nextInt(4)); // 3-6 blocks tall
            }
        }

        // Accumulate already-placed floor positions to avoid double-placing on later ticks
        Set<BlockPos> alreadyPlaced = new HashSet<>();

        // A one-element array lets the lambda advance a counter it cannot reassign.
        final int[] tick = {0};
        ServerScheduler.scheduleRepeating(0, 1, ANIM_TICKS, () -> {
            tick[0]++;
            // Checked on every run, so a rewrite or dismissal mid-animation leaves the remaining
            // rings and the trees unplaced.
            if (domain.stopped.get()) return;

            float prevRadius  = radiusPerTick * (tick[0] - 1);
            float currRadius  = radiusPerTick * tick[0];
            // Squared distances are compared to avoid a square root per cell. A cell at (3, 4)
            // joins when the radius reaches 5, on tick 20.
            float currRadius2 = currRadius * currRadius;

            // Iterate cells within the current radius; cells placed earlier are skipped
            int scan = (int) Math.ceil(currRadius);
            for (int dx = -scan; dx <= scan; dx++) {
                for (int dz = -scan; dz <= scan; dz++) {
                    float dist2 = dx * dx + dz * dz;
                    if (dist2 > currRadius2) continue;               // outside current radius
                    BlockPos top = new BlockPos(origin.getX() + dx, baseY, origin.getZ() + dz);
                    // Each pass rescans the whole disc, so this set is what keeps inner cells from
                    // being rebuilt. It is local to one animation and is not carried into a
                    // rewrite.
                    if (alreadyPlaced.contains(top)) continue;
                    alreadyPlaced.add(top);

                    placeFloorBlock(domain, level, top, baseY);
                }
            }

            // Finalise: place trees and End quartz pillars
            if (tick[0] >= ANIM_TICKS) {
                // Trees and pillars are built only after the last ring, so the floor under them
                // already exists. onComplete starts the tick loop only then, so no mana is drained
                // during the 60-tick animation. treeBases is empty outside Overworld and
                // columnBases outside End.
                for (BlockPos treeBase : treeBases) {
                    placeOakTree(domain, level, treeBase);
                }
                for (int c = 0; c < columnBases.size(); c++) {
                    BlockPos cb = columnBases.get(c);
                    int h = columnHeights.get(c);
                    for (int dy = 0; dy < h; dy++) {
                        BlockPos bp = new BlockPos(cb.getX(), origin.getY() + dy, cb.getZ());
                        domain.snapshot.capture(level, bp);
                        level.setBlock(bp, Blocks.QUARTZ_PILLAR.defaultBlockState(), 3);
                        domain.placedBlocks.add(bp.immutable());
                    }
                }
                onComplete.run();
            }
        }, level, () -> !domain.stopped.get());
    }

    /**
     * Place the surface block for one floor cell and the tapered fill below it,
     * choosing the correct material for the active dimension mode.
     */
    private static void placeFloorBlock(DimensionDomain domain, ServerLevel level,
                                        BlockPos top, int baseY) {
        // Surface block
        placeBlock(domain, level, top, domain.mode, true);

        // Depth tapering: depth = max(1, round(CONE_DEPTH * (1 - dist/HALF)))
        int cx = (int) domain.center.x;
        int cz = (int) domain.center.z;
        // Distance is measured from the stored centre rather than the scan origin, so a rewrite
        // produces the same cone.
        double horizDist = Math.sqrt(
            (double)(top.getX() - cx) * (top.getX() - cx) +
            (double)(top.getZ() - cz) * (top.getZ() - cz));
        // At the centre the depth is 5. At 7.5 blocks, Math.round(2.5) gives 3. At 12 blocks,
        // round(1.0) gives 1. At 14 blocks the value rounds to 0, and the max keeps it at 1.
        int depth = Math.max(1, (int) Math.round(
            CONE_DEPTH * (1.0 - horizDist / DOMAIN_HALF)));
        for (int dy = 1; dy <= depth; dy++) {
            BlockPos below = top.below(dy);
            placeBlock(domain, level, below, domain.mode, false);
        }
    }

    /**
     * Place the appropriate terrain block at {@code pos} for the given mode,
     * recording the previous state in the snapshot.
     *
     * <p>The {@code surface} flag controls whether this position is the top surface
     * (e.g. Grass vs Dirt in Overworld). Underground blocks pass {@code false}.
     */
    private static void placeBlock(DimensionDomain domain, ServerLevel level,
                                   BlockPos pos, DimensionModeAbility.Mode mode,
                                   boolean surface) {
        // Captured before setBlock, so the snapshot holds the state this call replaces.
        domain.snapshot.capture(level, pos);
        BlockState state = switch (mode) {
            case OVERWORLD -> surface ? Blocks.GRASS_BLOCK.defaultBlockState()
                                      : Blocks.DIRT.defaultBlockState();
            // A surface cell has a 12% chance of soul sand; the fill below is always netherrack.
            case NETHER    -> surface
                    ? (RNG.nextFloat() < 0.12f
                        ? Blocks.SOUL_SAND.defaultBlockState()
                        : Blocks.NETHERRACK.defaultBlockState())
                    : Blocks.NETHERRACK.defaultBlockState();
            case END       -> Blocks.END_STONE.defaultBlockState();
        };
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, state, 3);
        // Stored immutable so that positions from later block events compare equal.
        domain.placedBlocks.add(pos.immutable());
    }

    /**
     * Place a simple oak tree at {@code base}.
     * Trunk is 4-5 blocks tall; leaves form a rounded canopy around the top.
     */
    private static void placeOakTree(DimensionDomain domain, ServerLevel level, BlockPos base) {
        int trunkHeight = 4 + RNG.nextInt(2); // 4-5 blocks

        // Trunk
        for (int dy = 0; dy < trunkHeight; dy++) {
            BlockPos bp = base.above(dy);
            domain.snapshot.capture(level, bp);
            level.setBlock(bp, Blocks.OAK_LOG.defaultBlockState(), 3);
            domain.placedBlocks.add(bp.immutable());
        }

        // Canopy: centred at base+trunkHeight, 5×5 per layer, 4 layers tall
        BlockPos top = base.above(trunkHeight);
        for (int lx = -2; lx <= 2; lx++) {
            for (int ly = -1; ly <= 2; ly++) {
                for (int lz = -2; lz <= 2; lz++) {
                    // Round corners — skip blocks more than 3 steps (Manhattan) from the centre
                    if (Math.abs(lx) + Math.abs(ly) + Math.abs(lz) > 3) continue;
                    BlockPos lp = top.offset(lx, ly, lz);
                    // Only air is replaced, so the trunk and existing terrain in the canopy volume
                    // are neither overwritten nor captured.
                    if (level.getBlockState(lp).isAir()) {
                        domain.snapshot.capture(level, lp);
                        // Persistent leaves do not decay when the logs are restored away.
                        level.setBlock(lp, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true), 3);
                        domain.placedBlocks.add(lp.immutable());
                    }
                }
            }
        }
    }

    // ── Domain rewriting (mode switch mid-domain) ──────────────────────────

    /**
     * Switch the active domain mode.
     *
     * <p>The domain centre, snapshot and placed blocks are kept; the floor is
     * spread out again with the new mode's materials and the per-tick logic
     * restarts afterwards. Mobs spawned by the old mode are discarded.
     *
     * @param id      UUID of the caster
     * @param newMode the new dimension mode
     * @param level   ServerLevel (used for reference on subsequent tick calls)
     */
    public static void rewriteDomain(UUID id, DimensionModeAbility.Mode newMode,
                                     ServerLevel level) {
        DimensionDomain domain = ACTIVE.get(id);
        if (domain == null) return;

        // Stop the existing tick loop by marking the old domain stopped
        domain.stopped.set(true);

        // Discard tracked mobs from the old mode (they were mode-specific)
        for (UUID mobId : domain.spawnedMobs) {
            // Discarding removes a mob without a death, so it drops no loot and onMobDeath is not
            // triggered.
            Entity e = domain.level.getEntity(mobId);
            if (e != null) e.discard();
        }
        domain.spawnedMobs.clear();

        // Create a fresh domain record preserving the snapshot and placed blocks
        DimensionDomain newDomain = new DimensionDomain(domain.center, domain.level, newMode);
        // The new record has its own flag, so the old loops stay stopped while the new ones run.
        newDomain.stopped.set(false);
        // Carrying over the old captures lets dismiss restore cells placed under either mode.
        newDomain.snapshot.absorbFrom(domain.snapshot);

        // Copy placed blocks set
        newDomain.placedBlocks.addAll(domain.placedBlocks);

        ACTIVE.put(id, newDomain);

        // The owner is resolved once here. If they are offline, the new floor still spreads but no
        // tick loop starts for it.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(id);
        BlockPos origin = BlockPos.containing(newDomain.center);
        expandFloor(newDomain, origin, level, () -> {
            if (owner != null) {
                ServerScheduler.scheduleUntil(level,
                    () -> tick(owner, newDomain, level), 1, null, newDomain.stopped);
            }
        });

        if (owner != null) {
            owner.displayClientMessage(
                Component.literal("Domain rewriting...")
                    .withStyle(modeColor(newMode)), true);
        }
    }

    // ── Dismiss ────────────────────────────────────────────────────────────

    /**
     * Dismiss the domain: stop ticking, kill tracked mobs, and restore all
     * placed blocks to their original state.
     *
     * @param id      UUID of the caster
     * @param message optional feedback message sent to the player, or null
     */
    public static void dismiss(UUID id, String message) {
        // Removing first makes repeat calls return without effect, for example death followed by
        // logout.
        DimensionDomain domain = ACTIVE.remove(id);
        if (domain == null) return;

        // Setting the flag ends the scheduled tick loop and any floor animation still in progress.
        domain.stopped.set(true);

        // Kill tracked mobs
        for (UUID mobId : domain.spawnedMobs) {
            Entity e = domain.level.getEntity(mobId);
            if (e != null) e.discard();
        }

        // Restore terrain
        domain.snapshot.restore(domain.level);

        // Clear registry tags
        AbilityTagHandler.clearDomain(id);

        // A null message, as passed by the logout and death handlers, skips the player lookup.
        if (message != null) {
            ServerPlayer p = domain.level.getServer().getPlayerList().getPlayer(id);
            if (null != p) {
                p.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.YELLOW), true);
            }
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private static AABB domainAABB(Vec3 center) {
        return new AABB(
            center.x - DOMAIN_HALF, center.y - 2,  center.z - DOMAIN_HALF,
            center.x + DOMAIN_HALF, center.y + 20, center.z + DOMAIN_HALF);
    }

    /** Returns true if {@code entity} should be treated as an ally of {@code caster}. */
    private static boolean isAlly(ServerPlayer caster, LivingEntity entity) {
        // Every non-player entity counts as an enemy, tamed animals included.
        if (entity == caster) return true;
        if (entity instanceof ServerPlayer sp) {
            return PartyManager.arePartyMembers(caster.getUUID(), sp.getUUID());
        }
        return false;
    }

    /** Returns true if the domain for the given UUID is currently active. */
    public static boolean hasDomain(UUID id) {
        return ACTIVE.containsKey(id);
    }

    private static String modeName(DimensionModeAbility.Mode m) {
        return switch (m) {
            case OVERWORLD -> "Overworld";
            case NETHER    -> "Nether";
            case END       -> "End";
        };
    }

    private static ChatFormatting modeColor(DimensionModeAbility.Mode m) {
        return switch (m) {
            case OVERWORLD -> ChatFormatting.GREEN;
            case NETHER    -> ChatFormatting.RED;
            case END       -> ChatFormatting.DARK_PURPLE;
        };
    }

    // ── Event subscribers ──────────────────────────────────────────────────

    /** Clean up domain on player logout or death. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The ServerLevel check limits this handler to the logical server.
        if (event.getEntity() instanceof ServerPlayer sp
                && sp.level() instanceof ServerLevel) {
            dismiss(sp.getUUID(), null);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // dismiss does nothing for players without a domain, so this is harmless on every
            // player death.
            dismiss(sp.getUUID(), null);
        }
    }

    /** Extinguish mobs spawned by any active domain when they die. */
    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        // This shares LivingDeathEvent with onDeath; both handlers run for each death.
        if (!(event.getEntity() instanceof Mob mob)) return;
        UUID mobId = mob.getUUID();
        for (DimensionDomain domain : ACTIVE.values()) {
            if (domain.spawnedMobs.contains(mobId)) {
                event.getEntity().clearFire();
                break;
            }
        }
    }

    /**
     * Cancel block drops for any position inside an active domain that is
     * tracked in {@link DimensionDomain#placedBlocks}.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos().immutable();
        for (DimensionDomain domain : ACTIVE.values()) {
            // The level check keeps equal coordinates in another dimension from matching.
            if (domain.placedBlocks.contains(pos) && domain.level == level) {
                event.getDrops().clear();
                return;
            }
        }
    }

    /** Stop players from breaking domain-placed blocks. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos().immutable();
        for (Map.Entry<UUID, DimensionDomain> entry : ACTIVE.entrySet()) {
            DimensionDomain domain = entry.getValue();
            if (domain.placedBlocks.contains(pos) && domain.level == level) {
                // Cancelling keeps the block in place on the server.
                event.setCanceled(true);
                // Restore the block visually
                level.setBlock(pos, level.getBlockState(pos), 3);
                break;
            }
        }
    }

    /** End: prevent tracked Endermen from going angry at allies. */
    @SubscribeEvent
    public static void onEndermanAnger(EnderManAngerEvent event) {
        if (!(event.getEntity() instanceof EnderMan enderman)) return;
        UUID mobId = enderman.getUUID();
        for (Map.Entry<UUID, DimensionDomain> entry : ACTIVE.entrySet()) {
            DimensionDomain domain = entry.getValue();
            if (!domain.spawnedMobs.contains(mobId)) continue;
            // Look up the domain owner and check whether the angering player is their ally
            ServerPlayer owner = domain.level.getServer().getPlayerList().getPlayer(entry.getKey());
            // If the owner is offline they cannot be resolved, and the anger goes through.
            if (owner != null && isAlly(owner, event.getPlayer())) {
                event.setCanceled(true);
                return;
            }
        }
    }

    // ── NPC stub ───────────────────────────────────────────────────────────

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs do not use this ability
    }
}
