/*
 * Runs a three-second mend for a player. execute adds the player's UUID to a shared set, then a
 * scheduled per-tick callback applies Regeneration once and checks how far the player has moved
 * from the starting position. The same callback draws a rotating particle ring. Moving past the
 * threshold removes the set entry, strips Regeneration and flags the run cancelled, so the
 * remaining ticks and the completion callback do nothing. A normal finish removes the entry and
 * shows a particle burst and a message, and a logout handler also drops the player's UUID.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.joml.Vector3f;

/**
 * Mend — slowly heals over 3 seconds as long as the player stands still.
 * Any movement greater than a small threshold cancels immediately.
 * Healing is done via repeated REGENERATION effect ticks rather than direct
 * heal() calls.
 */
@EventBusSubscriber(modid = "mevo",
        bus = EventBusSubscriber.Bus.GAME)
public class MendAbility extends Ability {

    private static final int    DURATION       = 60;   // 3 s × 20 ticks
    private static final double MOVE_THRESHOLD = 0.05; // blocks — tiny jitter forgiven

    /**
     * UUIDs of players with a mend in progress. execute will not start a second mend while an
     * entry exists, and both end paths and logout remove it.
     */
    private static final Set<UUID> MENDING = new HashSet<>();

    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.3f), 0.8f);

    public MendAbility() {
        super("mend", 25.0f, 20, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = player.getUUID();

        // The early return stops a repeated use from stacking a second scheduled task on the same
        // player.
        if (MENDING.contains(id)) return;
        MENDING.add(id);

        Vec3 startPos = player.position();
        player.displayClientMessage(
                Component.literal("Mending... stay still!")
                        .withStyle(ChatFormatting.GREEN), true);

        // Single-element arrays let both lambdas change the shared tick counter and cancel flag,
        // because captured locals must be effectively final.
        int[] tick = {0};
        boolean[] cancelled = {false};

        ServerScheduler.scheduleForDuration(0, 0, DURATION,
                () -> {
                    if (cancelled[0]) return;
                    tick[0]++;
                    // Distance is measured in three dimensions from startPos, not per tick, so
                    // slow drift, falling or knockback add up. For example, two moves of 0.03
                    // blocks in one direction total 0.06, which is past the 0.05 threshold and
                    // cancels.
                    if (player.position().distanceTo(startPos) > MOVE_THRESHOLD) {
                        cancelled[0] = true;
                        MENDING.remove(id);
                        // Regeneration is granted once for the whole duration, so removing it here
                        // is what stops the healing when the mend is cancelled.
                        player.removeEffect(MobEffects.REGENERATION);
                        player.displayClientMessage(
                                Component.literal("Mend cancelled.")
                                        .withStyle(ChatFormatting.RED), true);
                        return;
                    }

                    // Regen II for the full mend duration, applied once
                    if (tick[0] == 1) {
                        player.addEffect(new MobEffectInstance(
                                MobEffects.REGENERATION,
                                DURATION, 1, false, false, false));
                    }

                    // Slow green swirl around body
                    Vec3 pos = player.position().add(0, 1.0, 0);
                    // The angle grows by a third of a radian per tick, reaching 20 radians after
                    // 60 ticks, a little over three turns. The four particles sit a quarter turn
                    // apart on a 0.6-block circle at chest height.
                    double angle = tick[0] / 3.0;
                    for (int i = 0; i < 4; i++) {
                        double a = angle + Math.PI / 2 * i;
                        level.sendParticles(GREEN,
                                pos.x + Math.cos(a) * 0.6,
                                pos.y,
                                pos.z + Math.sin(a) * 0.6,
                                1, 0.03, 0.05, 0.03, 0);
                    }
                },
                () -> {
                    // A cancelled run has already removed its entry and messaged the player, so
                    // this finish callback must not also report completion.
                    if (cancelled[0]) return;
                    MENDING.remove(id);
                    Vec3 pos = player.position().add(0, 1.0, 0);
                    level.sendParticles(GREEN, pos.x, pos.y, pos.z, 20, 0.4, 0.6, 0.4, 0.05);
                    player.displayClientMessage(
                            Component.literal("Mend complete.")
                                    .withStyle(ChatFormatting.GREEN), true);
                },
                level
        );
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
    @Override public boolean isSelectable() { return true; }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the entry when the player leaves, so the set does not keep the UUIDs of departed
        // players.
        MENDING.remove(event.getEntity().getUUID());
    }
}
