/*
 * Lets a player who has no race yet choose a starting race. Only the raw id string is sent; on the
 * server thread the handler checks the player's PlayerMevoData, resolves the id in RaceRegistry
 * and applies it through EvolutionManager.forceSetRace only when every check passes.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.race.EvolutionManager;
import de.solvibex.mevo.race.RaceRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: Spieler waehlt eine Start-Rasse aus.
 */
public record SelectRacePacket(String raceId) implements CustomPacketPayload {

    public static final Type<SelectRacePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mevo", "select_race"));

    public static final StreamCodec<FriendlyByteBuf, SelectRacePacket> STREAM_CODEC =
            CustomPacketPayload.codec(
                    (packet, buf) -> packet.write(buf),
                    buf -> new SelectRacePacket(buf)
            );

    /**
     * This constructor is the decoder, so it must read the same single UTF string that write
     * emits.
     */
    public SelectRacePacket(FriendlyByteBuf buf) {
        this(buf.readUtf());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(raceId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectRacePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            // A player who already has a race cannot pick again, so repeated requests are ignored.
            if (data.hasRace()) return;

            RaceRegistry.getRace(packet.raceId()).ifPresent(race -> {
                // An unknown id gives an empty Optional and does nothing; a known race is accepted
                // only when getPoint() returns exactly 1.
                if (race.getPoint() != 1) return;
                EvolutionManager.forceSetRace(player, packet.raceId());
            });
        });
    }
}
