/*
 * Casts a ray from the caster's eye to find an impact point, spawns a visual entity there facing
 * the caster, and hits the living entity nearest the caster around that point for three times the
 * caster's attack damage. Without the caster's Summon Echo, or when the hit entity is not a
 * surviving player, it is moved to a random standing spot within 3 blocks. Otherwise the player is
 * frozen, made invulnerable and invisible above the impact, three copies spawn around them, and a
 * scheduled task ends the effect when every copy is gone or 60 ticks pass. SUPPRESSED_PLAYERS
 * links each suppressed player to its copies and gates each resolution; the death and logout
 * listeners clear it.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.entity.custom.ParallelImpactEntity;
import de.solvibex.mevo.network.packets.toClient.SyncSuppressionPacket;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Parallel Impact — strike the nearest entity at the aimed point for triple attack damage.
 * Without Summon Echo the target is teleported to a random nearby spot.
 * With the caster's Summon Echo active and a player target, the target is frozen and invisible
 * for 3 seconds while 3 copies of it spawn nearby. When all copies die or the time runs out,
 * the target reappears at the weakest surviving copy with half its post-hit health.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ParallelImpactAbility extends Ability {

    private static final float DAMAGE_MULT  = 3.0f;
    private static final float CAST_RANGE   = 10.0f;   // raycast reach
    /**
     * Half-width of the square searched for a landing spot, on both x and z.
     */
    private static final float TELEPORT_RAND = 3.0f;    // target teleports ±3 blocks
    private static final int   ECHO_DURATION = 60;      // 3 s

    /** Targets currently in echo suppression: target UUID → clone UUIDs. */
    public static final Map<UUID, Set<UUID>> SUPPRESSED_PLAYERS = new HashMap<>();

    public ParallelImpactAbility() {
        super("parallel_impact", 15.0f, 125, Set.of());
        this.canBeUsedByNPC    = false;
        this.hasOptimalDistance = true;
        this.optimalDistance    = 8.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        // The impact point may be short of the aim: the ray stops in front of the first solid
        // block or at the first entity it touches.
        Vec3 hitPos = raycast(sp, level);
        float damage = getDamage(player);

        // Impact entity at the hit point, facing the caster
        float yawTowardCaster = (float) Math.toDegrees(
                Math.atan2(sp.getX() - hitPos.x, sp.getZ() - hitPos.z));
        // Spawned even when nothing is hit, so the visual shows on a miss too.
        ParallelImpactEntity impact = new ParallelImpactEntity(level, hitPos, yawTowardCaster);
        level.addFreshEntity(impact);

        // 4-block cube centred on the impact point.
        AABB hitBox = new AABB(
                hitPos.x - 2.0, hitPos.y - 2.0, hitPos.z - 2.0,
                hitPos.x + 2.0, hitPos.y + 2.0, hitPos.z + 2.0);

        // Ranked by distance to the caster, not to the impact point, so the entity nearest the
        // caster inside the cube is chosen.
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, hitBox,
                        e -> e != player && e.isAlive())
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceTo(sp)))
                .orElse(null);

        if (target == null) return;

        // Counted as a player attack by the caster, so the hit goes through normal damage
        // handling.
        target.hurt(level.damageSources().playerAttack(sp), damage);

        boolean hasEcho = SummonEchoAbility.hasEcho(sp.getUUID());
        // The health read here is after the hit and becomes both the copies' health and the base
        // for the final halving.
        if (hasEcho && target instanceof ServerPlayer targetSp && targetSp.isAlive()) {
            triggerEchoEffect(sp, targetSp, level, hitPos, target.getHealth());
        } else {
            // If no valid spot turns up, the target stays where it is.
            Vec3 teleportPos = findSafeTeleport(target, level, TELEPORT_RAND);
            target.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }

    // ── Echo effect ──────────────────────────────────────────────────────────

    private void triggerEchoEffect(ServerPlayer caster, ServerPlayer target,
                                   ServerLevel level, Vec3 hitPos, float postHitHealth) {
        UUID targetId = target.getUUID();

        // Freeze the target: no gravity, no physics, invulnerable, invisible
        Vec3 frozenPos = hitPos.add(0, 1, 0);
        // The target is moved to one block above the impact point before the copies are placed, so
        // their random spots centre on that raised position.
        target.teleportTo(frozenPos.x, frozenPos.y, frozenPos.z);
        target.setNoGravity(true);
        target.setInvulnerable(true);
        target.noPhysics = true;
        // Lasts 5 ticks past the echo so the target stays hidden until resolution; resolveEcho
        // does not remove it. The flags hide particles and the icon.
        target.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, ECHO_DURATION + 5, 0, false, false, false));
        // Tells only the suppressed player's client that suppression has begun.
        sendSuppression(target, true);

        // Spawn 3 copies of the target at random safe positions nearby
        Set<UUID> cloneIds = new HashSet<>();
        List<CopiedBodyEntity> clones = new ArrayList<>();
        Random rng = new Random();
        for (int i = 0; i < 3; i++) {
            // Each copy tries its own random spot within 5 blocks on x and z, so copies may share
            // a spot or fall back to the target's position.
            Vec3 clonePos = findSafeTeleport(target, level, 5.0f);
            CopiedBodyEntity clone = new CopiedBodyEntity(ModEntities.COPIED_BODY.get(), level);
            clone.setOwner(target.getUUID(), target.getScoreboardName());
            clone.moveTo(clonePos.x, clonePos.y, clonePos.z, rng.nextFloat() * 360f, 0);
            // Copies share the target's post-hit health
            clone.setHealth(postHitHealth);
            level.addFreshEntity(clone);
            cloneIds.add(clone.getUUID());
            clones.add(clone);
        }
        // Registered after all copies exist; both scheduled callbacks and the listeners key off
        // this entry.
        SUPPRESSED_PLAYERS.put(targetId, cloneIds);

        // Resolve early once all copies are dead, otherwise when the duration ends
        int[] ticksElapsed = {0};
        // The first callback checks the copies each run and resolves early when none are left; the
        // second runs at the end and resolves if that has not happened.
        ServerScheduler.scheduleForDuration(0, 0, ECHO_DURATION,
                () -> {
                    ticksElapsed[0]++;
                    // Copies are looked up by UUID, so discarded or unloaded ones count as gone.
                    long alive = cloneIds.stream()
                            .map(id -> level.getEntity(id))
                            .filter(e -> e != null && e.isAlive())
                            .count();
                    // The containsKey guard keeps resolution to once, since resolveEcho removes
                    // the entry and later runs skip it.
                    if (alive == 0 && SUPPRESSED_PLAYERS.containsKey(targetId)) {
                        resolveEcho(target, level, clones, postHitHealth, targetId);
                    }
                },
                () -> {
                    // Also skipped when death or logout already cleared the entry.
                    if (SUPPRESSED_PLAYERS.containsKey(targetId)) {
                        resolveEcho(target, level, clones, postHitHealth, targetId);
                    }
                }, level);
    }

    /** Teleports target to the weakest surviving copy, discards remaining copies, halves health, clears suppression. */
    private static void resolveEcho(ServerPlayer target, ServerLevel level,
                                    List<CopiedBodyEntity> clones, float postHitHealth, UUID targetId) {
        // Removed first so the other scheduled callback cannot resolve again.
        SUPPRESSED_PLAYERS.remove(targetId);

        // Ties on health go to the earlier copy in the list; with no copy alive the target stays
        // at its frozen position.
        Vec3 resolvePos = clones.stream()
                .filter(c -> c.isAlive())
                .min(Comparator.comparingDouble(LivingEntity::getHealth))
                .map(Entity::position)
                .orElse(target.position());

        // Copies still alive are removed so none outlive the effect.
        clones.forEach(c -> { if (c.isAlive()) c.discard(); });

        target.setNoGravity(false);
        target.setInvulnerable(false);
        target.noPhysics = false;
        target.teleportTo(resolvePos.x, resolvePos.y, resolvePos.z);
        // Half the post-hit health with a floor of 1: 9 becomes 4.5, and 1.5 becomes 1.
        target.setHealth(Math.max(1.0f, postHitHealth * 0.5f));
        sendSuppression(target, false);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static Vec3 raycast(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle().normalize();
        // Steps of 0.25 up to 10 blocks give 40 samples, the last at exactly 10.0.
        double step = 0.25;
        Vec3 pos = eye;
        for (double d = step; d <= CAST_RANGE; d += step) {
            Vec3 next = eye.add(dir.scale(d));
            BlockPos bp = BlockPos.containing(next);
            // On a solid block the previous sample is returned, leaving the point just in front of
            // the block; the eye point is returned if the first step is already solid.
            if (!level.getBlockState(bp).isAir()) return pos;
            AABB box = new AABB(next.x - 0.5, next.y - 0.5, next.z - 0.5,
                    next.x + 0.5, next.y + 0.5, next.z + 0.5);
            // A living entity inside a 1-block cube around the sample stops the ray at that
            // sample.
            if (!level.getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive()).isEmpty())
                return next;
            pos = next;
        }
        return pos;
    }

    private static Vec3 findSafeTeleport(LivingEntity entity, ServerLevel level, float radius) {
        Random rng = new Random();
        Vec3 origin = entity.position();
        // Up to 20 random tries; offsets are uniform in a square of side 2 × radius, at the
        // entity's own height.
        for (int attempt = 0; attempt < 20; attempt++) {
            double ox = (rng.nextDouble() * 2 - 1) * radius;
            double oz = (rng.nextDouble() * 2 - 1) * radius;
            // Only x and z change, so spots on another floor height are never picked.
            Vec3 candidate = origin.add(ox, 0, oz);
            BlockPos bp = BlockPos.containing(candidate);
            // Require two air blocks with a non-air block below
            if (level.getBlockState(bp).isAir() && level.getBlockState(bp.above()).isAir()
                    && !level.getBlockState(bp.below()).isAir()) {
                return candidate;
            }
        }
        // Falls back to the entity's own position, which callers treat as staying in place.
        return origin;
    }

    /**
     * Uses the ATTACK_DAMAGE attribute, or 2.0 when absent, times 3: attack 4 gives 12, no
     * attribute gives 6.
     */
    private static float getDamage(Player p) {
        AttributeInstance attr = p.getAttribute(Attributes.ATTACK_DAMAGE);
        return (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULT;
    }

    /**
     * Sent to the target only, turning their client suppression on or off.
     */
    public static void sendSuppression(ServerPlayer target, boolean suppressed) {
        PacketDistributor.sendToPlayer(target, new SyncSuppressionPacket(suppressed));
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Any suppressed player's death discards their copies; the client flag is reset only when
        // there was an entry.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!discardCopies(sp)) return;
        sendSuppression(sp, false);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!discardCopies(sp)) return;
        // The player is leaving, so no packet is sent; only the server-side freeze flags are
        // reset.
        sp.setNoGravity(false);
        sp.setInvulnerable(false);
        sp.noPhysics = false;
    }

    /** Ends the player's suppression entry and discards its copies; false if it had none. */
    private static boolean discardCopies(ServerPlayer sp) {
        // Removing the entry also stops both scheduled callbacks from resolving.
        Set<UUID> cloneIds = SUPPRESSED_PLAYERS.remove(sp.getUUID());
        if (cloneIds == null) return false;
        cloneIds.forEach(id -> {
            // Copies are looked up only in the player's current level.
            Entity e = sp.serverLevel().getEntity(id);
            if (e != null) e.discard();
        });
        return true;
    }
}
