package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Incite.
 *
 * Turns nearby mobs and nearby players against a targeted entity.
 *
 * ── Affected entities ─────────────────────────────────────────────────────────
 * Scanned in a 10-block radius around the target on cast:
 *   Monsters (mob instanceof Monster): mob.setTarget(targetEntity), re-applied every tick.
 *               Tier gate: mob must be ≥2 tiers weaker than the caster; mob tier is
 *               currently fixed at 1.
 *   Passive mobs (non-Monster PathfinderMobs, e.g. cow/sheep): injected with a
 *               high-priority Goal that navigates to the target and hits it every 3 seconds.
 * ALL players within 10 blocks of the target who are NOT in the caster's party:
 *   every 3 seconds, randomly pick one NPC-usable ability they know and tryUseAsNPC() it.
 *   Knowledge check via PlayerMevoData.knowsAbility().
 *
 * ── Caster aggro ──────────────────────────────────────────────────────────────
 * A mob target gets the caster as its target unless:
 *   - BlindSpotAbility makes the caster invisible,
 *   - the caster is more than 15 blocks away, or
 *   - the target cannot see the caster (ray-trace occlusion check).
 *
 * ── Duration ─────────────────────────────────────────────────────────────────
 * 140 ticks (7 s).
 *
 * ── Hit-detection ─────────────────────────────────────────────────────────────
 * Incite listens to LivingIncomingDamageEvent and, when a ServerPlayer deals damage,
 * calls HypnotizeAbility.recordAttack(caster, target, tick).
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class InciteAbility extends SelectableAbility {

    private static final float  EFFECT_RADIUS        = 10f;
    /**
     * The caster picks a target within 7 blocks. The effect then spreads 10 blocks around that
     * target.
     */
    private static final float  CASTER_USER_RADIUS   = 7f;  // targeting range of the caster
    private static final int    DURATION_TICKS        = 140;  // 7 seconds
    // Passive mobs deal damage every 3 seconds (60 ticks) without setting their target
    private static final float  PASSIVE_MOB_DAMAGE    = 1f;
    private static final int    PASSIVE_HIT_INTERVAL  = 60;

    // Player-ability users fire their abilities every 3 seconds
    private static final int    PLAYER_ABILITY_INTERVAL = 60;

    // Caster is visible to the target within 15 blocks.
    private static final float   CASTER_VISIBILITY_RADIUS = 15f;

    public InciteAbility() {
        super("incite", 20.0f, 55, Set.of());
        this.canBeUsedByNPC = false;
    }

    // ── Attack tracking lives in HypnotizeAbility.RECENT_ATTACKS ─────────────

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        LivingEntity target = getTargetedEntity(sp, level, CASTER_USER_RADIUS);
        if (target == null) {
            sp.displayClientMessage(Component.literal("No target in range.")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        int casterTier = sp.getData(
                AttachmentRegistry.PLAYER_MEVO_DATA.get())
                .getRacePoint();

        // AABB spanning EFFECT_RADIUS around the target
        AABB area = new AABB(
                target.getX() - EFFECT_RADIUS, target.getY() - 3, target.getZ() - EFFECT_RADIUS,
                target.getX() + EFFECT_RADIUS, target.getY() + 5, target.getZ() + EFFECT_RADIUS);

        // ── Nearby hostile mobs ───────────────────────────────────────────────
        List<Mob> incitedMobs = new ArrayList<>();
        AtomicBoolean active = new AtomicBoolean(true);

        for (Mob mob : level.getEntitiesOfClass(Mob.class, area, m -> m.isAlive() && m != target)) {
            // With mob tier fixed at 1, the gate passes only casters of tier 3 or higher. For
            // example, tier 3 gives 3 − 1 = 2 and passes, while tier 2 skips every monster.
            int mobTier = 1;
            // Tier gate: mob must be at least 2 tiers weaker than the caster
            if (casterTier - mobTier < 2 || !(mob instanceof Monster)) continue;

            // Hostile mob: attack the target
            mob.setTarget(target);
            incitedMobs.add(mob);
        }

        // ── Nearby passive mobs ───────────────────────────────────────────────
        List<Mob> passiveMobs = new ArrayList<>();
        // Passive mobs have no tier gate. Non-Monster mobs that are not PathfinderMobs are
        // ignored.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area,
                m -> m.isAlive() && !(m instanceof Monster) && m != target)) {
            if (mob instanceof PathfinderMob pfMob) {
                // Passive mob: inject a goal to navigate + melee-attack the target
                injectPassiveInciteGoal(pfMob, target, level, active);
                passiveMobs.add(mob);
            }
        }

        // ── Nearby players who are NOT allied (party) with the caster ─────────
        List<ServerPlayer> incitedPlayers = new ArrayList<>();
        // Only the caster and party members are excluded. Distance is measured to the target's
        // position at cast time.
        for (ServerPlayer nearby : level.getServer().getPlayerList().getPlayers()) {
            if (nearby == sp) continue;
            if (PartyManager.arePartyMembers(sp.getUUID(), nearby.getUUID())) continue;
            if (nearby.distanceTo(target) <= EFFECT_RADIUS) incitedPlayers.add(nearby);
        }

        // ── Main tick loop: target persistence + player ability casting ────────
        LivingEntity finalTarget = target;
        ServerScheduler.scheduleRepeating(0, 1, DURATION_TICKS, () -> {
            if (!active.get()) return;
            // Keep incited mobs locked on the target
            for (Mob mob : incitedMobs) {
                // The target is re-applied every tick so the mob's own AI cannot switch away
                // during the effect.
                if (mob.isAlive()) mob.setTarget(finalTarget);
            }
            long tick = level.getGameTime();
            // Incited players cast a random known NPC-usable ability
            if (tick % PLAYER_ABILITY_INTERVAL == 0) {
                for (ServerPlayer nearby : incitedPlayers) {
                    if (!nearby.isAlive()) continue;
                    // Distance is rechecked against the target's live position, so players who
                    // step out of range stop casting.
                    if (nearby.distanceTo(finalTarget) > EFFECT_RADIUS) continue;
                    // The pool is rebuilt each time, so abilities learned or lost mid-effect are
                    // reflected.
                    List<Ability> pool = AbilityHandler.getAllAbilities().stream()
                            .filter(a -> a.canBeUsedByNPC && a.isSelectable()
                                    && nearby.getData(
                                    AttachmentRegistry.PLAYER_MEVO_DATA.get())
                                    .knowsAbility(a.getId()))
                            .toList();
                    if (pool.isEmpty()) continue;
                    Ability chosen = pool.get(nearby.getRandom().nextInt(pool.size()));
                    chosen.tryUseAsNPC(nearby, level);
                }
            }
        }, level, () -> active.get());

        // ── Reset hostile mobs after DURATION_TICKS ───────────────────────────
        ServerScheduler.scheduleDelayed(DURATION_TICKS, () -> {
            // Clearing the flag also makes the injected passive goals' canUse fail, which stops
            // them. Incited monsters get a null target rather than whatever they had before.
            active.set(false);
            for (Mob mob : incitedMobs) {
                if (mob.isAlive()) mob.setTarget(null);
            }
        }, level);

        // ── Caster aggro: alert target to caster if visibility conditions hold ─
        if (target instanceof Mob targetMob
                && isCasterVisibleToTarget(sp, target, level)) {
            targetMob.setTarget(sp);
        }

        sp.displayClientMessage(Component.literal("Incited!")
                .withStyle(ChatFormatting.DARK_RED), true);
    }

    /**
     * Injects a high-priority goal that makes a passive mob navigate toward and
     * melee-attack the given target, acting as if it were hostile for the duration.
     * Deals PASSIVE_MOB_DAMAGE every PASSIVE_HIT_INTERVAL ticks while in range.
     */
    private static void injectPassiveInciteGoal(PathfinderMob mob, LivingEntity target,
                                                 ServerLevel level, AtomicBoolean active) {
        // The timer counts only ticks while the goal runs. If the mob is farther than 1.5 blocks
        // when it reaches 60, the timer resets and the next chance comes 60 ticks later.
        int[] hitTimer = {0};
        // Priority 0 ranks ahead of the mob's usual goals. The goal stays registered after the
        // effect, but canUse returns false once active is cleared.
        mob.goalSelector.addGoal(0, new Goal() {
            public boolean canUse() {
                return active.get() && target.isAlive() && mob.isAlive();
            }
            public boolean canContinueToUse() { return canUse(); }
            public void tick() {
                // The path is re-requested every tick at 1.2× speed so the mob follows a moving
                // target.
                mob.getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), 1.2);
                hitTimer[0]++;
                if (hitTimer[0] >= PASSIVE_HIT_INTERVAL) {
                    hitTimer[0] = 0;
                    // Only deal damage when close enough
                    if (mob.distanceTo(target) <= 1.5f) {
                        target.hurt(level.damageSources().mobAttack(mob), PASSIVE_MOB_DAMAGE);
                    }
                }
            }
            @Override public void stop() { mob.getNavigation().stop(); }
        });
    }

    /**
     * Returns true if the target can plausibly see the caster: within range,
     * no line-of-sight block in between, and caster not under BlindSpotAbility.
     */
    private static boolean isCasterVisibleToTarget(ServerPlayer caster,
                                                    LivingEntity target,
                                                    ServerLevel level) {
        // The cheap checks run before the ray trace.
        if (BlindSpotAbility.isInvisibleServer(caster.getUUID())) return false;
        if (caster.distanceTo(target) > CASTER_VISIBILITY_RADIUS) return false;
        Vec3 from = target.getEyePosition();
        Vec3 to   = caster.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        return hit.getType() != HitResult.Type.BLOCK;
    }

    // ── Attack tracking (one-directional, entity-specific) ───────────────────
    // Every hit is recorded. The 60s attack-block lives in
    // HypnotizeAbility.execute() with a profiled-subject exception.
    @SubscribeEvent
    public static void onAttack(LivingIncomingDamageEvent event) {
        // getEntity is the responsible entity, so damage from a player's projectile is also
        // recorded against that player.
        if (!(event.getSource().getEntity() instanceof ServerPlayer sp)) return;
        // Zero-damage events are not recorded and do not start the 60-second block.
        if (event.getAmount() <= 0) return;
        HypnotizeAbility.recordAttack(sp.getUUID(), event.getEntity().getUUID(),
                sp.level().getGameTime());
    }

    private static LivingEntity getTargetedEntity(ServerPlayer sp, ServerLevel level, float range) {
        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(range));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 traceEnd = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : end;
        AABB aabb = sp.getBoundingBox().expandTowards(sp.getLookAngle().scale(range)).inflate(1.0);
        LivingEntity best = null; double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e.isAlive() && e != sp)) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eye, traceEnd);
            if (hit.isPresent()) { double d = eye.distanceToSqr(hit.get()); if (d < bestDist) { bestDist = d; best = e; } }
        }
        return best;
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
