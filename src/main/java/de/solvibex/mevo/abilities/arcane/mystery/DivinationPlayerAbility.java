/*
 * Runs divination in two steps. Using the ability only sends the server player a packet that opens
 * a name input, and NPC use does nothing. performDivination then takes the typed name and looks up
 * that online player. DivinationPowerHelper decides the outcome, which drops one level when the
 * target's Starry Sky domain interferes, and the diviner gets a message matching the final
 * outcome.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.arcane.mystery.divination.DivinationPowerHelper;
import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.network.PacketHandler;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DivinationPlayerAbility extends Ability {
    public DivinationPlayerAbility() { super("divination_player", 10.0F, 75, Set.of()); canBeUsedByNPC = false; abilityTags = Set.of(AbilityTag.DIVINATION); }
    @Override protected void execute(Player player, ServerLevel level) {
        // Only a ServerPlayer can receive the packet, so any other Player gets no input screen.
        if (player instanceof ServerPlayer sp)
            PacketHandler.sendOpenDivinationInput(sp);
    }
    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* not used for divination */ }
    @Override public boolean isSelectable() { return true; }

    /** Perform divination on the online player with the given name. */
    public static void performDivination(ServerPlayer diviner, ServerLevel level, String targetName) {
        var target = level.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            diviner.sendSystemMessage(Component.literal("No player named '" + targetName + "' is online.").withStyle(ChatFormatting.RED));
            return;
        }
        // This compares instances, so it catches a player who typed their own name.
        if (target == diviner) {
            diviner.sendSystemMessage(Component.literal("You cannot divine yourself.").withStyle(ChatFormatting.RED));
            return;
        }
        // Check if target is protected by Starry Sky domain — interferes with divination
        boolean interfered = DomainStarrySkyAbility.interferesWithDivination(target, level);
        DivinationPowerHelper.Outcome outcome = DivinationPowerHelper.resolve(diviner, target);
        // The interference check runs before resolve, but the downgrade is applied afterwards, so
        // the helper's result is only weakened here and never strengthened.
        if (interfered) outcome = downgrade(outcome);
        sendResult(diviner, target, outcome);
    }

    private static void sendResult(ServerPlayer diviner,
                                    ServerPlayer target,
                                    DivinationPowerHelper.Outcome outcome) {
        String name = target.getGameProfile().getName();
        switch (outcome) {
            case SUCCESS -> {
                Vec3 dp = diviner.position(), tp = target.position();
                // This is the full 3D distance, vertical gap included, and the cast below
                // truncates it, so 12.9 is shown as 12.
                double dist = dp.distanceTo(tp);
                // Only the horizontal x and z differences choose the compass direction. Height
                // never affects it.
                String dir = getDirection(tp.x - dp.x, tp.z - dp.z);
                diviner.sendSystemMessage(Component.literal(
                        "You sense " + name + " " + (int)dist + " blocks to the " + dir + ".")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            case PARTIAL -> {
                Vec3 dp = diviner.position(), tp = target.position();
                String dir = getDirection(tp.x - dp.x, tp.z - dp.z);
                diviner.sendSystemMessage(Component.literal(
                        "You sense " + name + " to the " + dir + ".")
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
            case FAIL -> diviner.sendSystemMessage(Component.literal("Your attempt to divine failed.")
                    .withStyle(ChatFormatting.RED));
            default -> { }
        }
    }

    /**
     * Lowers the outcome by exactly one step. FAIL stays FAIL, so the result can never go below
     * failure.
     */
    private static DivinationPowerHelper.Outcome downgrade(DivinationPowerHelper.Outcome outcome) {
        return switch (outcome) {
            case SUCCESS          -> DivinationPowerHelper.Outcome.PARTIAL;
            case PARTIAL          -> DivinationPowerHelper.Outcome.FAIL;
            case FAIL             -> DivinationPowerHelper.Outcome.FAIL;
        };
    }

    private static String getDirection(double dx, double dz) {
        // The angle is measured from +X (east) toward +Z, which points south in Minecraft, so 90°
        // reads as South.
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        if (angle < 0) angle += 360;
        String[] dirs = {"East","South-East","South","South-West","West","North-West","North","North-East","East"};
        // Adding 22.5 centres each 45° sector on its direction. For example, 100° gives 122.5/45 =
        // 2.72, which is index 2, South. Angles from 337.5° up to 360° land on index 8, which is
        // why East appears twice.
        return dirs[(int)Math.floor((angle + 22.5) / 45.0)];
    }
}
