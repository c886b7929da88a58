package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.AbilityTagHandler;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.shapeshifting.TransformData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SummonEchoAbility extends Ability {

    /**
     * Owning player UUID to echo entity UUID; at most one echo per player, replaced on every cast.
     */
    private static final Map<UUID, UUID> ECHO_MAP = new HashMap<>();
    private static final String ABILITY_ID = "summon_echo";

    public SummonEchoAbility() {
        super(ABILITY_ID, 1f, 25, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.SUMMON);
    }

    @Override public boolean isSelectable() { return true; }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // The old echo is removed first, so a cast that then fails to spawn leaves the player with
        // no echo.
        removeEcho(serverPlayer.getUUID(), level);
        spawnEcho(serverPlayer, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    private static void spawnEcho(ServerPlayer player, ServerLevel level) {
        UUID playerId = player.getUUID();
        Vec3 spawnPos = findPlacementPos(player, level);
        String shape = null;
        // A player carrying a shapeshift form gets an echo of that form's entity type; otherwise a
        // copy of their own body is used.
        if (player instanceof TransformData td) shape = td.getCurrentShape();

        Entity echo;
        if (shape != null && !shape.isBlank()) {
            // The form must parse as a resource location that names a registered entity type;
            // anything else aborts with a message.
            ResourceLocation id = ResourceLocation.tryParse(shape);
            EntityType<?> type = id != null ? BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null) : null;
            if (type == null) {
                player.displayClientMessage(Component.literal("Cannot place echo for this form.").withColor(0xFFFF4444), true);
                return;
            }
            Entity shaped = type.create(level);
            // create can return null, in which case the cast ends with no message.
            if (shaped == null) return;
            shaped.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            shaped.setYRot(player.getYRot());
            shaped.setXRot(player.getXRot());
            // Mobs are frozen and made invulnerable; non-mob entities of the form get neither.
            if (shaped instanceof Mob mob) {
                mob.setNoAi(true);
                mob.setInvulnerable(true);
            }
            shaped.setNoGravity(false);
            shaped.setGlowingTag(true);
            echo = shaped;
        } else {
            CopiedBodyEntity body = new CopiedBodyEntity(ModEntities.COPIED_BODY.get(), level);
            body.setOwner(player.getUUID(), player.getScoreboardName());
            body.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            body.setYRot(player.getYRot());
            body.setXRot(player.getXRot());
            body.setNoGravity(false);
            body.setGlowingTag(true);
            echo = body;
        }

        // The echo is tracked in ECHO_MAP and in AbilityTagHandler only after it has been added to
        // the level.
        level.addFreshEntity(echo);
        ECHO_MAP.put(playerId, echo.getUUID());
        AbilityTagHandler.registerSummon(playerId, ABILITY_ID, echo.getUUID());
        level.sendParticles(ParticleTypes.PORTAL, spawnPos.x, spawnPos.y + 1, spawnPos.z, 20, 0.4, 0.8, 0.4, 0.05);
        player.displayClientMessage(Component.literal("Echo placed.").withColor(0xFF88CCFF), true);
    }

    private static final double PLACE_RANGE = 10.0;

    /**
     * Steps from the eye in quarter-block increments up to 10 blocks and keeps the last sample
     * before the first non-air block, then lowers it by eye height to give a feet position.
     * Example: a wall 3.1 blocks ahead is first met at 3.25, so the echo stands at the 3.0 sample;
     * a block directly in front returns the player's own feet.
     */
    private static Vec3 findPlacementPos(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle().normalize();
        double step = 0.25;
        Vec3 pos = eye;
        for (double d = step; d <= PLACE_RANGE; d += step) {
            Vec3 next = eye.add(dir.scale(d));
            BlockPos bp = BlockPos.containing(next);
            if (!level.getBlockState(bp).isAir()) {
                return pos.subtract(0, player.getEyeHeight(), 0);
            }
            pos = next;
        }
        // With no block in range the echo goes 10 blocks out, possibly in mid-air, with its
        // no-gravity flag cleared.
        return pos.subtract(0, player.getEyeHeight(), 0);
    }

    private static final double LEASH_DISTANCE = 25.0;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID playerId = player.getUUID();
        UUID echoId = ECHO_MAP.get(playerId);
        if (echoId == null) return;

        ServerLevel level = (ServerLevel) player.level();
        // Only the player's current level is searched, so after a dimension change the echo counts
        // as gone and removeEcho discards it from whichever level holds it.
        Entity echo = level.getEntity(echoId);
        if (echo == null || !echo.isAlive()) {
            removeEcho(playerId, level);
            return;
        }

        // Straight-line distance between the two entities, checked every tick.
        if (player.distanceTo(echo) > LEASH_DISTANCE) {
            removeEcho(playerId, level);
            player.displayClientMessage(Component.literal("Echo faded — too far away.").withColor(0xFFCCCCCC), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeEcho(player.getUUID(), (ServerLevel) player.level());
        }
    }

    /**
     * Works when the player has no echo: the map entry and summon registration are cleared either
     * way, and the entity, looked up first in the given level and then in every level, is
     * discarded with a puff of particles.
     */
    private static void removeEcho(UUID playerId, ServerLevel level) {
        UUID echoId = ECHO_MAP.remove(playerId);
        AbilityTagHandler.clearSummon(playerId, ABILITY_ID);
        if (echoId != null) {
            Entity e = level.getEntity(echoId);
            if (e == null) {
                for (ServerLevel other : level.getServer().getAllLevels()) {
                    e = other.getEntity(echoId);
                    if (e != null) break;
                }
            }
            if (e != null) {
                ((ServerLevel) e.level()).sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + 1, e.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
                e.discard();
            }
        }
    }

    /**
     * Returns the echo's bounding-box centre, or empty when no live echo exists in the given
     * level; a missing or dead echo there is removed as a side effect.
     */
    public static Optional<Vec3> getEchoPosition(UUID playerId, ServerLevel level) {
        UUID echoId = ECHO_MAP.get(playerId);
        if (echoId == null) return Optional.empty();
        Entity e = level.getEntity(echoId);
        if (e == null || !e.isAlive()) { removeEcho(playerId, level); return Optional.empty(); }
        return Optional.of(e.position().add(0, e.getBbHeight() / 2, 0));
    }

    /**
     * Checks only the map, so it can report true for an echo that died since the last tick or
     * lookup.
     */
    public static boolean hasEcho(UUID playerId) { return ECHO_MAP.containsKey(playerId); }
}
