package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.shapeshifting.TransformData;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Summon Decoy — summons one or more decoy clones that draw enemy attention.
 *
 * <p>When False Fog is active at the caster's position, two human copies are
 * spawned beside the caster instead of a single clone.</p>
 *
 * <p>Normally only one clone is created, matching the caster's current shape.
 * The caster is made invisible while the decoy is active. All clones expire
 * after {@value #CLONE_DURATION} ticks (7 s) and despawn.</p>
 *
 * <p>Nearby mobs that are already targeting the caster switch to the clone.</p>
 */
public class SummonDecoyAbility extends Ability {

    /** How long each clone lives in ticks (7 seconds). */
    private static final int CLONE_DURATION = 7 * 20;

    /** Active clones keyed by caster UUID → list of clone UUIDs. */
    private static final Map<UUID, List<UUID>> ACTIVE_CLONES = new HashMap<>();

    public SummonDecoyAbility() {
        super("summon_decoy", 15f, 75, Set.of());
        this.canBeUsedByNPC = true;
        this.abilityTags = Set.of(AbilityTag.SUMMON);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 pos = player.position();
        boolean inFog = DomainFalseFogAbility.isInFog(pos);

        if (inFog) {
            // Spawn 2 copies; together with the caster there are 3 figures in the fog.
            spawnFogCopies(sp, level, pos);
        } else {
            spawnStandardClone(sp, level, pos);
        }

        // Caster becomes briefly invisible while the decoy confuses observers
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, CLONE_DURATION + 20, 0, false, false, false));
        // The effect lasts CLONE_DURATION + 20 ticks, but this task strips it at CLONE_DURATION,
        // so this timer, not the effect length, decides when the caster becomes visible again.
        ServerScheduler.scheduleDelayed(CLONE_DURATION, () -> {
            player.removeEffect(MobEffects.INVISIBILITY);
            player.displayClientMessage(
                    Component.literal("Decoy faded.").withColor(0xFFCCCCCC), true);
        }, level);

        player.displayClientMessage(
                Component.literal(inFog
                        ? "The decoys emerge from the fog."
                        : "Decoy summoned.")
                        .withColor(0xFF88CCFF), true);
    }

    /** Spawns a single entity clone matching the player's current form. */
    private static void spawnStandardClone(ServerPlayer player, ServerLevel level, Vec3 pos) {
        String shape = getCurrentShape(player);
        ResourceLocation entityId = shape != null
                ? ResourceLocation.tryParse(shape)
                : null;
        EntityType<?> type = entityId != null
                ? BuiltInRegistries.ENTITY_TYPE.getOptional(entityId).orElse(null)
                : null;
        // A missing shape, an unparsable id or an unregistered id all fall back to an armor stand,
        // so a clone always has a type.
        if (type == null) type = EntityType.ARMOR_STAND;

        Entity cloneEntity = type.create(level);
        if (cloneEntity == null) return;

        cloneEntity.setPos(pos.x, pos.y, pos.z);
        cloneEntity.setYRot(player.getYRot());

        // An armor stand is not a Mob and so gets neither flag. Only mob clones are frozen and
        // made invulnerable.
        if (cloneEntity instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setInvulnerable(true);
        }
        level.addFreshEntity(cloneEntity);
        level.sendParticles(ParticleTypes.PORTAL, pos.x, pos.y + 1, pos.z, 30, 0.4, 0.8, 0.4, 0.05);

        UUID cloneId = cloneEntity.getUUID();
        // Ids are appended in spawn order, so index 0 is the oldest clone. getClonePosition relies
        // on this.
        ACTIVE_CLONES.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(cloneId);

        // AI-mobs near caster that target the caster switch to the clone
        if (cloneEntity instanceof LivingEntity cloneLiving) {
            // The search box is 40 × 20 × 40 blocks around the spawn point. Only mobs already
            // targeting the caster are redirected. Others keep their target.
            level.getEntitiesOfClass(Mob.class,
                    new AABB(pos.x - 20, pos.y - 10, pos.z - 20, pos.x + 20, pos.y + 10, pos.z + 20),
                            m -> m.getTarget() != null && m.getTarget().getUUID().equals(player.getUUID()))
                    .forEach(m -> m.setTarget(cloneLiving));
        }

        Entity finalClone = cloneEntity;
        ServerScheduler.scheduleDelayed(CLONE_DURATION, () -> {
            if (finalClone.isAlive()) {
                level.sendParticles(ParticleTypes.POOF,
                        finalClone.getX(), finalClone.getY() + 1, finalClone.getZ(),
                        15, 0.3, 0.5, 0.3, 0.02);
                finalClone.discard();
            }
            // The id is removed even if the clone died earlier. An empty list stays in the map.
            List<UUID> ids = ACTIVE_CLONES.get(player.getUUID());
            if (ids != null) ids.remove(cloneId);
        }, level);
    }

    /**
     * Spawns 2 HumanNPCEntity copies around the caster when False Fog is active.
     * The copies attack players outside the caster's party and are leashed to
     * the caster so they do not stray too far.
     */
    private static void spawnFogCopies(ServerPlayer caster, ServerLevel level, Vec3 pos) {
        UUID casterId = caster.getUUID();
        String raceId = caster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRaceId();

        // positions offset one block to either side of the caster along the x axis
        Vec3 fogCenter = pos;
        Vec3[] spawnPositions = {
                pos.add(1, 0, 0),
                pos.add(-1, 0, 0),
        };

        for (Vec3 spawnPos : spawnPositions) {
            HumanNPCEntity npc = new HumanNPCEntity(ModEntities.HUMAN_NPC.get(), level);
            if (raceId != null && !raceId.isEmpty()) npc.setRaceId(raceId);
            npc.setVictimUUID(casterId);
            npc.setHostile(true);
            npc.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, caster.getYRot(), 0f);

            // Retaliate when hurt, otherwise attack players other than the caster and its party; roam otherwise
            npc.targetSelector.removeAllGoals(g -> true);
            npc.targetSelector.addGoal(1, new HurtByTargetGoal(npc));
            // Only server players count as targets, never the caster or its party members. Mobs
            // are attacked only through HurtByTargetGoal.
            npc.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(npc, Player.class, true,
                    t -> t instanceof ServerPlayer tp
                            && !tp.getUUID().equals(casterId)
                            && !PartyManager.arePartyMembers(casterId, tp.getUUID())));
            npc.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(npc, 0.8));

            // Copies track back toward caster (leash) so they don't wander off
            scheduleLeash(npc, caster, level);

            level.addFreshEntity(npc);
            level.sendParticles(ParticleTypes.PORTAL,
                    spawnPos.x, spawnPos.y + 1, spawnPos.z, 20, 0.4, 0.8, 0.4, 0.05);

            UUID npcId = npc.getUUID();
            ACTIVE_CLONES.computeIfAbsent(casterId, k -> new ArrayList<>()).add(npcId);

            ServerScheduler.scheduleDelayed(CLONE_DURATION, () -> {
                if (npc.isAlive()) npc.discard();
                List<UUID> ids = ACTIVE_CLONES.get(casterId);
                if (ids != null) ids.remove(npcId);
            }, level);
        }
    }

    /** Repeatedly checks distance from the caster and pulls the copy back if it is more than 12 blocks away. */
    private static void scheduleLeash(HumanNPCEntity npc, ServerPlayer caster, ServerLevel level) {
        // One-element array so the lambdas can share a flag that can be changed. Once false, it
        // stays false and stops the repeat.
        final boolean[] alive = {true};
        ServerScheduler.scheduleRepeating(10, 10, CLONE_DURATION, () -> {
            if (!alive[0] || !npc.isAlive()) { alive[0] = false; return; }
            Vec3 npcPos = npc.position();
            Vec3 center = caster.position();
            if (npcPos.distanceTo(center) > 12.0) {
                npc.setTarget(null);
                // walk back toward caster
                Vec3 toCenter = center.subtract(npcPos).normalize().scale(0.4);
                npc.setDeltaMovement(toCenter.x, npc.getDeltaMovement().y, toCenter.z);
            }
        }, level, () -> alive[0] && npc.isAlive());
    }

    private static String getCurrentShape(ServerPlayer player) {
        if (player instanceof TransformData td) return td.getCurrentShape();
        return null;
    }

    /**
     * Returns the world position (at half its height) of the oldest active
     * clone for this player, if any.
     */
    public static Optional<Vec3> getClonePosition(UUID playerId, ServerLevel level) {
        List<UUID> ids = ACTIVE_CLONES.get(playerId);
        if (ids == null || ids.isEmpty()) return Optional.empty();
        // Drop the oldest entry if it is no longer alive
        UUID first = ids.get(0);
        // Only the oldest entry is checked. If it is dead it is removed and this call returns
        // empty, even when newer clones are alive. The next call checks the next entry.
        Entity e = level.getEntity(first);
        if (e == null || !e.isAlive()) { ids.remove(first); return Optional.empty(); }
        // Aims at mid-height, for example y + 0.9 for an entity 1.8 blocks tall.
        return Optional.of(e.position().add(0, e.getBbHeight() / 2.0, 0));
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override public boolean isSelectable() { return true; }
}
