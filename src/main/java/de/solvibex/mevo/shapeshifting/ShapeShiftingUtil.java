package de.solvibex.mevo.shapeshifting;

import de.solvibex.mevo.network.packets.toClient.ShapeShiftingSyncPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Changes the shape a player is shown as.
 * Keys are entity ids ({@code mevo:wisp}, {@code minecraft:blaze}), {@code player:<name>},
 * or null for the human form.
 */
public class ShapeShiftingUtil {

    public static void shapeShift(ServerPlayer player, @Nullable String shapeKey) {
        ((TransformData) player).setCurrentShape(shapeKey);
        ((DimensionsRefresher) player).shape_refreshDimensions();
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ShapeShiftingSyncPacket(player.getUUID(), shapeKey));
    }

    public static void resetShape(ServerPlayer player) {
        shapeShift(player, null);
    }
}
