package de.solvibex.mevo.events;

import de.solvibex.mevo.abilities.passive.SpiritualCreaturePassive;
import de.solvibex.mevo.item.DropOfBlood;
import de.solvibex.mevo.item.equipment.RitualDagger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * On the GAME event bus, handles mob-damage events while the attacking player
 * holds a {@link RitualDagger}.
 *
 * <h3>Blood cooldown</h3>
 * A given mob may only yield one {@link DropOfBlood} per minute.
 * Targets with an active {@link SpiritualCreaturePassive} yield no blood.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class RitualDaggerEventHandler {

    /** Minimum interval between blood drops from the same mob (ms). */
    private static final long COOLDOWN_MS = 60_000L;

    /**
     * Per-mob last-drop timestamp.
     * Key: mob UUID (persistent across entity reloads).
     */
    private static final Map<UUID, Long> LAST_DROP = new HashMap<>();

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // The source's causing entity is checked, not the direct one, so a projectile from a
        // player holding the dagger also counts.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // A dagger in either hand qualifies.
        if (!holdsRitualDagger(player)) return;

        LivingEntity target = event.getEntity();
        UUID targetUUID = target.getUUID();

        // 1. Refuse while the target is a spiritual creature
        if (SpiritualCreaturePassive.isActive(targetUUID)) return;

        // 2. Refuse while still on cooldown
        if (isOnCooldown(targetUUID)) return;

        // 3. Start cooldown & drop
        setCooldown(targetUUID);

        // The cooldown is already recorded here, so returning now still starts the 60-second
        // window for this mob.
        if (!(target.level() instanceof ServerLevel level)) return;

        String entityTypeId = BuiltInRegistries.ENTITY_TYPE
                .getKey(target.getType()).toString();

        // Get mob name - use custom name if set, otherwise translated display name
        String mobName = target.getName().getString();

        // The blood item records the target's UUID, shown name and entity type id.
        ItemStack blood = DropOfBlood.create(targetUUID, mobName, entityTypeId);
        // The drop spawns at half the target's bounding-box height.
        ItemEntity drop = new ItemEntity(level,
                target.getX(),
                target.getY() + target.getBbHeight() / 2.0F,
                target.getZ(),
                blood);
        // The standard pickup delay applies, so the drop cannot be picked up in the same instant
        // it spawns.
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal helpers
    // ─────────────────────────────────────────────────────────────────────────

    private static boolean holdsRitualDagger(Player player) {
        return player.getMainHandItem().getItem() instanceof RitualDagger
                || player.getOffhandItem().getItem()  instanceof RitualDagger;
    }

    /**
     * Returns {@code true} if the given mob is still within its cooldown window.
     */
    public static boolean isOnCooldown(UUID uuid) {
        Long last = LAST_DROP.get(uuid);
        if (last == null) return false;
        // The window uses wall-clock milliseconds, not game ticks. A drop at time t is still
        // blocked at t+59,999 and allowed again at t+60,000.
        return System.currentTimeMillis() - last < COOLDOWN_MS;
    }

    /**
     * Record that this mob just dropped blood (starts the 60-second window).
     */
    public static void setCooldown(UUID uuid) {
        // This overwrites any earlier timestamp for the same mob.
        LAST_DROP.put(uuid, System.currentTimeMillis());
    }
}
