package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Undead Creature passive ability.
 *
 * Effects per tick:
 *   - Refreshes Night Vision every 3 s (4 s duration).
 *   - Keeps hunger bar full (prevents food depletion entirely).
 *   - In direct sunlight: below tier 3 the player is set on fire for 2 s;
 *     from tier 3 on the fire is cleared and Weakness I is applied instead.
 *
 * Passive effects (enforced by registered event handlers in this class):
 *   - Healing is turned into 4 × (amplifier + 1) magic damage.
 *   - Regeneration is blocked for 15 s after being hit by a mob or player
 *     whose main-hand weapon carries the Smite enchantment.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class UndeadCreaturePassive extends PassiveAbility {

    private static final int EFFECT_DUR       = 80;
    private static final int REGEN_SUPPRESS_TICKS = 300; // 15 seconds

    // Tracks which players have regen suppressed and until which gameTime
    private static final Map<UUID, Long> REGEN_SUPPRESSED =
            Collections.synchronizedMap(new HashMap<>());

    // Players a Healing splash potion is bursting on, with its amplifier (cleared the next tick)
    private static final Map<UUID, Integer> SPLASHED_BY_HEALING = new ConcurrentHashMap<>();

    // UUIDs of players that currently have this passive
    public static final Set<UUID> ACTIVE_PLAYERS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    public UndeadCreaturePassive(Set<String> allowedRaces) {
        super("undead_creature_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
        REGEN_SUPPRESSED.remove(player.getUUID());
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.removeEffect(MobEffects.WEAKNESS);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {

        ACTIVE_PLAYERS.add(player.getUUID()); // keep fast-lookup set current

        // ── Night Vision (refreshed every 3 s) ───────────────────────────────
        if (level.getGameTime() % 60 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION,
                    EFFECT_DUR, 0, false, false, false));
        }

        // ── Keep food full ───────────────────────────────────────────────────
        // Undead don't need sustenance — hunger never depletes
        if (player.getFoodData().getFoodLevel() < 20) {
            player.getFoodData().setFoodLevel(20);
        }

        // ── Sunlight damage ──────────────────────────────────────────────────
        // Check every 10 ticks (0.5 s)
        if (level.getGameTime() % 10 == 0 && isInDirectSunlight(player, level)) {
            int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
            if (tier < 3)  {
                // Below tier 3 the sun sets the player on fire for 2 s
                player.igniteForSeconds(2.0f);
            } else {
                // From tier 3 on: no burning, a brief Weakness I instead
                player.clearFire();
                player.addEffect(new MobEffectInstance(
                        MobEffects.WEAKNESS, 40, 0, false, true, true));
            }
        }

        // ── Regen suppression tick-down ───────────────────────────────────────
        UUID uid = player.getUUID();
        Long suppressExpiry = REGEN_SUPPRESSED.get(uid);
        if (suppressExpiry != null) {
            if (level.getGameTime() < suppressExpiry) {
                // Still suppressed — keep removing Regeneration if it tried to apply
                player.removeEffect(MobEffects.REGENERATION);
            } else {
                // Suppression expired — clean up
                REGEN_SUPPRESSED.remove(uid);
            }
        }
    }

    // ── Event handlers ────────────────────────────────────────────────────────

    /**
     * Suppresses Regeneration for 15 s when the player is hit by a mob or
     * player holding a weapon enchanted with minecraft:smite.
     * The hit itself is not cancelled.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!ACTIVE_PLAYERS.contains(player.getUUID())) {
            return; // not our player or not ready
        }

        if (!(player.level() instanceof ServerLevel level)) return;

        DamageSource source = event.getSource();
        if (source.is(DamageTypeTags.NO_ANGER)) {
        }
        String msgId = source.type().msgId();
        if ((msgId.equals("mob") || msgId.equals("player")) && attackerHasSmite(source)) {
            // Suppress Regeneration for 15 s
            REGEN_SUPPRESSED.put(player.getUUID(), level.getGameTime() + REGEN_SUPPRESS_TICKS);
            player.removeEffect(MobEffects.REGENERATION);

            // Brief action-bar notification so the player understands what happened
            player.displayClientMessage(
                    Component.literal("Smite! Regen suppressed for 15s.")
                             .withStyle(ChatFormatting.YELLOW),
                    true // overlay (action bar), not chat box
            );
        }
    }

    /**
     * Returns true if the entity that dealt this damage is holding an item
     * enchanted with minecraft:smite.
     */
    private static boolean attackerHasSmite(DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity attacker))
            return false;

        var weapon = attacker.getMainHandItem();
        if (weapon.isEmpty()) return false;

        return weapon.getEnchantments().keySet().stream().anyMatch(e ->
                e.unwrapKey().map(k -> k.location().equals(
                        ResourceLocation.withDefaultNamespace("smite")
                )).orElse(false)
        );
    }

    /**
     * Intercepts Healing effects.
     *
     * Healing is removed on the next tick and the player instead loses
     *   4 × (amplifier + 1) magic damage
     * e.g. Healing II deals 8 magic damage.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!ACTIVE_PLAYERS.contains(player.getUUID())) {
            return; // not our player or not ready
        }

        if (!(player.level() instanceof ServerLevel level)) return;

        Holder<MobEffect> effect = event.getEffectInstance().getEffect();

        if (effect.is(MobEffects.HEAL)) {
            int   amp     = event.getEffectInstance().getAmplifier() + 1; // amplifier is 0-indexed
            float damage  = 4.0f * amp;

            // Removal and damage are deferred to the next server tick
            ServerScheduler.scheduleDelayed(1, () -> {
                player.removeEffect(MobEffects.HEAL);
                player.hurt(level.damageSources().magic(), damage);
            }, level);
        }

        // Cancel regen if it was just applied while suppressed
        if (effect.is(MobEffects.REGENERATION)) {
            Long suppressExpiry = REGEN_SUPPRESSED.get(player.getUUID());
            if (suppressExpiry != null && level.getGameTime() < suppressExpiry) {
                // Removal is deferred to the next server tick as well
                ServerScheduler.scheduleDelayed(1, () -> player.removeEffect(MobEffects.REGENERATION), level);
            }
        }
    }

    /**
     * A Healing splash potion heals at once, never through onEffectAdded:
     * notes whom it bursts on, for onHeal to turn that heal into damage.
     */
    @SubscribeEvent
    public static void onPotionImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownPotion potion)) return;
        if (!(potion.level() instanceof ServerLevel level)) return;
        int amp = healingAmplifier(potion.getItem());
        if (amp < 0) return;

        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, potion.getBoundingBox().inflate(4.0, 2.0, 4.0),
                p -> ACTIVE_PLAYERS.contains(p.getUUID()) && potion.distanceToSqr(p) < 16.0)) {
            SPLASHED_BY_HEALING.put(p.getUUID(), amp);
        }
        ServerScheduler.scheduleDelayed(1, SPLASHED_BY_HEALING::clear, level);
    }

    /**
     * Healing from a drunk or splashed potion is applied at once and never reaches
     * onEffectAdded; an added Healing effect heals on its first tick, before
     * onEffectAdded's deferred damage. Each such heal is cancelled; a potion's is
     * turned into 4 × (amplifier + 1) magic damage here.
     */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ACTIVE_PLAYERS.contains(player.getUUID())) return;

        Integer splashed = SPLASHED_BY_HEALING.remove(player.getUUID());
        // a drunk potion takes effect as its use ends
        int amp = splashed != null ? splashed
                : player.isUsingItem() && player.getUseItemRemainingTicks() == 0 ? healingAmplifier(player.getUseItem()) : -1;
        if (amp < 0 && !player.hasEffect(MobEffects.HEAL)) return;

        event.setCanceled(true);
        if (amp >= 0) player.hurt(player.damageSources().magic(), 4.0f * (amp + 1));
    }

    /** The amplifier of the Healing that a potion stack holds, or -1 if it holds none. */
    private static int healingAmplifier(ItemStack stack) {
        for (MobEffectInstance e : stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getAllEffects()) {
            if (e.getEffect().is(MobEffects.HEAL)) return e.getAmplifier();
        }
        return -1;
    }

    // ── Sunlight detection ────────────────────────────────────────────────────

    /**
     * Returns true if the player is in direct sunlight.
     *
     * Three conditions must all hold:
     *   1. It is daytime (isDay()).
     *   2. No rain or thunder is active.
     *   3. The block above the player's head can see the sky.
     */
    private static boolean isInDirectSunlight(ServerPlayer player, ServerLevel level) {
        if (!level.isDay()) return false;
        if (level.isRaining() || level.isThundering()) return false;

        // canSeeSky ignores block light, so torches don't count as sunlight
        return level.canSeeSky(player.blockPosition().above());
    }

    /**
     * Returns true if the passive is currently active for the given player.
     */
    public static boolean isActive(UUID uuid) {
        return ACTIVE_PLAYERS.contains(uuid);
    }

    /**
     * Suppresses a player's Regeneration until the given game tick.
     * {@code onPassiveTick} removes the effect as long as the suppression
     * window is open.
     *
     * @param playerId  UUID of the player to suppress
     * @param expiryTick  absolute game-tick at which suppression ends
     */
    public static void suppressRegen(java.util.UUID playerId, long expiryTick) {
        REGEN_SUPPRESSED.put(playerId, expiryTick);
    }
}
