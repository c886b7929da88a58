/*
 * Turns one selectable ability into three actions chosen by index: sending a PacketHandler packet
 * for coordinate entry, saving the player's block position as a waypoint in WaypointStore, or
 * sending a packet for the waypoint list. The public static openGateToCoords and
 * openGateToWaypoint take their destination directly rather than going through castSubAbility.
 * Each reads the player's race point from the PLAYER_MEVO_DATA attachment as a tier and checks a
 * tier-based limit. It then builds a GateManager.Destination and calls spawnGate. Every outcome is
 * shown to the player as an action-bar message.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.arcane.mystery.gate.GateManager;
import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointData;
import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointStore;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.network.PacketHandler;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Selectable gate ability: open a gate to coordinates, save a waypoint,
 * or open a gate to a saved waypoint.
 */
public class SummonGateAbility extends SelectableAbility {

    public SummonGateAbility() {
        super("summon_gate", 3.0f, 100, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        // Each key's position in this array is the index that castSubAbility switches on.
        return new String[]{
                "mevo.ability.summon_gate.coordinates",
                "mevo.ability.summon_gate.create_point",
                "mevo.ability.summon_gate.open_point"
        };
    }

    @Override
    protected void castSubAbility(net.minecraft.world.entity.player.Player player, ServerLevel level, int index) {
        // Only a ServerPlayer can receive packets and own waypoints, so any other player does
        // nothing, as does any index outside 0 to 2.
        if (!(player instanceof ServerPlayer sp)) return;
        switch (index) {
            case 0 -> PacketHandler.sendOpenGateCoordinates(sp);
            case 1 -> castCreatePoint(sp, level);
            case 2 -> PacketHandler.sendOpenWaypointList(sp);
        }
    }

    @Override protected void executeAsNPC(net.minecraft.world.entity.LivingEntity npc, ServerLevel level) {}

    private static void castCreatePoint(ServerPlayer player, ServerLevel level) {
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        int max = WaypointStore.maxWaypoints(tier);
        String dimKey = level.dimension().location().toString();
        // The name counts from the current list size, so with two points saved the new one is
        // "Point 3"; the (int) casts truncate toward zero, so x = -3.7 is stored as -3.
        WaypointData wp = new WaypointData(
                "Point " + (WaypointStore.get(player.getUUID()).size() + 1),
                (int) player.getX(), (int) player.getY(), (int) player.getZ(), dimKey);
        // The store is given the cap and reports whether it kept the point; the count is read
        // again afterwards so the message shows the new size.
        boolean added = WaypointStore.add(player.getUUID(), wp, max);
        if (added) {
            int count = WaypointStore.get(player.getUUID()).size();
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Waypoint saved (" + count + "/" + max + ")")
                    .withStyle(net.minecraft.ChatFormatting.AQUA), true);
        } else {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Max waypoints reached (" + max + "/" + max + ")")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
        }
    }

    public static void openGateToCoords(ServerPlayer player, ServerLevel level, double x, double y, double z) {
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        int range = WaypointStore.maxRange(tier);
        double dist = player.position().distanceTo(new net.minecraft.world.phys.Vec3(x, y, z));
        if (dist > range) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Too far! Max range: " + range + " blocks.")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // Place gate in front of player
        Vec3 gatePos = player.getEyePosition().add(player.getLookAngle().normalize().scale(2.5));
        // Dropping the height to the player's feet stands the gate on their level; looking steeply
        // up or down shrinks the horizontal offset toward zero.
        gatePos = new Vec3(gatePos.x, player.getY(), gatePos.z);
        // The current level's dimension is used, so coordinate gates stay in this dimension.
        GateManager.Destination dest = new GateManager.Destination(x, y, z, level.dimension().location().toString());
        GateManager.spawnGate(player, level, gatePos, dest);
        player.displayClientMessage(net.minecraft.network.chat.Component.literal("Gate opened!")
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
    }

    public static void openGateToWaypoint(ServerPlayer player, ServerLevel level, WaypointData waypoint) {
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Cross dim needs Tier 5
        String currentDim = level.dimension().location().toString();
        // Waypoints in the same dimension pass at any tier, and this path has no distance check.
        if (!waypoint.isInDimension(level.dimension()) && tier < 5) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Cross-dimension gates require Tier 5.")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        Vec3 gatePos = player.getEyePosition().add(player.getLookAngle().normalize().scale(2.5));
        gatePos = new Vec3(gatePos.x, player.getY(), gatePos.z);
        GateManager.Destination dest = new GateManager.Destination(
                waypoint.x(), waypoint.y(), waypoint.z(), waypoint.dimensionKey());
        GateManager.spawnGate(player, level, gatePos, dest);
        player.displayClientMessage(net.minecraft.network.chat.Component.literal("Gate to " + waypoint.name() + " opened!")
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
    }
}
