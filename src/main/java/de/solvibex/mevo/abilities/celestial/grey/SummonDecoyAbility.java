/*
 * Creates a short-lived copy of the player at their position, hides the player and turns mobs that
 * were targeting the player onto the copy. The copy's entity type comes from the player's current
 * shapeshift shape, with an armor stand as the fallback. A static map links each player to one
 * clone UUID so getClonePosition can find it. Tasks scheduled CLONE_DURATION ticks later discard
 * the clone, clear the map entry and end the player's invisibility.
 */
package de.solvibex.mevo.abilities.celestial.grey;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.shapeshifting.TransformData;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns a fading decoy clone and grants temporary invisibility for evasion.
 */
public class SummonDecoyAbility extends Ability {
    private static final int CLONE_DURATION = 140; // ticks
    private static final float INVIS_DURATION_TICKS = 60;
    /**
     * Player UUID to the UUID of that player's latest clone; a new summon overwrites the entry,
     * which is cleared by the discard task or by getClonePosition once the clone is gone.
     */
    private static final Map<UUID, UUID> ACTIVE_CLONES = new HashMap<>();

    public SummonDecoyAbility() {
        super("summon_decoy", 15.0f, 75, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.SUMMON);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server players can summon; any other Player does nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        Vec3 pos = player.position();

        String shape = getCurrentShape(sp);
        spawnClone(sp, level, pos, shape);

        // Set for 160 ticks, but the task below removes invisibility at CLONE_DURATION (140
        // ticks), when the clone vanishes.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 160, 0, false, false, false));

        // Runs 140 ticks later using the captured player and level, whether or not the clone still
        // exists.
        ServerScheduler.scheduleDelayed(CLONE_DURATION, () -> {
            player.removeEffect(MobEffects.INVISIBILITY);
            player.displayClientMessage(Component.literal("Clone faded.").withColor(0xFFCCCCCC), true);
        }, level);

        player.displayClientMessage(Component.literal("Clone summoned.").withColor(0xFF88CCFF), true);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // No NPC variant
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    // Helper: spawn a clone entity or armor stand
    private static void spawnClone(ServerPlayer player, ServerLevel level, Vec3 pos, String shape) {
        // A null shape, one that does not parse as a resource location, or one naming no
        // registered entity type falls back to an armor stand.
        ResourceLocation entityId = shape != null ? ResourceLocation.tryParse(shape) : null;
        EntityType<?> type = entityId != null ? BuiltInRegistries.ENTITY_TYPE.getOptional(entityId).orElse(null) : null;
        if (type == null) {
            type = EntityType.ARMOR_STAND;
        }

        net.minecraft.world.entity.Entity clone = type.create(level);
        // If the type cannot be instantiated, nothing is spawned, recorded or redirected.
        if (clone == null) return;

        clone.setPos(pos.x, pos.y, pos.z);
        clone.setYRot(player.getYRot());
        clone.setXRot(player.getXRot());
        // Only Mob clones get AI disabled and invulnerability; an armor stand is not a Mob and is
        // left as created.
        if (clone instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setInvulnerable(true);
        }

        level.addFreshEntity(clone);
        level.sendParticles(ParticleTypes.PORTAL,
                pos.x, pos.y + 1, pos.z,
                30, 0.4, 0.8, 0.4, 0.05);

        UUID cloneId = clone.getUUID();
        ACTIVE_CLONES.put(player.getUUID(), cloneId);

        ServerScheduler.scheduleDelayed(CLONE_DURATION, () -> {
            // Looks the clone up by UUID instead of holding the reference, so a clone already gone
            // is skipped; the map entry is cleared either way.
            var e = level.getEntity(cloneId);
            if (e != null) {
                level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + 1, e.getZ(),
                        15, 0.3, 0.5, 0.3, 0.02);
                e.discard();
            }
            ACTIVE_CLONES.remove(player.getUUID());
        }, level);

        // Redirect nearby mobs
        redirectMobTargets(player, level, pos, clone);
    }

    private static void redirectMobTargets(Player player, ServerLevel level,
                                            Vec3 pos, net.minecraft.world.entity.Entity clone) {
        // Mob targets must be living entities, so a non-living clone type leaves every target
        // unchanged.
        if (!(clone instanceof LivingEntity cloneLiving)) return;

        // Searches a box 40 blocks wide and deep and 20 tall centred on the summon position; only
        // mobs whose current target matches this player's UUID switch to the clone.
        level.getEntitiesOfClass(Mob.class,
                new AABB(pos.x - 20, pos.y - 10, pos.z - 20,
                        pos.x + 20, pos.y + 10, pos.z + 20),
                mob -> mob.getTarget() != null && mob.getTarget().getUUID().equals(player.getUUID()))
                .forEach(mob -> mob.setTarget(cloneLiving));
    }

    /**
     * Get the position of a player's active clone.
     */
    public static Optional<Vec3> getClonePosition(UUID playerId, ServerLevel level) {
        UUID cloneId = ACTIVE_CLONES.get(playerId);
        if (cloneId == null) return Optional.empty();
        var e = level.getEntity(cloneId);
        // A missing or dead clone drops its stale entry, so later calls return empty without a
        // level lookup.
        if (e == null || !e.isAlive()) {
            ACTIVE_CLONES.remove(playerId);
            return Optional.empty();
        }
        // Returns the clone's centre, its feet raised by half its bounding-box height; for example
        // a 2.0-tall clone at y 64 gives y 65.
        return Optional.of(e.position().add(0, e.getBbHeight() / 2, 0));
    }

    private static String getCurrentShape(ServerPlayer player) {
        // A shape is found only when the ServerPlayer itself implements TransformData; otherwise
        // null, which gives an armor stand clone.
        if (player instanceof de.solvibex.mevo.shapeshifting.TransformData td) {
            return td.getCurrentShape();
        }
        return null;
    }
}
