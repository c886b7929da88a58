/*
 * Keeps up to one summoned elemental per element for each player, storing spirit entity UUIDs in
 * three static maps keyed by player UUID, and drives them from server event handlers. `summon`
 * spawns a gravity-free, invulnerable, AI-less elemental and records it. Each player tick then
 * glides every spirit toward its formation slot and drains mana equal to the number of active
 * spirits. The same tick advances a shared shot timer. Attack and damage events record the
 * player's latest target, and once the timer is full and that target is alive within 15 blocks,
 * every spirit fires together and the timer restarts. `desummon` and `desummonAll` undo the map
 * entries and ability-tag registrations, and drop the shared timer and target once no spirit
 * remains.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.AbilityTagHandler;
import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.ElectricBoltEntity;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Central manager for all three summoned spirits tied to each player.
 *
 * <p>One spirit of each {@link SpiritType} can be active simultaneously.
 * Mana is drained every {@value MANA_DRAIN_INTERVAL} ticks.
 * All spirits auto-fire at the player's last target on a shared cooldown.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SpiritManager {

    /**
     * The shot fires only once the shared timer has reached this value. New players start at it,
     * so their first shot can fire as soon as a target is recorded.
     */
    private static final int SHOT_COOLDOWN_TICKS = 100;  // 5 s
    /**
     * Mana is taken on every tick where `tickCount` is a multiple of 3, by one point per active
     * spirit; two spirits cost 2 mana every 3 ticks.
     */
    private static final int MANA_DRAIN_INTERVAL = 3;

    /**
     * Declaration order sets the iteration order of every loop below, so it fixes the firing order
     * and the order returned by `getActiveTypes`.
     */
    public enum SpiritType { FLAME, ICE, LIGHTNING }

    // ── Per-element maps: player UUID → spirit entity UUID ───────────────────

    private static final Map<UUID, UUID> FLAME_MAP     = new HashMap<>();
    /**
     * A present entry marks that element as active for the player; `hasAnySpirit` checks all three
     * maps.
     */
    private static final Map<UUID, UUID> ICE_MAP       = new HashMap<>();
    private static final Map<UUID, UUID> LIGHTNING_MAP = new HashMap<>();

    // ── Shared per-player state ───────────────────────────────────────────────

    /** Ticks since the last collective auto-shot (counts up to the cooldown). */
    private static final Map<UUID, Integer> SHOT_TIMERS = new HashMap<>();

    /** Last attacked entity or attacker, used for collective auto-aim. */
    private static final Map<UUID, UUID> TARGETS = new HashMap<>();

    // ── Particle options ──────────────────────────────────────────────────────

    private static final DustParticleOptions FLAME_PARTICLE     =
            new DustParticleOptions(new Vector3f(1.0f, 0.30f, 0.00f), 0.8f);
    /**
     * Each element's dust colour is used for the summon burst and ambient particles; the flame and
     * ice colours also trail their projectiles.
     */
    private static final DustParticleOptions ICE_PARTICLE       =
            new DustParticleOptions(new Vector3f(0.50f, 0.90f, 1.00f), 0.8f);
    private static final DustParticleOptions LIGHTNING_PARTICLE =
            new DustParticleOptions(new Vector3f(0.90f, 0.90f, 0.20f), 0.8f);

    // ── Public API ────────────────────────────────────────────────────────────

    public static boolean isSummoned(UUID player, SpiritType type) {
        // Checks map membership only; a spirit that has died stays counted until the next player
        // tick removes its entry.
        return getMap(type).containsKey(player);
    }

    /**
     * Summons a spirit of the given type for the player.
     */
    public static void summon(ServerPlayer player, ServerLevel level, SpiritType type) {
        UUID id = player.getUUID();

        // Spawn the spirit entity matching the type
        Vec3 pos = getSpiritPos(player, type);
        // `create` can return null, which is handled right after.
        LivingEntity spirit = switch (type) {
            case FLAME      -> ModEntities.LESSER_FIRE_ELEMENTAL.get().create(level);
            case ICE        -> ModEntities.LESSER_WATER_ELEMENTAL.get().create(level);
            case LIGHTNING  -> ModEntities.LESSER_LIGHTNING_ELEMENTAL.get().create(level);
        };
        // Nothing is recorded on a failed creation, so the maps never point at an entity that was
        // not spawned.
        if (spirit == null) return;

        spirit.setPos(pos.x, pos.y, pos.z);
        // These flags, together with the AI-less mob below, leave the spirit's position entirely
        // to `onPlayerTick`.
        spirit.setNoGravity(true);
        spirit.setInvulnerable(true);
        if (spirit instanceof Mob mob) mob.setNoAi(true);

        level.addFreshEntity(spirit);

        getMap(type).put(id, spirit.getUUID());
        // The timer is only set when absent, so adding a second spirit neither resets a running
        // cooldown nor delays the next shot.
        if (!SHOT_TIMERS.containsKey(id)) SHOT_TIMERS.put(id, SHOT_COOLDOWN_TICKS);

        // Registered under the same ability id the summon abilities pass to their constructors;
        // undone by `clearSummon` on every removal path.
        AbilityTagHandler.registerSummon(id, abilityId(type), spirit.getUUID());

        level.sendParticles(elementParticle(type),
                pos.x, pos.y, pos.z, 20, 0.2, 0.3, 0.2, 0.03);
    }

    /** Silently dismisses one spirit type without particles. */
    public static void desummon(UUID playerId, SpiritType type, ServerLevel level) {
        // The tag is cleared even when no spirit of this type existed, so calling this twice is
        // harmless.
        UUID spiritId = getMap(type).remove(playerId);
        AbilityTagHandler.clearSummon(playerId, abilityId(type));
        // The entity is searched only in the given level.
        if (spiritId != null) {
            Entity e = level.getEntity(spiritId);
            if (e != null) e.discard();
        }
        // Reset collective timers if no spirits remain
        if (!hasAnySpirit(playerId)) {
            SHOT_TIMERS.remove(playerId);
            TARGETS.remove(playerId);
        }
    }

    /** Dismisses all active spirits for the player. */
    public static void desummonAll(UUID playerId, ServerLevel level) {
        // Same per-type removal as `desummon`, but the shared timer and target are cleared
        // unconditionally afterwards.
        for (SpiritType type : SpiritType.values()) {
            UUID spiritId = getMap(type).remove(playerId);
            AbilityTagHandler.clearSummon(playerId, abilityId(type));
            if (spiritId != null) {
                Entity e = level.getEntity(spiritId);
                if (e != null) e.discard();
            }
        }
        SHOT_TIMERS.remove(playerId);
        TARGETS.remove(playerId);
    }

    /** Returns all active spirit entity UUIDs for a player (used to exclude them from hit checks). */
    public static List<UUID> getActiveSpiritEntityUUIDs(UUID playerId) {
        // Used by `fireAllSpirits` so shots skip the owner's own spirits.
        List<UUID> result = new ArrayList<>();
        for (SpiritType type : SpiritType.values()) {
            UUID id = getMap(type).get(playerId);
            if (id != null) result.add(id);
        }
        return result;
    }

    /** Returns the types of all active spirits for the player, in a stable order. */
    public static Set<SpiritType> getActiveTypes(UUID playerId) {
        // `LinkedHashSet` keeps the enum order, giving a stable result.
        Set<SpiritType> active = new LinkedHashSet<>();
        for (SpiritType type : SpiritType.values()) {
            if (getMap(type).containsKey(playerId)) active.add(type);
        }
        return active;
    }

    /** Returns the entity UUID for a specific spirit type, or {@code null} if not active. */
    public static UUID getSpiritUUID(UUID playerId, SpiritType type) {
        return getMap(type).get(playerId);
    }

    // ── Event handlers ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        // Returning here also stops the shot timer from advancing when no spirit is active.
        if (!hasAnySpirit(id)) return;

        ServerLevel level = player.serverLevel();

        // ── Move each spirit to its formation slot ────────────────────────────
        for (SpiritType type : SpiritType.values()) {
            UUID spiritId = getMap(type).get(id);
            if (spiritId == null) continue;

            // `findEntity` looks only in the player's current level and requires a living entity.
            LivingEntity spirit = findEntity(level, spiritId);
            if (spirit == null || !spirit.isAlive()) {
                // Spirit died on its own or was left in another dimension — clean up state
                if (spirit == null) {
                    // A spirit not found here may sit in another level after the player changed
                    // dimension; it is looked up everywhere and discarded there.
                    Entity stray = AvatarFormManager.findEntityInAllLevels(player, spiritId);
                    if (stray != null) stray.discard();
                }
                // Only this element's entry and tag are dropped; the shared timer and target are
                // left as they are.
                getMap(type).remove(id);
                AbilityTagHandler.clearSummon(id, abilityId(type));
                continue;
            }

            Vec3 target = getSpiritPos(player, type);
            Vec3 current = spirit.position();
            // Each tick covers 18% of the remaining gap. A spirit 2 blocks from its slot moves
            // 0.36 blocks, and after 10 ticks it is about 0.27 blocks away (2 × 0.82¹⁰).
            double lerp = 0.18;
            Vec3 move = target.subtract(current).scale(lerp);
            spirit.setPos(current.x + move.x, current.y + move.y, current.z + move.z);
            // Velocity is zeroed because the position is set directly; leftover motion would
            // otherwise add drift.
            spirit.setDeltaMovement(Vec3.ZERO);
            spirit.setYRot(player.getYRot());
            spirit.setYHeadRot(player.getYRot());
            spirit.setXRot(player.getXRot());

            // Ambient element particles
            if (player.tickCount % 8 == 0) {
                level.sendParticles(elementParticle(type),
                        spirit.getX(), spirit.getY(), spirit.getZ(), 2, 0.1, 0.1, 0.1, 0.01);
            }
        }

        // ── Mana drain ────────────────────────────────────────────────────────
        if (player.tickCount % MANA_DRAIN_INTERVAL == 0) {
            // Recounted because the cleanup above may have removed every entry after
            // `hasAnySpirit` passed.
            int count = (int) getActiveTypes(id).stream().count();
            if (count > 0) {
                PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
                int currentMana = data.getCurrentMana();
                // Dismissal happens only at zero or below. A positive balance is passed
                // `currentMana - count` in full, even when that is below zero; the next drain tick
                // then dismisses.
                if (currentMana <= 0) {
                    desummonAll(id, level);
                    player.displayClientMessage(
                            Component.literal("Your spirits fade — not enough mana.")
                                    .withStyle(ChatFormatting.GRAY),
                            true);
                    // Returning skips the auto-shot, since `desummonAll` has already cleared the
                    // timer and target.
                    return;
                }
                data.setCurrentMana(currentMana - count);
                // The client is resynced after every drain.
                PacketHandler.syncPlayerData(player);
            }
        }

        // ── Collective auto-shot ──────────────────────────────────────────────
        int timer = SHOT_TIMERS.getOrDefault(id, SHOT_COOLDOWN_TICKS);
        // The timer is capped at the cooldown and advances even while no target is set.
        if (timer < SHOT_COOLDOWN_TICKS) {
            SHOT_TIMERS.put(id, timer + 1);
        }

        UUID targetId = TARGETS.get(id);
        if (targetId == null) return;
        // The decision uses the value read before the increment. After a reset to 0, the tick
        // reading 99 raises it to 100 and the next tick fires, so shots are 101 ticks apart while
        // a target is held.
        if (timer < SHOT_COOLDOWN_TICKS) return;

        LivingEntity target = findEntity(level, targetId);
        // A target that is missing from this level, dead, or more than 15 blocks away is
        // forgotten. The timer stays full, so the next recorded target is shot on the following
        // tick.
        if (target == null || !target.isAlive() || player.distanceTo(target) > 15.0) {
            TARGETS.remove(id);
            return;
        }

        fireAllSpirits(player, level, target, id);
        // The reset happens after firing, starting the next cooldown.
        SHOT_TIMERS.put(id, 0);
    }

    /**
     * The latest hit target replaces any earlier one, but only while the player has a spirit.
     */
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hasAnySpirit(player.getUUID())) return;
        if (event.getTarget() instanceof LivingEntity target)
            TARGETS.put(player.getUUID(), target.getUUID());
    }

    /**
     * Taking damage aims the spirits at whatever living entity the damage source names as its
     * cause.
     */
    @SubscribeEvent
    public static void onPlayerDamaged(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hasAnySpirit(player.getUUID())) return;
        if (event.getSource().getEntity() instanceof LivingEntity attacker)
            TARGETS.put(player.getUUID(), attacker.getUUID());
    }

    /**
     * Spirits are dismissed at logout, so the static maps keep no entries for offline players.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        desummonAll(player.getUUID(), player.serverLevel());
    }

    // ── Spirit attacks ────────────────────────────────────────────────────────

    private static void fireAllSpirits(ServerPlayer owner, ServerLevel level, LivingEntity target, UUID playerId) {
        // Shots never hit the owner or the owner's own spirits
        Set<UUID> exclude = new HashSet<>();
        exclude.add(owner.getUUID());
        // Both the owner and their spirits are excluded from every shot's hit check.
        exclude.addAll(getActiveSpiritEntityUUIDs(playerId));

        for (SpiritType type : SpiritType.values()) {
            UUID spiritId = getMap(type).get(playerId);
            if (spiritId == null) continue;
            LivingEntity spirit = findEntity(level, spiritId);
            if (spirit == null) continue;

            // Shots start half a block above the spirit and aim at the target's eyes.
            Vec3 from = spirit.position().add(0, 0.5, 0);
            Vec3 dir  = target.getEyePosition().subtract(from).normalize();

            switch (type) {
                case FLAME      -> fireFlame(owner, level, from, dir, exclude);
                case ICE        -> fireIce(owner, level, from, dir, exclude);
                case LIGHTNING  -> fireLightning(owner, level, from, dir, exclude);
            }
        }
    }

    /**
     * Fire shot: a flame projectile that damages and ignites on hit.
     */
    static void fireFlame(ServerPlayer owner, ServerLevel level,
                          Vec3 from, Vec3 dir, Set<UUID> exclude) {
        // Flame particle-line that travels straight along the aim direction — medium speed projectile
        Vec3 vel = dir.scale(0.75);
        // Atomic holders and the one-element array let the scheduled lambda update state between
        // runs.
        AtomicReference<Vec3> pos = new AtomicReference<>(from.add(vel));
        AtomicBoolean hit = new AtomicBoolean(false);
        final int[] t = {0};

        ServerScheduler.scheduleForDuration(0, 0, 80, () -> {
            // Once `hit` is set, any remaining scheduled runs do nothing.
            if (hit.get()) return;
            Vec3 cur = pos.get();
            level.sendParticles(FLAME_PARTICLE, cur.x, cur.y, cur.z, 3, 0.04, 0.04, 0.04, 0);
            level.sendParticles(ParticleTypes.FLAME, cur.x, cur.y, cur.z, 1, 0.04, 0.04, 0.04, 0.01);
            t[0]++;
            // The first four runs only advance, so the first collision check happens 5 × 0.75 =
            // 3.75 blocks from the launch point. This keeps the shot clear of the spirit and the
            // player.
            if (t[0] <= 4) { pos.set(cur.add(vel)); return; }

            // Damage AoE
            AABB box = new AABB(cur.x - 0.7, cur.y - 0.7, cur.z - 0.7,
                                cur.x + 0.7, cur.y + 0.7, cur.z + 0.7);
            // The box reaches 0.7 blocks each way, and every living, non-excluded entity inside it
            // is hit, not only the aimed target.
            List<LivingEntity> hits = level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> !exclude.contains(e.getUUID()) && e.isAlive());
            // Any non-air block at the current point stops the shot, fluids and plants included.
            boolean blockHit = !level.getBlockState(BlockPos.containing(cur)).isAir();

            // On a miss the shot steps forward and tries again on the next run.
            if (hits.isEmpty() && !blockHit) { pos.set(cur.add(vel)); return; }

            // The flag is set before damage is dealt, which ends the projectile.
            hit.set(true);
            hits.forEach(e -> {
                // Damage is attributed to the owner as a player attack; 60 fire ticks means 3
                // seconds of burning.
                e.hurt(level.damageSources().playerAttack(owner), 4f);
                e.setRemainingFireTicks(60);
            });
            // The impact burst plays even when only a block was struck.
            level.sendParticles(ParticleTypes.LAVA, cur.x, cur.y, cur.z, 6, 0.2, 0.2, 0.2, 0.05);
        }, null, level);
    }

    /**
     * Fire shot: frost shard — cold projectile that slows and damages on hit.
     */
    static void fireIce(ServerPlayer owner, ServerLevel level,
                        Vec3 from, Vec3 dir, Set<UUID> exclude) {
        // Ice shard: icy particles with damage + slowness effect
        Vec3 vel = dir.scale(0.7);
        // Same stepping scheme as the flame shot but slower, so the first check comes at 5 × 0.7 =
        // 3.5 blocks.
        AtomicReference<Vec3> pos = new AtomicReference<>(from.add(vel));
        AtomicBoolean hit = new AtomicBoolean(false);
        final int[] t = {0};

        ServerScheduler.scheduleForDuration(0, 0, 80, () -> {
            if (hit.get()) return;
            Vec3 cur = pos.get();
            level.sendParticles(ICE_PARTICLE, cur.x, cur.y, cur.z, 3, 0.04, 0.04, 0.04, 0);
            level.sendParticles(ParticleTypes.SNOWFLAKE,
                    cur.x, cur.y, cur.z, 1, 0.04, 0.04, 0.04, 0);
            t[0]++;
            if (t[0] <= 4) { pos.set(cur.add(vel)); return; }

            AABB box = new AABB(cur.x - 0.7, cur.y - 0.7, cur.z - 0.7,
                                cur.x + 0.7, cur.y + 0.7, cur.z + 0.7);
            List<LivingEntity> hits = level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> !exclude.contains(e.getUUID()) && e.isAlive());
            boolean blockHit = !level.getBlockState(BlockPos.containing(cur)).isAir();

            if (hits.isEmpty() && !blockHit) { pos.set(cur.add(vel)); return; }

            hit.set(true);
            hits.forEach(e -> {
                e.hurt(level.damageSources().playerAttack(owner), 3.5f);
                // Amplifier 2 gives Slowness III for 60 ticks, shown with particles and an icon.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true, true));
            });
            level.sendParticles(ParticleTypes.SNOWFLAKE, cur.x, cur.y, cur.z, 8, 0.2, 0.2, 0.2, 0.03);
        }, null, level);
    }

    /**
     * Fire shot: lightning bolt projectile.
     */
    static void fireLightning(ServerPlayer owner, ServerLevel level,
                              Vec3 from, Vec3 dir, Set<UUID> exclude) {
        // Spawns an ElectricBoltEntity aimed along the given direction
        float damage = 4.5f;
        // The bolt entity handles its own flight and hits; it is given the owner and 4.5 damage.
        ElectricBoltEntity bolt = new ElectricBoltEntity(level, owner, from, dir, 20f, damage);
        level.addFreshEntity(bolt);
    }

    // ── Position helpers ──────────────────────────────────────────────────────

    /**
     * Returns the world-space position where a spirit of the given type should float,
     * based on the player's look direction.
     *
     * <ul>
     *   <li>{@link SpiritType#FLAME} — left hand (chest level)</li>
     *   <li>{@link SpiritType#ICE} — right hand (chest level)</li>
     *   <li>{@link SpiritType#LIGHTNING} — directly overhead</li>
     * </ul>
     */
    public static Vec3 getSpiritPos(ServerPlayer player, SpiritType type) {
        Vec3 look  = player.getLookAngle();
        // Pitch is dropped so looking up or down does not move the slots. Looking straight up or
        // down gives a near-zero vector, which Minecraft normalises to zero, so both hand slots
        // then collapse onto `base`.
        Vec3 flat  = new Vec3(look.x, 0, look.z).normalize();
        // Perpendicular vectors in the horizontal plane: facing +z, `right` is −x and `left` is
        // +x.
        Vec3 right = new Vec3(-flat.z, 0, flat.x);
        Vec3 left  = new Vec3(flat.z, 0, -flat.x);
        // The hand slots sit 1 block above the feet, while the lightning slot is 2.4 blocks up and
        // ignores the look direction.
        Vec3 base  = player.position().add(0, 1.0, 0);

        return switch (type) {
            case FLAME      -> base.add(left.scale(1.2));
            case ICE        -> base.add(right.scale(1.2));
            case LIGHTNING  -> player.position().add(0, 2.4, 0);
        };
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private static boolean hasAnySpirit(UUID id) {
        return FLAME_MAP.containsKey(id) || ICE_MAP.containsKey(id) || LIGHTNING_MAP.containsKey(id);
    }

    private static Map<UUID, UUID> getMap(SpiritType type) {
        return switch (type) {
            case FLAME      -> FLAME_MAP;
            case ICE        -> ICE_MAP;
            case LIGHTNING  -> LIGHTNING_MAP;
        };
    }

    /**
     * These ids match the ones the summon abilities pass to their constructors, which ties tag
     * registration to the right ability.
     */
    private static String abilityId(SpiritType type) {
        return switch (type) {
            case FLAME      -> "summon_flame_spirit";
            case ICE        -> "summon_ice_spirit";
            case LIGHTNING  -> "summon_lightning_spirit";
        };
    }

    private static DustParticleOptions elementParticle(SpiritType type) {
        return switch (type) {
            case FLAME      -> FLAME_PARTICLE;
            case ICE        -> ICE_PARTICLE;
            case LIGHTNING  -> LIGHTNING_PARTICLE;
        };
    }

    /**
     * Returns null both for an entity that is absent from this level and for one that is not
     * living.
     */
    private static LivingEntity findEntity(ServerLevel level, UUID id) {
        Entity e = level.getEntity(id);
        return e instanceof LivingEntity le ? le : null;
    }
}
