/*
 * Keeps undead mobs off a player while the undead_disguise toggle is on, by two routes. The static
 * event handler cancels any new target an undead mob picks when that target is a disguised server
 * player within RADIUS. onTick, every 10 game ticks, clears the target of undead mobs that are
 * already locked onto the player. The enable and disable hooks only show action-bar messages.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ToggleStateComponent;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Undead Disguise – passive while toggled.
 * Undead mobs within 10 blocks will not target the player.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class UndeadDisguiseAbility extends ToggleAbility {

    /**
     * Used as straight-line distance in the event handler but as a cube half-width in onTick, so
     * the tick sweep also reaches mobs in the cube's corners up to about 17.3 blocks away.
     */
    private static final double RADIUS = 10.0;

    public UndeadDisguiseAbility() {
        super("undead_disguise", 0.5f, 10, 1, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        player.displayClientMessage(
                Component.literal("Disguised as undead!").withStyle(ChatFormatting.GRAY), true);
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        player.displayClientMessage(
                Component.literal("Disguise faded...").withStyle(ChatFormatting.GRAY), true);
    }

    @Override
    public void onTick(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Only enforce every 10 ticks
        if (level.getGameTime() % 10 != 0) return;
        // Selects only undead mobs whose current target has the player's UUID; the next line sets
        // their target to null so they stop pursuing.
        List<Mob> nearby = level.getEntitiesOfClass(Mob.class,
                new AABB(player.getX() - RADIUS, player.getY() - RADIUS, player.getZ() - RADIUS,
                         player.getX() + RADIUS, player.getY() + RADIUS, player.getZ() + RADIUS),
                mob -> isUndead(mob) && mob.getTarget() != null
                        && mob.getTarget().getUUID().equals(player.getUUID()));
        nearby.forEach(mob -> mob.setTarget(null));
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null new target, as when a mob clears its target, fails the instanceof and returns, so
        // only attempts to target server players are considered.
        if (!(event.getNewAboutToBeSetTarget() instanceof ServerPlayer target)) return;
        // Only Mob subclasses are handled here, so other living entities changing target pass
        // through untouched.
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!isUndead(mob)) return;
        ToggleStateComponent toggle = target.getData(AttachmentRegistry.TOGGLE_STATE.get());
        // Reads toggle state under the literal "undead_disguise", the same string given to the
        // superclass constructor.
        if (!toggle.isActive("undead_disguise")) return;
        // Distance is measured at the moment of targeting; a mob farther than RADIUS may still
        // target the player and is then left to the tick sweep.
        double dist = mob.distanceTo(target);
        if (dist <= RADIUS) {
            event.setCanceled(true);
        }
    }

    private static boolean isUndead(LivingEntity entity) {
        return entity.getType().is(EntityTypeTags.UNDEAD);
    }

}
