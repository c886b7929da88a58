/*
 * Swaps the player with a living entity they are looking at, or, when none qualifies, with their
 * Echo from SummonEchoAbility. getNearestTarget picks the closest living entity inside a ±12 block
 * cube whose centre lies in a cone around the look direction, skipping the player and every
 * CopiedBodyEntity. Positions are read before any teleport so each side lands where the other
 * stood. Only the Echo swap deals damage: living entities within 2.5 blocks of the spot the player
 * left take 3 damage credited to the player.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Active: swap positions with the nearest target in view, or with the Echo if none.
 * AoE explosion at origin when swapping with the Echo.
 */
public class SwapAbility extends Ability {

    /**
     * Half-width of the search cube around the eyes; because it is a cube, its corners reach about
     * 20.8 blocks (12 × √3).
     */
    private static final float TARGET_RANGE = 12f;
    /**
     * Radius in blocks of the echo-swap blast, and the damage dealt to each entity inside it.
     */
    private static final float EXPL_RADIUS  = 2.5f;
    private static final float EXPL_DAMAGE  = 3f;

    public SwapAbility() {
        super("swap", 2.5f, 40, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(net.minecraft.world.entity.player.Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        // A target in view wins over the Echo, which is only tried when no entity qualifies.
        LivingEntity target = getNearestTarget(player, level);

        if (target != null) {
            swapWithTarget(sp, target, level);
        } else if (SummonEchoAbility.hasEcho(player.getUUID())) {
            swapWithEcho(sp, level);
        } else {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("No target in range.").withColor(0xFFFF4444),
                    true);
        }
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }

    // ── Swap logic ─────────────────────────────────────────────────────────────

    private static void swapWithTarget(ServerPlayer player, LivingEntity target, ServerLevel level) {
        // Both positions are copied first, because after the player's teleport player.position()
        // would return the target's spot.
        Vec3 playerPos = player.position();
        Vec3 targetPos = target.position();

        spawnSwapParticles(level, playerPos);
        spawnSwapParticles(level, targetPos);

        player.teleportTo(level, targetPos.x, targetPos.y, targetPos.z,
                java.util.Set.of(), player.getYRot(), player.getXRot());

        // A ServerPlayer target is moved with teleportTo and keeps its own rotation; any other
        // entity just has its position set.
        if (target instanceof ServerPlayer tp) {
            tp.teleportTo(level, playerPos.x, playerPos.y, playerPos.z,
                    java.util.Set.of(), tp.getYRot(), tp.getXRot());
        } else {
            target.setPos(playerPos.x, playerPos.y, playerPos.z);
        }

        player.displayClientMessage(
                net.minecraft.network.chat.Component.literal("Swapped!").withColor(0xFF88CCFF),
                true);
    }

    private static void swapWithEcho(ServerPlayer player, ServerLevel level) {
        Optional<Vec3> echoPos = SummonEchoAbility.getEchoPosition(player.getUUID(), level);
        // Without an Echo position the swap stops before any particles, movement or damage.
        if (echoPos.isEmpty()) {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("No target or echo available.").withColor(0xFFFF4444),
                    true);
            return;
        }

        Vec3 originalPos = player.position();
        // The Echo position is lowered by half the player's height; for a 1.8-block-tall player,
        // an echo at y = 65.9 puts the feet at y = 65.0.
        Vec3 destination = echoPos.get().subtract(0, player.getBbHeight() / 2, 0);

        spawnSwapParticles(level, originalPos);
        spawnSwapParticles(level, destination);

        // Move player to echo position
        player.teleportTo(level, destination.x, destination.y, destination.z,
                java.util.Set.of(), player.getYRot(), player.getXRot());

        // Move echo to original player position
        level.getEntitiesOfClass(CopiedBodyEntity.class,
                new net.minecraft.world.phys.AABB(destination.x-1, destination.y-2, destination.z-1,
                        destination.x+1, destination.y+2, destination.z+1),
                e -> true)
                .stream().findFirst()
                .ifPresent(e -> e.setPos(originalPos.x, originalPos.y, originalPos.z));

        // AoE explosion at old position
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                originalPos.x, originalPos.y+0.5, originalPos.z, 3, 0.3, 0.3, 0.3, 0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                originalPos.x, originalPos.y+0.5, originalPos.z, 12, 0.4, 0.4, 0.4, 0.05);

        // The distance filter cuts the box search down to a sphere, so an entity at a box corner,
        // about 4.3 blocks away (2.5 × √3), takes no damage.
        level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(originalPos.x-EXPL_RADIUS, originalPos.y-EXPL_RADIUS,
                        originalPos.z-EXPL_RADIUS, originalPos.x+EXPL_RADIUS, originalPos.y+EXPL_RADIUS,
                        originalPos.z+EXPL_RADIUS),
                e -> e != player && e.isAlive() && e.position().distanceTo(originalPos) <= EXPL_RADIUS)
                .forEach(e -> e.hurt(level.damageSources().playerAttack(player), EXPL_DAMAGE));

        player.displayClientMessage(
                net.minecraft.network.chat.Component.literal("Swapped with echo!").withColor(0xFF88CCFF),
                true);
    }

    private static void spawnSwapParticles(ServerLevel level, Vec3 pos) {
        // Particles are raised one block so they surround the body rather than the feet.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                pos.x, pos.y+1, pos.z, 20, 0.4, 0.6, 0.4, 0.05);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                pos.x, pos.y+1, pos.z, 10, 0.3, 0.5, 0.3, 0.03);
    }

    private static LivingEntity getNearestTarget(Player player, ServerLevel level) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle().normalize();
        // The exclusion set holds the player plus every CopiedBodyEntity in the same cube, so
        // echoes are never picked as swap targets.
        java.util.Set<java.util.UUID> exclude = new java.util.HashSet<>();
        exclude.add(player.getUUID());
        level.getEntitiesOfClass(CopiedBodyEntity.class,
                new net.minecraft.world.phys.AABB(eye.x-TARGET_RANGE,eye.y-TARGET_RANGE,eye.z-TARGET_RANGE,
                                                    eye.x+TARGET_RANGE,eye.y+TARGET_RANGE,eye.z+TARGET_RANGE),
                e -> true).forEach(e -> exclude.add(e.getUUID()));

        // The cone test aims from the eyes at each entity's mid-height, and a dot product above
        // 0.6 means within about 53 degrees of the look vector. An entity 60 degrees off (dot 0.5)
        // is rejected. The nearest survivor by distance to the player wins, or null if none are
        // left.
        return level.getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(eye.x-TARGET_RANGE,eye.y-TARGET_RANGE,eye.z-TARGET_RANGE,
                                                            eye.x+TARGET_RANGE,eye.y+TARGET_RANGE,eye.z+TARGET_RANGE),
                        e -> !exclude.contains(e.getUUID()) && e.isAlive())
                .stream()
                .filter(e -> e.position().add(0, e.getBbHeight()/2, 0)
                        .subtract(eye).normalize().dot(look) > 0.6)
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }
}
