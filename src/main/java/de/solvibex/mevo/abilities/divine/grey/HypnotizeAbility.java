package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.network.packets.toClient.SyncLookAwayPacket;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hypnotize.
 *
 * Targets a single mob or player. Duration: 7 seconds (140 ticks).
 *
 * On mob:    mob stops targeting the caster for the duration.
 * On player: whenever the target looks toward the caster, the client is told to look away.
 *
 * Resisted if the caster attacked the target within the last 60 seconds, unless the
 * target is a player profiled by the caster.
 *
 * Caster tracking: Map<casterUUID, Map<targetUUID, gameTick>>, filled via recordAttack().
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class HypnotizeAbility extends SelectableAbility {

    /**
     * Enforcement below uses the caster's eye position captured at cast time, not the caster's
     * live position.
     */
    private static final float  RANGE               = 10.0f;
    private static final int    DURATION_TICKS      = 140;    // 7 seconds
    private static final int    ATTACK_BLOCK_TICKS  = 1200;   // 60 seconds

    // ── Tracking maps ─────────────────────────────────────────────────────────

    /** casterUUID → (targetUUID → gameTick of last attack) */
    private static final Map<UUID, Map<UUID, Long>> RECENT_ATTACKS = new HashMap<>();

    /** mobUUID -> casterUUID for hypnotized mobs */
    private static final Map<UUID, UUID> HYPNOTIZED_MOBS = new HashMap<>();

    /** playerUUID -> casterEyePosition for hypnotized players */
    private static final Map<UUID, Vec3> HYPNOTIZED_PLAYERS = new HashMap<>();

    /** playerUUID -> expiry game tick */
    private static final Map<UUID, Long> PLAYER_EXPIRY = new HashMap<>();

    public HypnotizeAbility() {
        super("hypnotize", 15.0f, 50, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server-side players can cast. Any other Player returns here without a message.
        if (!(player instanceof ServerPlayer sp)) return;
        LivingEntity target = getTargetedEntity(sp, level, RANGE);
        if (target == null) {
            sp.displayClientMessage(Component.literal("No target in range.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        UUID casterId = sp.getUUID();
        UUID targetId = target.getUUID();

        // Attack-block check (unless the target is a profiled subject)
        boolean profiled = target instanceof ServerPlayer tp
                && PersonalityProfileAbility.isProfiled(casterId, tp.getUUID());
        if (!profiled) {
            // A caster with no recorded attacks gets an empty map, so the check below never blocks
            // them.
            Map<UUID, Long> attacks = RECENT_ATTACKS.getOrDefault(casterId, Map.of());
            Long lastAttack = attacks.get(targetId);
            // The attack must be strictly less than 1200 ticks old. For example, an attack at tick
            // 5000 blocks a cast at tick 6100 (1100 ticks) but not at tick 6200.
            if (lastAttack != null && level.getGameTime() - lastAttack < ATTACK_BLOCK_TICKS) {
                sp.displayClientMessage(Component.literal("You have recently attacked them — they resist.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
        }

        if (target instanceof ServerPlayer tp) {
            hypnotizePlayer(sp, tp, level);
        } else {
            // The cast holds because getTargetedEntity only returns a Mob or a ServerPlayer.
            hypnotizeMob(sp, (Mob) target, level);
        }
    }

    private static void hypnotizeMob(ServerPlayer caster, Mob mob, ServerLevel level) {
        // put replaces any earlier entry, so the most recent caster is the one the mob is kept
        // from targeting.
        HYPNOTIZED_MOBS.put(mob.getUUID(), caster.getUUID());
        // Clears whatever the mob is targeting right now. The tick handler afterwards only clears
        // the target when it is this caster.
        mob.setTarget(null);

        // Auto-remove after duration
        ServerScheduler.scheduleDelayed(DURATION_TICKS,
                () -> HYPNOTIZED_MOBS.remove(mob.getUUID()), level);

        caster.displayClientMessage(Component.literal(mob.getName().getString() + " is hypnotized.")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    private static void hypnotizePlayer(ServerPlayer caster, ServerPlayer target, ServerLevel level) {
        // The point is fixed at cast time. If the caster moves, the target is still turned away
        // from where the caster stood.
        Vec3 casterPos = caster.getEyePosition();
        HYPNOTIZED_PLAYERS.put(target.getUUID(), casterPos);
        // Expiry is an absolute game tick. For example, a cast at tick 1000 expires after tick
        // 1140.
        PLAYER_EXPIRY.put(target.getUUID(), level.getGameTime() + DURATION_TICKS);

        target.displayClientMessage(Component.literal("Something compels you to look away...")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);

        caster.displayClientMessage(Component.literal(target.getName().getString() + " is hypnotized.")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ── Tick enforcement ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // All tracking maps are server-only, so client ticks are skipped.
        if (event.getEntity().level().isClientSide()) return;

        // Mob targeting enforcement
        if (event.getEntity() instanceof Mob mob) {
            UUID casterId = HYPNOTIZED_MOBS.get(mob.getUUID());
            if (casterId != null) {
                if (mob.getTarget() != null && mob.getTarget().getUUID().equals(casterId)) {
                    mob.setTarget(null);
                }
            }
        }

        // Player look enforcement (every 5 ticks)
        if (event.getEntity() instanceof ServerPlayer sp) {
            // This return leaves the whole handler. That is fine only because the mob branch has
            // already run. The player's own tickCount rate-limits the check to every 5th tick.
            if (sp.tickCount % 5 != 0) return;
            Long expiry = PLAYER_EXPIRY.get(sp.getUUID());
            if (expiry == null) return;
            // Strictly greater, so the expiry tick itself is still enforced. Entries are dropped
            // only when that player ticks.
            if (sp.level().getGameTime() > expiry) {
                HYPNOTIZED_PLAYERS.remove(sp.getUUID());
                PLAYER_EXPIRY.remove(sp.getUUID());
                return;
            }
            Vec3 casterPos = HYPNOTIZED_PLAYERS.get(sp.getUUID());
            if (casterPos == null) return;

            // Tell the client to turn away from the caster
            Vec3 toCaster = casterPos.subtract(sp.getEyePosition()).normalize();
            Vec3 look     = sp.getLookAngle();
            // Only fire while the player is looking toward the caster
            double dot = look.dot(toCaster);
            // Both vectors are unit length, so dot > 0.7 means the look direction is within about
            // 45.6° of the caster.
            if (dot > 0.7) {
                PacketDistributor.sendToPlayer(sp, new SyncLookAwayPacket(
                        casterPos.x, casterPos.y, casterPos.z));
            }
        }
    }

    // ── Attack tracking ───────────────────────────────────────────────────────

    /**
     * Records that the caster damaged the target. A recent attack blocks hypnotizing
     * that specific target, except for players profiled by the caster. Tracking is
     * one-directional: the caster is only blocked when they attacked *this target*,
     * not the reverse.
     */
    public static void recordAttack(UUID casterId, UUID targetId, long gameTick) {
        // Only the latest hit per caster–target pair is kept. A newer hit overwrites the tick and
        // restarts the 60-second block.
        RECENT_ATTACKS.computeIfAbsent(casterId, k -> new HashMap<>())
                .put(targetId, gameTick);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static LivingEntity getTargetedEntity(ServerPlayer sp, ServerLevel level, float range) {
        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(range));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        // Ending the trace at the first solid block stops targets behind walls from being picked.
        Vec3 traceEnd = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : end;
        // This box is a broad-phase filter along the whole look ray. The exact hit test follows
        // per entity.
        AABB aabb = sp.getBoundingBox().expandTowards(sp.getLookAngle().scale(range)).inflate(1.0);
        LivingEntity best = null; double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e.isAlive() && e != sp && (e instanceof Mob || e instanceof ServerPlayer))) {
            // Hitboxes are enlarged by 0.3 so thin or small targets are easier to select. The
            // nearest hit by squared distance wins.
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eye, traceEnd);
            if (hit.isPresent()) { double d = eye.distanceToSqr(hit.get()); if (d < bestDist) { bestDist = d; best = e; } }
        }
        return best;
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
