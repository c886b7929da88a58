package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Spiritual Creature — Race-Point Passive.
 *
 * While this passive is held, the player receives 50% damage reduction from
 * physical attacks by living attackers (bare-hand or unenchanted weapons).
 * Projectiles, explosions, fire, armor-bypassing damage and attacks with
 * enchanted weapons are NOT reduced.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SpiritualCreaturePassive extends PassiveAbility {

    /**
     * Filled on gain and re-added every passive tick, so holders reappear even if the set was
     * emptied.
     */
    public static final Set<UUID> ACTIVE_PLAYERS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public SpiritualCreaturePassive(Set<String> allowedRaces) {
        super("spiritual_creature_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
    }

    public static boolean isActive(UUID uuid) {
        return ACTIVE_PLAYERS.contains(uuid);
    }

    // ── Damage reduction ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only server players holding the passive are affected. All other targets pass through
        // unchanged.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ACTIVE_PLAYERS.contains(player.getUUID())) return;

        // Only reduce physical (melee/contact) damage — not projectiles, magic, or fire
        if (!isPhysicalDamage(event)) return;

        // Example: 8 incoming damage becomes 4.
        event.setAmount(event.getAmount() * 0.5f);
    }

    /**
     * Order matters: the tag checks must run before the attacker check. A projectile's getEntity
     * is its living shooter, so without them an unenchanted bow shot would be halved.
     */
    private static boolean isPhysicalDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();

        // Projectiles (arrows, snowballs, etc.) — not affected
        if (source.is(DamageTypeTags.IS_PROJECTILE)) return false;

        // Explosions — not affected
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return false;

        // Fire / lava — not affected
        if (source.is(DamageTypeTags.IS_FIRE)) return false;

        // Bypasses armor (magic, starvation, void, etc.) — not affected
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return false;

        // Melee attacks from mobs/players with unenchanted weapons → 50% reduction
        // Enchanted weapons bypass the passive protection
        if (source.getEntity() instanceof LivingEntity attacker) {
            ItemStack weapon = attacker.getMainHandItem();
            // Only the attacker's main hand is checked, at the moment of damage. An empty hand
            // counts as a bare fist, and any enchantment at all cancels the reduction.
            if (!weapon.isEmpty() && !weapon.getEnchantments().isEmpty()) {
                return false; // enchanted weapon penetrates the Spiritual Creature passive
            }
            return true; // unenchanted melee or bare-fist attack — reduce
        }

        // No living attacker — not affected
        return false;
    }
}
