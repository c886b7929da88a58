/*
 * Carries a client request to change the player's ability bar and applies it on the server. The
 * codec writes the action, slot index and ability id in a fixed order. handle defers the work to
 * the server thread, fetches the player's PlayerMevoData attachment and dispatches on the action.
 * Slot-changing actions mutate the attachment and then push the new state to the client through
 * PacketHandler.syncPlayerData, while assignment is handed to AbilityHandler.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> Server: Spieler will Ability gezielt auswaehlen.
 *
 * Aktionen:
 *   SELECT_SLOT    - andere Ability-Leiste auswaehlen (slotIndex)
 *   ASSIGN_ABILITY - Ability in bestimmte Leiste zuweisen (abilityId + slotIndex)
 *   CLEAR_SLOT     - Slot leeren (slotIndex)
 *   CYCLE_SLOT_FWD - naechste Leiste vorwaerts
 *   CYCLE_SLOT_BWD - vorherige Leiste rueckwaerts
 */
public record SelectAbilityPacket(Action action, int slotIndex, String abilityId)
        implements CustomPacketPayload {

    /**
     * Sent as its ordinal, so client and server must keep the same constant order.
     */
    public enum Action {
        SELECT_SLOT, ASSIGN_ABILITY, CLEAR_SLOT, CYCLE_SLOT_FWD, CYCLE_SLOT_BWD
    }

    public static final Type<SelectAbilityPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mevo", "select_ability"));

    public static final StreamCodec<FriendlyByteBuf, SelectAbilityPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> write(buf, pkt),
                    buf -> read(buf)
            );

    /**
     * Field order here must match read exactly: enum, then int, then UTF string. abilityId is
     * written for every action, so it must be non-null even for actions that ignore it.
     */
    private static void write(FriendlyByteBuf buf, SelectAbilityPacket pkt) {
        buf.writeEnum(pkt.action());
        buf.writeInt(pkt.slotIndex());
        buf.writeUtf(pkt.abilityId());
    }

    private static SelectAbilityPacket read(FriendlyByteBuf buf) {
        return new SelectAbilityPacket(
                buf.readEnum(Action.class),
                buf.readInt(),
                buf.readUtf()
        );
    }

    public static void handle(SelectAbilityPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Packets without a server-side player are dropped, since the attachment lookup and
            // the sync below need a ServerPlayer.
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

            switch (pkt.action()) {
                case SELECT_SLOT -> {
                    // Direkte Auswahl einer Slot-Leiste
                    data.setSelectedSlot(pkt.slotIndex());
                    // Syncing after the mutation lets the client's bar show the new selection.
                    PacketHandler.syncPlayerData(player);
                }
                // This branch sends no sync itself, so any client update depends on
                // AbilityHandler.
                case ASSIGN_ABILITY -> {
                    // Ability in bestimmte Slot-Leiste registrieren
                    AbilityHandler.assignAbilityToSlot(player, pkt.abilityId(), pkt.slotIndex());
                }
                case CLEAR_SLOT -> {
                    data.clearSlot(pkt.slotIndex());
                    PacketHandler.syncPlayerData(player);
                }
                case CYCLE_SLOT_FWD -> {
                    // vorwaerts durch die Slots
                    data.cycleSlotForward();
                    PacketHandler.syncPlayerData(player);
                }
                case CYCLE_SLOT_BWD -> {
                    // rueckwaerts durch die Slots
                    data.cycleSlotBackward();
                    PacketHandler.syncPlayerData(player);
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
