/*
 * Implements a toggle that holds the player in place while they meditate, blinds them, and
 * restores mana over time. Enabling it records the UUID in the shared MEDITATING set and applies
 * blindness, and disabling it undoes both. While it is on, onTick stops horizontal and upward
 * motion, renews the blindness, and adds mana every 10 ticks, then sends the new data to the
 * client. Static event handlers use the same set to cancel jumps and to clear players who log out.
 */
package de.solvibex.mevo.abilities.common;

import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.network.PacketHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class MeditateAbility extends ToggleAbility {

    private static final int EFFECT_REFRESH_INTERVAL = 40;

    /**
     * The effect lasts 60 ticks and is renewed every 40, so each renewal comes 20 ticks before the
     * old one would have ended and the blindness never drops out.
     */
    private static final int EFFECT_DURATION = 60;

    /**
     * The set is static, so the static jump and logout handlers can check who is meditating
     * without an ability instance.
     */
    public static final Set<UUID> MEDITATING = new HashSet<>();

    public MeditateAbility() {
        super("meditate", 0.5f, 0, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        MEDITATING.add(player.getUUID());
        applyEffects(player);
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        MEDITATING.remove(player.getUUID());
        player.removeEffect(MobEffects.BLINDNESS);
        // Clearing noPhysics puts normal collision back when the toggle ends.
        player.noPhysics = false;
    }

    @Override
    public void onTick(Player player, ServerLevel level) {

        // Keep the player in place; only allow falling
        Vec3 vel = player.getDeltaMovement();
        // Math.min keeps only downward vertical speed. Upward speed from a jump or a knockback is
        // set to zero, and horizontal speed is always set to zero.
        player.setDeltaMovement(0, Math.min(vel.y, 0), 0);
        // hurtMarked makes the server send the changed velocity to the client, which would
        // otherwise keep moving the player on its own prediction.
        player.hurtMarked = true;

        if (level.getGameTime() % EFFECT_REFRESH_INTERVAL == 0) {
            applyEffects(player);
        }

        if (level.getGameTime() % 10 == 0) {
            player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).regenMana(2);
            // The cast depends on this toggle only ever being ticked for server players.
            PacketHandler.syncPlayerData((ServerPlayer) player);
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!MEDITATING.contains(player.getUUID())) return;
        Vec3 vel = player.getDeltaMovement();
        // Setting vertical speed to zero right after the jump starts cancels the lift but leaves
        // horizontal motion for onTick to clear.
        player.setDeltaMovement(vel.x, 0, vel.z);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this, a player who logs out while meditating would stay in the set and still
        // have jumps cancelled after logging back in.
        MEDITATING.remove(event.getEntity().getUUID());
    }

    private void applyEffects(Player player) {

        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, EFFECT_DURATION, 0, false, true, true));
    }
}
