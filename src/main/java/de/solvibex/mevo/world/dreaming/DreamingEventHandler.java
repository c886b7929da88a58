/*
 * Server-side game-bus listeners that protect the Dreaming dimension and route players out of it.
 * Inside the Dreaming, block breaks by players who fail DreamingWhitelist are canceled, drops are
 * cleared unless an allowed player broke the block, and explosions destroy no blocks. Deaths, a
 * skipped overworld night, dimension changes and logouts are passed to DreamingManager.
 * Bed-entered players go back to their stored bed position through exitDreaming, and the tracked
 * state of other players is dropped with cleanupPlayer. A server tick handler runs door cleanup
 * once every 20 ticks.
 */
package de.solvibex.mevo.world.dreaming;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DreamingEventHandler {

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Client-side levels are ignored, so only the server enforces the rule.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != DreamingManager.THE_DREAMING) return;
        // A break with no ServerPlayer behind it is not canceled here.
        if (event.getPlayer() instanceof ServerPlayer sp) {
            if (!DreamingWhitelist.isAllowed(sp)) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != DreamingManager.THE_DREAMING) return;
        // A null breaker fails the instanceof test, so drops from blocks broken by no entity, or
        // by non-players, are always cleared.
        Entity breaker = event.getBreaker();
        if (breaker instanceof ServerPlayer sp && DreamingWhitelist.isAllowed(sp)) return;
        event.getDrops().clear();
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != DreamingManager.THE_DREAMING) return;
        // Only the block list is emptied, so the terrain stays intact while the affected entity
        // list is left as is.
        event.getAffectedBlocks().clear();
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.level().dimension() != DreamingManager.THE_DREAMING) return;
        // Only bed-entered players are caught: handleDeathInDreaming returns them to their bed and
        // the death is canceled, while players who entered awake die normally.
        if (DreamingManager.handleDeathInDreaming(sp)) event.setCanceled(true);
    }

    // Last, so a death that another handler cancels keeps the player in the Dreaming
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathNotCanceled(LivingDeathEvent event) {
        // This reaches only players still tracked after an uncanceled death, in practice awake
        // entrants, whose door and entry data are dropped.
        if (event.getEntity() instanceof ServerPlayer sp && DreamingManager.isInDreaming(sp.getUUID()))
            DreamingManager.cleanupPlayer(sp.getUUID(), sp.server);
    }

    @SubscribeEvent
    public static void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;
        // Iterates the online player list rather than SLEEP_ENTERED_PUBLIC, because exitDreaming
        // removes entries from the map that view reflects.
        for (ServerPlayer sp : level.getServer().getPlayerList().getPlayers()) {
            if (!DreamingManager.isSleepEntered(sp.getUUID())) continue;
            Vec3 bedPos = DreamingManager.SLEEP_ENTERED_PUBLIC.get(sp.getUUID());
            if (bedPos != null) DreamingManager.exitDreaming(sp, bedPos.x, bedPos.y, bedPos.z);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Covers leaving the Dreaming by any route other than exitDreaming, which clears its maps
        // before teleporting and so does not trigger either branch.
        if (event.getFrom() == DreamingManager.THE_DREAMING
                && DreamingManager.isSleepEntered(sp.getUUID())) {
            Vec3 bedPos = DreamingManager.SLEEP_ENTERED_PUBLIC.get(sp.getUUID());
            if (bedPos != null) DreamingManager.exitDreaming(sp, bedPos.x, bedPos.y, bedPos.z);
        } else if (event.getFrom() == DreamingManager.THE_DREAMING
                && DreamingManager.isInDreaming(sp.getUUID())) {
            DreamingManager.cleanupPlayer(sp.getUUID(), sp.server);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!DreamingManager.isInDreaming(sp.getUUID())) return;
        // Bed-entered players are first sent back and have their saved inventory and stats
        // restored, so they log out with them.
        if (DreamingManager.isSleepEntered(sp.getUUID())) {
            Vec3 bedPos = DreamingManager.SLEEP_ENTERED_PUBLIC.get(sp.getUUID());
            if (bedPos != null) DreamingManager.exitDreaming(sp, bedPos.x, bedPos.y, bedPos.z);
        }
        // Still needed for players who entered awake, since exitDreaming runs only for bed
        // entries.
        DreamingManager.cleanupPlayer(sp.getUUID(), sp.server);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // At the normal 20 ticks per second this runs once a second.
        if (event.getServer().getTickCount() % 20 != 0) return;
        DreamingManager.tickDoorCleanup(event.getServer());
    }
}
