package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;
import de.solvibex.mevo.world.RegionSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Domain: Circus
 *
 * A red and white circus tent materialises over the caster's position:
 * a wool roof sloping down from a central end rod, a ring of wool walls
 * that flare outward below the caster's height, and three doorways cut
 * into the walls. Six stone brick pillars with fire on top stand inside.
 *
 * While active every 2 ticks coloured particle lines run from the roof
 * apex out to the edge, plus a ring connecting them.
 *
 * Every 5 seconds a fire bolt launches from a random pillar tip toward the
 * nearest living entity inside the tent, dealing fixed damage and igniting
 * on contact.
 *
 * While active the caster drains 1 mana every tick. Moving more than
 * DISMISS_RADIUS blocks, running out of mana, logging out, or dying
 * dismisses the tent and restores every block.
 *
 * While active, breaking any tent-placed block (wool, end rod, stone bricks)
 * is cancelled and its drops are removed.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DomainCircusAbility extends SelectableAbility {

    /**
     * The roof ends at a radius of 12.5, and the wall rings run from about 12 blocks out to 15
     * blocks out, depending on height.
     */
    private static final int    TENT_RADIUS    = 12;
    private static final int    PILLAR_RADIUS  = 7;      // inner ring radius for stone pillars
    private static final int    PILLAR_COUNT   = 6;      // number of stone pillars under the dome
    private static final int    TENT_PEAK_HEIGHT = 15;
    private static final int    FLAT_HEIGHT    = 7;   // roof height at the end of the inner slope
    private static final int    EDGE_HEIGHT    = 8;
    private static final int    WALL_HEIGHT    = 8;
    private static final double WALL_FLARE     = 3.0;
    private static final int    MANA_PER_TICK  = 1;
    private static final double DISMISS_RADIUS = 40.0;
    private static final int BOLT_INTERVAL = 100;  // 5 seconds
    private static final double BOLT_SPEED = 0.9;
    private static final float  BOLT_DAMAGE = 6.0F;
    private static final float  BOLT_HIT_RADIUS = 1.0F;
    /**
     * At 0.9 blocks per tick, a bolt can travel at most 90 blocks before its 100 ticks run out.
     */
    private static final int    BOLT_MAX_TICKS = 100;

    // Three seam indices where doorways are cut
    private static final int[] DOORWAY_SEAMS = { 0, 2, 4 };

    /**
     * There is one entry per caster UUID. Having a key here is what marks the tent as up, and it
     * turns the caster's next cast into a dismissal.
     */
    private static final Map<UUID, CircusDomain> ACTIVE = new HashMap<>();

    private static class CircusDomain {
        final Vec3 center;
        final ServerLevel level;
        final RegionSnapshot snapshot = new RegionSnapshot();
        final List<Vec3> pillarTops = new ArrayList<>();
        /**
         * This flag is handed to the scheduler in execute() and set by dismiss(), which ends the
         * per-tick loop.
         */
        final AtomicBoolean stopped = new AtomicBoolean(false);
        // All blocks placed by this dome — used to cancel break/drop events
        final Map<BlockPos, BlockState> placedBlocks = new HashMap<>();
        /**
         * The first bolt comes a full BOLT_INTERVAL after the cast, not right away.
         */
        int boltCooldown = BOLT_INTERVAL;

        CircusDomain(Vec3 center, ServerLevel level) {
            this.center = center;
            this.level = level;
        }

        /**
         * The old state is captured before it is overwritten, so a restore puts back what stood
         * there. The key is stored immutable, so a mutable position passed in by the caller cannot
         * shift the map entry later. Flag 3 updates neighbours and sends the change to clients.
         */
        void place(ServerLevel lvl, BlockPos pos, BlockState state) {
            snapshot.capture(lvl, pos);
            placedBlocks.put(pos.immutable(), state);
            lvl.setBlock(pos, state, 3);
        }
    }

    private static final net.minecraft.core.particles.DustParticleOptions WHITE_LIGHT =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1.0F, 1.0F, 1.0F), 0.6F);
    private static final net.minecraft.core.particles.DustParticleOptions RED_LIGHT =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1.0F, 0.1F, 0.1F), 0.6F);
    private static final net.minecraft.core.particles.DustParticleOptions BOLT_PARTICLE =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1.0F, 0.25F, 0.0F), 1.2F);

    public DomainCircusAbility() {
        super("domain_circus", 3.0F, 40, Set.of());
        this.abilityTags = Set.of(AbilityTag.DOMAIN);
        this.abilityProperties = Set.of(AbilityProperty.FIRE);
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        UUID pid = sp.getUUID();
        // Casting while the tent is up acts as a toggle and takes the tent down.
        if (ACTIVE.containsKey(pid)) {
            dismiss(pid, "Circus dismissed.");
            return;
        }

        // The cast position stays fixed. It is the reference for the dismiss distance and for the
        // lights.
        CircusDomain domain = new CircusDomain(sp.position(), level);
        ACTIVE.put(pid, domain);

        buildTent(domain, sp.blockPosition(), level);

        ServerScheduler.scheduleUntil(level,
                () -> tick(sp, domain, level), 1, null, domain.stopped);

        sp.displayClientMessage(
                Component.literal("The circus has arrived!").withStyle(ChatFormatting.GOLD), true);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    private void tick(ServerPlayer player, CircusDomain domain, ServerLevel level) {
        UUID pid = player.getUUID();

        // Mana is paid first. If it cannot be paid, the tent is dismissed before any other work
        // this tick.
        boolean hasMana = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get())
                .consumeMana(MANA_PER_TICK);
        if (!hasMana) {
            dismiss(pid, "The circus fades — mana exhausted!");
            return;
        }

        // Distance is measured from the cast position, not from the tent edge.
        if (player.position().distanceTo(domain.center) > DISMISS_RADIUS) {
            dismiss(pid, "You stray too far — the circus collapses.");
            return;
        }

        // Coloured lights — throttled to every 2 ticks
        if (level.getGameTime() % 2L == 0L) {
            drawLights(level, domain);
        }

        // Force-refresh pillar fires every 20 ticks
        if (level.getGameTime() % 20L == 0L) {
            for (Vec3 top : domain.pillarTops) {
                // Pillar tops sit at baseY + 3.0, so subtracting 1 lands on the fire block at
                // baseY + 2. Fire is not in placedBlocks, so this loop is the only thing that
                // relights it.
                BlockPos firePos = BlockPos.containing(top.x, top.y - 1.0, top.z);
                if (!level.getBlockState(firePos).is(Blocks.FIRE)) {
                    level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }

        // Re-place any dome block that got broken by something that bypassed our event cancel
        // (e.g. explosions, commands).
        if (level.getGameTime() % 20L == 0L) {
            for (var entry : domain.placedBlocks.entrySet()) {
                var bp = entry.getKey();
                var expected = entry.getValue();
                // Whole-state equality is used, so a changed block property also causes the block
                // to be placed again.
                if (!level.getBlockState(bp).equals(expected)) {
                    level.setBlock(bp, expected, 3);
                }
            }
        }

        // Fire bolt cooldown
        domain.boltCooldown--;
        // The cooldown is reset before firing, so a bolt that finds no target still waits a full
        // interval.
        if (domain.boltCooldown <= 0) {
            domain.boltCooldown = BOLT_INTERVAL;
            fireBolt(player, domain, level);
        }
    }

    private static void dismiss(UUID pid, String message) {
        // The entry is removed first, so a second call for the same player (death, then logout)
        // finds null and does nothing.
        CircusDomain domain = ACTIVE.remove(pid);
        if (domain == null) return;

        domain.stopped.set(true);
        domain.snapshot.restore(domain.level);

        // Logout and death pass null and are dismissed silently. The player is looked up by UUID
        // because the caster may no longer be online.
        if (message != null) {
            ServerPlayer p = domain.level.getServer().getPlayerList().getPlayer(pid);
            if (p != null) {
                p.displayClientMessage(
                        Component.literal(message).withStyle(ChatFormatting.YELLOW), true);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Tent construction
    // -------------------------------------------------------------------------

    private static void buildTent(CircusDomain domain, BlockPos origin, ServerLevel level) {
        int baseY = origin.getY();

        // Roof — one block per column within the tent radius
        for (int dx = -TENT_RADIUS; dx <= TENT_RADIUS; dx++) {
            for (int dz = -TENT_RADIUS; dz <= TENT_RADIUS; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // For example, dx=12, dz=3 gives r≈12.37 and is kept, while dz=4 gives r≈12.65 and
                // is skipped.
                if (r > TENT_RADIUS + 0.5) continue;

                int surfaceY = getRoofY(r, baseY);
                // atan2 yields angles in [-π, π], while wall angles lie in [0, 2π). getPanelColor
                // maps both ranges to the same slices.
                double angle = Math.atan2(dz, dx);
                boolean isRed = getPanelColor(angle);

                BlockPos pos = new BlockPos(
                        origin.getX() + dx, surfaceY, origin.getZ() + dz);
                domain.place(level, pos, isRed
                        ? Blocks.RED_WOOL.defaultBlockState()
                        : Blocks.WHITE_WOOL.defaultBlockState());
            }
        }

        // This sits one block above the roof centre, which getRoofY places at baseY + 15 when r =
        // 0.
        BlockPos peak = new BlockPos(origin.getX(), baseY + TENT_PEAK_HEIGHT + 1, origin.getZ());
        domain.place(level, peak, Blocks.END_ROD.defaultBlockState());

        // Walls
        Set<BlockPos> wallSet = new HashSet<>();
        // This makes 288 samples per ring. A ring of radius 15 is about 94 blocks around, so
        // several samples round to the same block. wallSet makes sure each block is placed and
        // captured only once.
        int wallPoints = PILLAR_COUNT * 48;

        for (int yOff = -EDGE_HEIGHT; yOff < WALL_HEIGHT; yOff++) {
            int y = baseY + yOff;
            // Rows below the base clamp to t = 0, giving a radius of 15. Above the base, yOff=4
            // gives a radius of 12.75 and yOff=7 gives about 12.05.
            double t = Math.max(0.0, Math.min(1.0, (double) yOff / EDGE_HEIGHT));
            double flare = WALL_FLARE * (1.0 - t) * (1.0 - t);
            double r = TENT_RADIUS + flare;

            for (int i = 0; i < wallPoints; i++) {
                double angle = 2.0 * Math.PI * i / wallPoints;
                int wx = origin.getX() + (int) Math.round(Math.cos(angle) * r);
                int wz = origin.getZ() + (int) Math.round(Math.sin(angle) * r);
                boolean isRed = getPanelColor(angle);

                BlockPos wp = new BlockPos(wx, y, wz);
                // Only placed positions go into wallSet. A position skipped for ground or a
                // doorway is tested again by any later sample that rounds to it.
                if (!wallSet.contains(wp)) {
                    int groundHere = findGroundY(level, wx, baseY, wz);
                    // Ground is found per column, scanning down from baseY. On a slope, the part
                    // of the wall below caster height therefore stops at the local surface.
                    if (y < groundHere) continue;

                    // Doorways are cut only at or above the base, in rows 0 to 2.
                    if (yOff < 0 || !isDoorwayCutout(angle, yOff)) {
                        wallSet.add(wp);
                        domain.place(level, wp, isRed
                                ? Blocks.RED_WOOL.defaultBlockState()
                                : Blocks.WHITE_WOOL.defaultBlockState());
                    }
                }
            }
        }

        // Stone pillars with fire on top
        for (int i = 0; i < PILLAR_COUNT; i++) {
            double angle = 2.0 * Math.PI * i / PILLAR_COUNT;
            // For example, with i=1 (60°), cos·7 = 3.5 rounds to 4 and sin·7 ≈ 6.06 rounds to 6.
            int px = origin.getX() + (int) Math.round(Math.cos(angle) * PILLAR_RADIUS);
            int pz = origin.getZ() + (int) Math.round(Math.sin(angle) * PILLAR_RADIUS);
            for (int dy = 0; dy < 2; dy++) {
                BlockPos bp = new BlockPos(px, baseY + dy, pz);
                domain.place(level, bp, Blocks.STONE_BRICKS.defaultBlockState());
            }
            // Fire on top of the pillar
            BlockPos firePos = new BlockPos(px, baseY + 2, pz);
            // The fire block is captured for restoring but not added to placedBlocks. Break
            // cancelling and drop clearing therefore do not cover it.
            domain.snapshot.capture(level, firePos);
            level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 3);
            // This point is the block centre at the top face of the fire block.
            domain.pillarTops.add(new Vec3(px + 0.5, baseY + 3.0, pz + 0.5));
        }
    }

    /**
     * Returns the Y of the first solid block at column (x, z) scanning downward
     * from startY. Used so the wall shell doesn't extrude below the ground when
     * built on a slope.
     */
    private static int findGroundY(ServerLevel level, int x, int startY, int z) {
        // The scan covers 33 rows, and liquids do not count as ground. Falling back to startY
        // means no wall is placed below baseY in that column.
        for (int y = startY; y >= startY - 32; y--) {
            BlockPos bp = new BlockPos(x, y, z);
            if (!level.getBlockState(bp).isAir() && !level.getBlockState(bp).liquid()) {
                return y;
            }
        }
        return startY;
    }

    /**
     * For example, r=0 gives baseY+15, r=3.5 gives baseY+11, r=7 gives baseY+7, and r=12 gives
     * baseY+8.
     */
    private static int getRoofY(double r, int baseY) {
        double flatRadius = 7.0;
        if (r <= flatRadius) {
            // Inner zone: slopes from the peak down to FLAT_HEIGHT
            double t = r / flatRadius;
            return baseY + (int) Math.round(TENT_PEAK_HEIGHT * (1.0 - t) + FLAT_HEIGHT * t);
        } else {
            // Outer zone: rises slightly from FLAT_HEIGHT to EDGE_HEIGHT
            double t = (r - flatRadius) / (TENT_RADIUS - flatRadius);
            return baseY + (int) Math.round(FLAT_HEIGHT + (EDGE_HEIGHT - FLAT_HEIGHT) * t);
        }
    }

    /**
     * True means red. The circle is split into PILLAR_COUNT slices of 60°, and even slices are
     * red.
     */
    private static boolean getPanelColor(double angle) {
        double norm = (angle + Math.PI) / (2.0 * Math.PI);
        // The modulo wraps the wall range. Angle 3π/2 gives slice 7 % 6 = 1, the same slice
        // atan2's -π/2 gives, and angle 0 gives slice 3.
        int slice = (int) (norm * PILLAR_COUNT) % PILLAR_COUNT;
        return slice % 2 == 0;
    }

    private static boolean isDoorwayCutout(double angle, int dy) {
        if (dy >= 3) return false;
        // These are half-widths in radians around each seam. Rows 0–1 use the wide value and row 2
        // uses the narrow one.
        double wideHalf   = 0.13333333333333333;
        double narrowHalf = 0.04583333333333334;
        double halfWidth = dy <= 1 ? wideHalf : narrowHalf;
        for (int seam : DOORWAY_SEAMS) {
            // Seams 0, 2 and 4 sit at 0°, 120° and 240°.
            double seamAngle = 2.0 * Math.PI * seam / PILLAR_COUNT;
            if (angleDiff(angle, seamAngle) < halfWidth) return true;
        }
        return false;
    }

    private static double angleDiff(double a, double b) {
        // This gives the smallest gap between the two angles, in [0, π]. For example, a=6.2 and
        // b=0 give about 0.083.
        double diff = Math.abs(a - b) % (2.0 * Math.PI);
        return diff > Math.PI ? 2.0 * Math.PI - diff : diff;
    }

    // -------------------------------------------------------------------------
    // Coloured lights
    // -------------------------------------------------------------------------

    private static void drawLights(ServerLevel level, CircusDomain domain) {
        Vec3 center = domain.center;
        // The base height comes from the stored centre, because the player may have moved since
        // the cast.
        int baseY = BlockPos.containing(center).getY();
        double peakY = baseY + TENT_PEAK_HEIGHT;

        for (int i = 0; i < PILLAR_COUNT; i++) {
            double angle = 2.0 * Math.PI * i / PILLAR_COUNT;

            // Line from roof apex down to outer wall top
            double ex = center.x + Math.cos(angle) * TENT_RADIUS;
            double ez = center.z + Math.sin(angle) * TENT_RADIUS;
            int ey = baseY + EDGE_HEIGHT;
            boolean isRed = (i % 2 == 0);

            // Roof-apex rays
            for (int p = 0; p <= 10; p++) {
                double t = p / 10.0;
                double rx = center.x + Math.cos(angle) * TENT_RADIUS * t;
                // The ray descends from baseY+15 at the centre to baseY+8 at radius 12, over 11
                // points.
                double ry = peakY * (1.0 - t) + ey * t;
                double rz = center.z + Math.sin(angle) * TENT_RADIUS * t;
                level.sendParticles(isRed ? RED_LIGHT : WHITE_LIGHT,
                        rx, ry, rz, 1, 0.0, 0.0, 0.0, 0.0);
            }

            // Ring arc at FLAT_HEIGHT connecting this ray to the next
            double nextAngle = 2.0 * Math.PI * (i + 1) / PILLAR_COUNT;
            // Each arc has 7 points at radius 6 and height baseY+7.2. The arc for i=5 ends at 2π,
            // which closes the ring. Ring colours are the reverse of the ray colours.
            for (int p = 0; p <= 6; p++) {
                double t = p / 6.0;
                double ra = angle + (nextAngle - angle) * t;
                double rx = center.x + Math.cos(ra) * 6.0;
                double rz2 = center.z + Math.sin(ra) * 6.0;
                level.sendParticles(isRed ? WHITE_LIGHT : RED_LIGHT,
                        rx, baseY + FLAT_HEIGHT + 0.2, rz2, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Fire bolt — launches from a random pillar tip toward the nearest entity
    // -------------------------------------------------------------------------

    private void fireBolt(ServerPlayer caster, CircusDomain domain, ServerLevel level) {
        if (domain.pillarTops.isEmpty()) return;

        Vec3 origin = domain.pillarTops.get(level.getRandom().nextInt(domain.pillarTops.size()));

        // Find nearest living entity inside the dome
        AABB domeArea = new AABB(
                domain.center.x - TENT_RADIUS, domain.center.y - 2,  domain.center.z - TENT_RADIUS,
                domain.center.x + TENT_RADIUS, domain.center.y + TENT_PEAK_HEIGHT + 2, domain.center.z + TENT_RADIUS);
        // The search box is square, reaching from 2 below the centre to 2 above the peak, so its
        // corners extend beyond the round tent. The target is the entity nearest the chosen
        // pillar, not nearest the caster. Other players are included.
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, domeArea,
                        e -> e != caster && e.isAlive())
                .stream()
                .min(java.util.Comparator.comparingDouble(
                        e -> e.distanceToSqr(origin.x, origin.y, origin.z)))
                .orElse(null);
        if (target == null) return;

        // Aim at centre of target so the path hits them
        Vec3 lookTarget = target.position().add(0, target.getBbHeight() / 2.0, 0);
        // The bolt moves 0.9 blocks per tick along a fixed line aimed at the target's mid-height.
        Vec3 dir = lookTarget.subtract(origin).normalize().scale(BOLT_SPEED);

        // Single-element arrays give the scheduled lambda mutable state.
        Vec3[] pos = { origin };
        boolean[] done = { false };

        ServerScheduler.scheduleRepeating(0, 1, BOLT_MAX_TICKS, () -> {
            if (done[0]) return;
            Vec3 cur = pos[0];

            level.sendParticles(BOLT_PARTICLE, cur.x, cur.y, cur.z,
                    4, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.FLAME, cur.x, cur.y, cur.z,
                    2, 0.05, 0.05, 0.05, 0.01);

            AABB hitBox = new AABB(
                    cur.x - BOLT_HIT_RADIUS, cur.y - BOLT_HIT_RADIUS, cur.z - BOLT_HIT_RADIUS,
                    cur.x + BOLT_HIT_RADIUS, cur.y + BOLT_HIT_RADIUS, cur.z + BOLT_HIT_RADIUS);
            // Any living entity inside the 2×2×2 box is hit, not necessarily the aimed-at target.
            level.getEntitiesOfClass(LivingEntity.class, hitBox,
                            e -> e != caster && e.isAlive())
                    .stream()
                    .findFirst()
                    .ifPresent(e -> {
                        e.hurt(level.damageSources().playerAttack(caster), BOLT_DAMAGE);
                        e.igniteForSeconds(3.0F);
                        reportHit(e, BOLT_DAMAGE);
                        done[0] = true;
                        level.sendParticles(ParticleTypes.LAVA, cur.x, cur.y, cur.z,
                                8, 0.3, 0.3, 0.3, 0.1);
                    });

            // The block test runs after the hit test, so an entity overlapping a block is still
            // hit. Any non-air block, including fire or water, ends the bolt with no effect.
            if (!done[0] && !level.getBlockState(BlockPos.containing(cur)).isAir()) {
                done[0] = true;
                return;
            }

            pos[0] = cur.add(dir);
        }, level, () -> !done[0]);
    }

    // -------------------------------------------------------------------------
    // Event handlers
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        dismiss(event.getEntity().getUUID(), null);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            dismiss(player.getUUID(), null);
        }
    }

    /**
     * Removes the drops of any block at a position placed by an active dome.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos().immutable();
        for (CircusDomain domain : ACTIVE.values()) {
            // The level is compared because the same coordinates can exist in another dimension.
            if (domain.placedBlocks.containsKey(pos) && domain.level == level) {
                event.getDrops().clear();   // no wool / end rod in the world
                return;
            }
        }
    }

    /**
     * Cancels breaking a dome-placed block and re-places it so the dome
     * stays intact.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos().immutable();
        for (CircusDomain domain : ACTIVE.values()) {
            BlockState placed = domain.placedBlocks.get(pos);
            if (placed != null && domain.level == level) {
                event.setCanceled(true);
                level.setBlock(pos, placed, 3);  // undo whatever the break did
                return;
            }
        }
    }

    /**
     * True only while the player's tent is up, as tracked in ACTIVE.
     */
    public static boolean hasDomain(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

}
