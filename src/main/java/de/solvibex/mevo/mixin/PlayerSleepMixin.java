/*
 * Hooks the end of Player.startSleepInBed so that overworld sleep on the server leads into the
 * dreaming state. It reads the returned Either; a left value is a sleeping problem, matched by its
 * text against four markers that block dreaming. Any other problem, or a successful sleep,
 * schedules DreamingManager.enterDreamingSleep one tick later through ServerScheduler. It passes
 * the player, bed position and level captured here.
 */
package de.solvibex.mevo.mixin;

import com.mojang.datafixers.util.Either;

import de.solvibex.mevo.util.scheduling.ServerScheduler;
import de.solvibex.mevo.world.dreaming.DreamingManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class PlayerSleepMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("MEvO/PlayerSleepMixin");

    @Inject(method = "startSleepInBed", at = @At("RETURN"))
    private void mevo$onStartSleep(BlockPos bedPos, CallbackInfoReturnable cir) {
        Player self = (Player) (Object) this;
        // These guards bind sp and sl for the scheduled task and limit dreaming to server-side
        // overworld players.
        if (self.level().isClientSide()) return;
        if (!(self instanceof ServerPlayer sp)) return;
        if (self.level().dimension() != Level.OVERWORLD) return;
        if (!(self.level() instanceof ServerLevel sl)) return;

        // The callback is a raw type, so the result is an Object and is type-checked before use; a
        // null result stops here.
        Object result = cir.getReturnValue();
        if (result == null) return;

        if (!(result instanceof Either<?, ?> either)) {
            LOGGER.info("[MEvO Sleep] Unexpected return type: {}", result.getClass().getName());
            return;
        }

        // A present left side is a sleeping problem
        if (either.left().isPresent()) {
            Object problem = either.left().get();
            LOGGER.info("[MEvO Sleep] problem={}", problem);
            String problemName = problem.toString();
            // Matching uses substrings of toString. A problem containing any of these four markers
            // ends here, and any other problem falls through to dreaming.
            if (problemName.contains("NOT_SAFE")
                    || problemName.contains("NOT_POSSIBLE_HERE")
                    || problemName.contains("TOO_FAR_AWAY")
                    || problemName.contains("OBSTRUCTED")) {
                LOGGER.info("[MEvO Sleep] Bed invalid — not entering dreaming");
                return;
            }
            LOGGER.info("[MEvO Sleep] Soft problem — entering dreaming anyway");
        } else {
            LOGGER.info("[MEvO Sleep] Sleep succeeded normally — entering dreaming");
        }

        // Enter dreaming one tick later
        ServerScheduler.scheduleDelayed(1, () -> {
            LOGGER.info("[MEvO Sleep] Entering dreaming for {}", sp.getName().getString());
            // This runs a tick after the call with the captured values; nothing here rechecks
            // whether the player is still sleeping.
            DreamingManager.enterDreamingSleep(sp, bedPos, sl);
        }, sl);
    }
}
