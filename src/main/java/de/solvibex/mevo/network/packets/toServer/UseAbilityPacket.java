/*
 * Forwards one ability action from client to server. USE triggers the currently selected ability,
 * while the two cycle actions step through the sub-abilities of whatever ability sits in the
 * player's selected slot. Only the enum travels on the wire, and everything else is read from the
 * player's PlayerMevoData on the server thread, so the client never names an ability id here.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: Spieler will Ability benutzen.
 *
 * Aktionen:
 *   USE       - aktive Sub-Fähigkeit der ausgewählten Ability starten
 *   CYCLE_NEXT - nächste Sub-Fähigkeit
 *   CYCLE_PREV - vorherige Sub-Fähigkeit
 */
public record UseAbilityPacket(Action action)
    implements CustomPacketPayload {

  /**
   * Sent as its ordinal, so both sides must keep the same constant order.
   */
  public enum Action {
    USE,
    CYCLE_NEXT,
    CYCLE_PREV
  }

  public static final Type<UseAbilityPacket> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "use_ability"));

  public static final StreamCodec<FriendlyByteBuf, UseAbilityPacket>
      STREAM_CODEC =
          StreamCodec.of((buf, pkt) -> write(buf, pkt), buf -> read(buf));

  private static void write(FriendlyByteBuf buf, UseAbilityPacket pkt) {
    buf.writeEnum(pkt.action());
  }

  private static UseAbilityPacket read(FriendlyByteBuf buf) {
    return new UseAbilityPacket(buf.readEnum(Action.class));
  }

  public static void handle(UseAbilityPacket pkt, IPayloadContext ctx) {
    // enqueueWork moves the handling off the network thread, so attachment reads happen on the
    // server's main thread.
    ctx.enqueueWork(() -> {
      if (!(ctx.player()instanceof ServerPlayer player))
        return;

      switch (pkt.action()) {
        case USE -> AbilityHandler.useSelectedAbility(player);
        case CYCLE_NEXT -> {
          PlayerMevoData data =
              player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
          // The ability id is looked up through the selected slot index, and an empty string marks
          // a slot with nothing equipped.
          String abilityId = data.getEquippedSlot(data.getSelectedSlot());
          // Cycling is skipped for an empty slot, so AbilityHandler only gets a non-empty id from
          // this path.
          if (!abilityId
                  .isEmpty()) AbilityHandler.cycleSubAbilityForward(player,
                                                                    abilityId);
        }
        case CYCLE_PREV -> {
          PlayerMevoData data =
              player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
          String abilityId = data.getEquippedSlot(data.getSelectedSlot());
          if (!abilityId
                  .isEmpty()) AbilityHandler.cycleSubAbilityBackward(player,
                                                                     abilityId);
        }
      }
    });
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
