/*
 * Swaps a player for a combat clone while the toggle is on. onEnabled spawns a FrenzyCloneEntity
 * scaled by race points, puts clone and owner on a shared scoreboard team, and records the pair in
 * CLONE_MAP. The static onPlayerTick keeps every mapped owner invisible, invulnerable and hovering
 * behind their clone. When the clone is gone, it forces a weakened return. returnToBody undoes all
 * of this, and CLONE_MAP is the state every method reads to decide whether a frenzy is active.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.FrenzyCloneEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Blood Frenzy: requires 50% HP to activate.
 * Spawns a crimson clone at the player's position; the player disappears (invisible, floating).
 * Re-pressing ability returns to body. Clone death/despawn forces return and sets body HP to 25%.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class BloodFrenzyAbility extends ToggleAbility {

    /**
     * Race points at or below this value give amp 0, so the clone has only its base stats.
     */
    private static final int BASE_TIER = 2;

    private static final String TEAM_NAME = "mevo_frenzy_team";

    private static final DustParticleOptions CRIMSON =
            new DustParticleOptions(new Vector3f(0.8f, 0.05f, 0.05f), 1.2f);

    /** ownerUUID → cloneEntityUUID */
    private static final Map<UUID, UUID> CLONE_MAP = new HashMap<>();

    /** ownerUUID → name of the team the owner was on before the frenzy */
    private static final Map<UUID, String> ORIGINAL_TEAMS = new HashMap<>();

    public BloodFrenzyAbility() {
        super("blood_frenzy", 1.0f, 25, 1, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        // For example, with 20 max health, 9.9 is refused and 10 is allowed.
        if (sp.getHealth() < sp.getMaxHealth() * 0.5f) {
            sp.displayClientMessage(
                    Component.literal("Need 50%+ health to activate Blood Frenzy!")
                            .withStyle(ChatFormatting.RED), true);
            forceDisable(player, level);
            return;
        }

        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // For example, 4 race points give amp 2: max health 30, attack 9, speed 0.95 and armour 2.
        int amp  = Math.max(0, tier - BASE_TIER);

        // Spawn clone at player's exact position
        FrenzyCloneEntity clone = new FrenzyCloneEntity(ModEntities.FRENZY_CLONE.get(), level);
        clone.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), 0.0f);
        clone.setOwnerUUID(sp.getUUID());

        setAttribute(clone, Attributes.MAX_HEALTH,  20.0 + 5 * amp);
        setAttribute(clone, Attributes.ATTACK_DAMAGE, 5.0 + 2 * amp);
        setAttribute(clone, Attributes.MOVEMENT_SPEED, 0.75 + amp * 0.1);
        setAttribute(clone, Attributes.ARMOR, amp);
        // The clone starts at 20 health whatever its max health is.
        clone.setHealth(20.0f);

        // The shared team has friendly fire off and collision set to never, so owner and clone
        // cannot hurt or push each other.
        addToTeam(clone.getScoreboardName(), sp, level);
        clone.setCustomName(Component.literal(sp.getName().getString()).withStyle(ChatFormatting.DARK_RED));
        clone.setCustomNameVisible(false);

        level.addFreshEntity(clone);
        // The mapping is written only after the clone is added to the level, and onPlayerTick then
        // starts tracking this owner.
        CLONE_MAP.put(sp.getUUID(), clone.getUUID());

        // Player becomes invisible and floats above clone
        sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false, false));
        sp.noPhysics = true;
        sp.setNoGravity(true);
        sp.setInvulnerable(true);
        sp.setDeltaMovement(Vec3.ZERO);

        spawnCrimsonParticles(sp, level);
        sp.displayClientMessage(
                Component.literal("Blood Frenzy!")
                        .withStyle(ChatFormatting.DARK_RED), true);
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        returnToBody(sp, level, false);
    }

    @Override
    public void onTick(Player player, ServerLevel level) {
        // Per-tick handling happens in onPlayerTick
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs for every player each tick; only owners with an entry in CLONE_MAP are affected.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID cloneUUID = CLONE_MAP.get(sp.getUUID());
        if (cloneUUID == null) return;

        ServerLevel level = sp.serverLevel();
        Entity cloneEntity = level.getEntity(cloneUUID);

        // getEntity returns null when the clone is discarded or not loaded, so unloading counts
        // the same as death.
        if (cloneEntity == null || !cloneEntity.isAlive()) {
            // Clone died or is gone — return player weakened
            CLONE_MAP.remove(sp.getUUID());
            AbilityHandler.getAbility("blood_frenzy")
                    .filter(a -> a instanceof BloodFrenzyAbility)
                    .map(a -> (BloodFrenzyAbility) a)
                    .ifPresent(a -> {
                        returnToBody(sp, level, true);
                        a.forceDisable(sp, level);
                    });
            return;
        }

        // Keep player frozen, invisible, and floating above the clone
        sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false, false));
        sp.noPhysics = true;
        sp.setNoGravity(true);
        sp.setInvulnerable(true);
        sp.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Two blocks behind the clone's facing and 0.5 above its head. For example, a clone at (0,
        // 64, 0) facing +z with height 1.8 puts the player at (0, 66.3, -2).
        Vec3 floatPos = cloneEntity.position()
                .add(cloneEntity.getLookAngle().scale(-2.0))
                .add(0, cloneEntity.getBbHeight() + 0.5, 0);
        // An empty relative-flag set makes the coordinates absolute; the player keeps their own
        // rotation.
        sp.teleportTo(level, floatPos.x, floatPos.y, floatPos.z, java.util.Set.of(), sp.getYRot(), sp.getXRot());
    }

    /**
     * Shared by a normal toggle-off and a forced return. fromDeath only selects the health penalty
     * and the message.
     */
    private static void returnToBody(ServerPlayer sp, ServerLevel level, boolean fromDeath) {
        UUID cloneUUID = CLONE_MAP.remove(sp.getUUID());
        Vec3 returnPos = null;
        if (cloneUUID != null) {
            // The clone's position is used only if the entity is still loaded; otherwise the
            // player is not moved.
            Entity e = level.getEntity(cloneUUID);
            if (e != null) {
                returnPos = e.position();
                e.discard();
            }
        }

        sp.removeEffect(MobEffects.INVISIBILITY);
        sp.noPhysics = false;
        sp.setNoGravity(false);
        sp.setInvulnerable(false);

        if (returnPos != null) {
            sp.teleportTo(level, returnPos.x, returnPos.y, returnPos.z, java.util.Set.of(), sp.getYRot(), sp.getXRot());
        }

        removeFromTeam(sp, level);

        if (fromDeath) {
            // Sets health to a quarter of max health, even if the player had more; for example, 20
            // max gives 5.
            sp.setHealth(sp.getMaxHealth() * 0.25f);
            sp.displayClientMessage(
                    Component.literal("Your clone was destroyed! You return weakened.")
                            .withStyle(ChatFormatting.DARK_RED), true);
        } else {
            sp.displayClientMessage(Component.literal("Returned to body.").withStyle(ChatFormatting.GRAY), true);
        }

        spawnCrimsonParticles(sp, level);
    }

    /** Disables the frenzy if active; returns false when no clone is active. */
    public static boolean handleReturnToBody(ServerPlayer sp) {
        // Returns true whenever a clone was mapped, even if no BloodFrenzyAbility is registered to
        // disable.
        if (!CLONE_MAP.containsKey(sp.getUUID())) return false;
        AbilityHandler.getAbility("blood_frenzy")
                .filter(a -> a instanceof BloodFrenzyAbility)
                .map(a -> (BloodFrenzyAbility) a)
                .ifPresent(a -> a.forceDisable(sp, sp.serverLevel()));
        return true;
    }

    /** Returns true if owner currently has a clone active. */
    public static boolean isActive(UUID ownerUUID) {
        return CLONE_MAP.containsKey(ownerUUID);
    }

    private static void addToTeam(String cloneScoreName, ServerPlayer owner, ServerLevel level) {
        ServerScoreboard scoreboard = level.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        // The team is created lazily on first use and then reused by every owner.
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_NAME);
            team.setAllowFriendlyFire(false);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        // The clone's scoreboard name is its entity identifier, which puts it on the team before
        // it is added to the level.
        scoreboard.addPlayerToTeam(cloneScoreName, team);
        PlayerTeam ownerTeam = scoreboard.getPlayersTeam(owner.getScoreboardName());
        // Skipping the frenzy team itself keeps a repeated activation from recording it as the
        // owner's original team.
        if (ownerTeam != null && !ownerTeam.equals(team)) {
            ORIGINAL_TEAMS.put(owner.getUUID(), ownerTeam.getName());
        }
        scoreboard.addPlayerToTeam(owner.getScoreboardName(), team);
    }

    private static void removeFromTeam(ServerPlayer owner, ServerLevel level) {
        ServerScoreboard scoreboard = level.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        // The saved name is removed before the team check, so it never outlives a return even if
        // the frenzy team was deleted.
        String originalName = ORIGINAL_TEAMS.remove(owner.getUUID());
        if (team == null) return;
        // Only remove the owner if still on the frenzy team
        String name = owner.getScoreboardName();
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(name);
        // If the owner has moved to another team since activating, they are left there and the
        // saved team is ignored.
        if (team.equals(currentTeam)) {
            scoreboard.removePlayerFromTeam(name, team);
            PlayerTeam original = originalName == null ? null : scoreboard.getPlayerTeam(originalName);
            // The original team is restored only if it still exists under that name.
            if (original != null) {
                scoreboard.addPlayerToTeam(name, original);
            }
        }
    }

    private static void setAttribute(LivingEntity e, Holder<Attribute> attr, double val) {
        AttributeInstance instance = e.getAttribute(attr);
        // Entities without the attribute are skipped silently.
        if (instance != null) instance.setBaseValue(val);
    }

    private static void spawnCrimsonParticles(ServerPlayer sp, ServerLevel level) {
        for (int i = 0; i < 20; i++) {
            double angle = Math.random() * Math.PI * 2;
            // The radius runs from 0.4 to 0.9 blocks and the height from 0.5 to 1.5 blocks above
            // the feet; a count of 1 with zero spread places each particle exactly there.
            double r     = 0.4 + Math.random() * 0.5;
            level.sendParticles(CRIMSON,
                    sp.getX() + r * Math.cos(angle), sp.getY() + 0.5 + Math.random(), sp.getZ() + r * Math.sin(angle),
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                sp.getX(), sp.getY() + 1.0, sp.getZ(),
                6, 0.3, 0.4, 0.3, 0.05);
    }
}
