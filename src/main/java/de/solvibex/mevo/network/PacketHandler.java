/*
 * Registers each payload type listed below with NeoForge networking under the "mevo" namespace,
 * binding it to its stream codec and static handler, and offers static helpers that build and send
 * those payloads. Registration happens once, when the mod event bus fires
 * RegisterPayloadHandlersEvent. playToClient entries travel from server to client, and
 * playToServer entries travel from client to server. Helpers that take a ServerPlayer push a
 * payload to that player's client, while the others send from the client to the server.
 * syncPlayerData gathers three player attachments plus race, ability and cooldown lookups, and
 * flattens them into one SyncPlayerDataPacket.
 */
package de.solvibex.mevo.network;

import de.solvibex.mevo.network.packets.toClient.OpenDivinationInputPacket;
import de.solvibex.mevo.network.packets.toClient.OpenGateCoordinatesPacket;
import de.solvibex.mevo.network.packets.toClient.OpenPartyScreenPacket;
import de.solvibex.mevo.network.packets.toClient.OpenRaceSelectionPacket;
import de.solvibex.mevo.network.packets.toClient.OpenWaypointListPacket;
import de.solvibex.mevo.network.packets.toClient.ShapeShiftingSyncPacket;
import de.solvibex.mevo.network.packets.toClient.SyncAvatarStatePacket;
import de.solvibex.mevo.network.packets.toClient.SyncBlindSpotPacket;
import de.solvibex.mevo.network.packets.toClient.SyncConcealmentZonesPacket;
import de.solvibex.mevo.network.packets.toClient.SyncDiveKickArcPacket;
import de.solvibex.mevo.network.packets.toClient.SyncDreamingFogPacket;
import de.solvibex.mevo.network.packets.toClient.SyncLookAwayPacket;
import de.solvibex.mevo.network.packets.toClient.SyncPartyDataPacket;
import de.solvibex.mevo.network.packets.toClient.SyncPlayerDataPacket;
import de.solvibex.mevo.network.packets.toClient.SyncRollingStatePacket;
import de.solvibex.mevo.network.packets.toClient.SyncSanityEffectPacket;
import de.solvibex.mevo.network.packets.toClient.SyncSanityPacket;
import de.solvibex.mevo.network.packets.toClient.SyncSuppressionPacket;
import de.solvibex.mevo.network.packets.toServer.BallJumpPacket;
import de.solvibex.mevo.network.packets.toServer.DeleteWaypointPacket;
import de.solvibex.mevo.network.packets.toServer.DiveKickJumpPacket;
import de.solvibex.mevo.network.packets.toServer.FlightInputPacket;
import de.solvibex.mevo.network.packets.toServer.FlightTogglePacket;
import de.solvibex.mevo.network.packets.toServer.GateCoordinatesPacket;
import de.solvibex.mevo.network.packets.toServer.GateToWaypointPacket;
import de.solvibex.mevo.network.packets.toServer.JumpShiftPacket;
import de.solvibex.mevo.network.packets.toServer.LifeformVatActionPacket;
import de.solvibex.mevo.network.packets.toServer.PartyActionPacket;
import de.solvibex.mevo.network.packets.toServer.ReturnToBodyPacket;
import de.solvibex.mevo.network.packets.toServer.SelectAbilityPacket;
import de.solvibex.mevo.network.packets.toServer.SelectRacePacket;
import de.solvibex.mevo.network.packets.toServer.SubmitDivinationPacket;
import de.solvibex.mevo.network.packets.toServer.UseAbilityPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Central registry for all network payloads.
 * Register your packets here; this ensures consistent registration order
 * across client and server.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.MOD)
public class PacketHandler {

    /**
     * NeoForge calls this during mod loading. Each call pairs a payload's TYPE with its
     * STREAM_CODEC and a lambda forwarding to its static handle method. A new packet needs its own
     * call here in the right direction, because a payload left out has no codec or handler on
     * either side.
     */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The namespace passed here scopes every payload registered through this registrar, so it
        // is kept equal to the modid in the annotation above.
        PayloadRegistrar registrar = event.registrar("mevo");

        // Server -> client
        registrar.playToClient(
                SyncDreamingFogPacket.TYPE,
                SyncDreamingFogPacket.STREAM_CODEC,
                (packet, ctx) -> SyncDreamingFogPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncLookAwayPacket.TYPE,
                SyncLookAwayPacket.STREAM_CODEC,
                (packet, ctx) -> SyncLookAwayPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncBlindSpotPacket.TYPE,
                SyncBlindSpotPacket.STREAM_CODEC,
                (packet, ctx) -> SyncBlindSpotPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncSanityPacket.TYPE,
                SyncSanityPacket.STREAM_CODEC,
                (packet, ctx) -> SyncSanityPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncSanityEffectPacket.TYPE,
                SyncSanityEffectPacket.STREAM_CODEC,
                (packet, ctx) -> SyncSanityEffectPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncSuppressionPacket.TYPE,
                SyncSuppressionPacket.STREAM_CODEC,
                (packet, ctx) -> SyncSuppressionPacket.handle(packet, ctx));

        // This is the first client-to-server payload here, so its handler runs on the server for
        // packets a client sends.
        registrar.playToServer(
                LifeformVatActionPacket.TYPE,
                LifeformVatActionPacket.STREAM_CODEC,
                (packet, ctx) -> LifeformVatActionPacket.handle(packet, ctx));

        registrar.playToServer(
                PartyActionPacket.TYPE,
                PartyActionPacket.STREAM_CODEC,
                (packet, ctx) -> PartyActionPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncPartyDataPacket.TYPE,
                SyncPartyDataPacket.STREAM_CODEC,
                (packet, ctx) -> SyncPartyDataPacket.handle(packet, ctx));

        registrar.playToClient(
                OpenPartyScreenPacket.TYPE,
                OpenPartyScreenPacket.STREAM_CODEC,
                (packet, ctx) -> OpenPartyScreenPacket.handle(packet, ctx));

        // DiveKickJumpPacket, BallJumpPacket and JumpShiftPacket carry no arguments when sent by
        // sendDiveKickJump, sendBallJump and sendJumpShift at the end of this class.
        registrar.playToServer(
                DiveKickJumpPacket.TYPE,
                DiveKickJumpPacket.STREAM_CODEC,
                (packet, ctx) -> DiveKickJumpPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncDiveKickArcPacket.TYPE,
                SyncDiveKickArcPacket.STREAM_CODEC,
                (packet, ctx) -> SyncDiveKickArcPacket.handle(packet, ctx));

        registrar.playToServer(
                BallJumpPacket.TYPE,
                BallJumpPacket.STREAM_CODEC,
                (packet, ctx) -> BallJumpPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncRollingStatePacket.TYPE,
                SyncRollingStatePacket.STREAM_CODEC,
                (packet, ctx) -> SyncRollingStatePacket.handle(packet, ctx));

        registrar.playToClient(
                SyncAvatarStatePacket.TYPE,
                SyncAvatarStatePacket.STREAM_CODEC,
                (packet, ctx) -> SyncAvatarStatePacket.handle(packet, ctx));

        registrar.playToServer(
                JumpShiftPacket.TYPE,
                JumpShiftPacket.STREAM_CODEC,
                (packet, ctx) -> JumpShiftPacket.handle(packet, ctx));

        // Both open packets are pushed by sendOpenGateCoordinates and sendOpenWaypointList below.
        // The three client-to-server gate payloads that follow are sent by sendGateCoordinates,
        // sendGateToWaypoint and sendDeleteWaypoint.
        registrar.playToClient(
                OpenGateCoordinatesPacket.TYPE,
                OpenGateCoordinatesPacket.STREAM_CODEC,
                (packet, ctx) -> OpenGateCoordinatesPacket.handle(packet, ctx));

        registrar.playToClient(
                OpenWaypointListPacket.TYPE,
                OpenWaypointListPacket.STREAM_CODEC,
                (packet, ctx) -> OpenWaypointListPacket.handle(packet, ctx));

        registrar.playToServer(
                GateCoordinatesPacket.TYPE,
                GateCoordinatesPacket.STREAM_CODEC,
                (packet, ctx) -> GateCoordinatesPacket.handle(packet, ctx));

        registrar.playToServer(
                GateToWaypointPacket.TYPE,
                GateToWaypointPacket.STREAM_CODEC,
                (packet, ctx) -> GateToWaypointPacket.handle(packet, ctx));

        registrar.playToServer(
                DeleteWaypointPacket.TYPE,
                DeleteWaypointPacket.STREAM_CODEC,
                (packet, ctx) -> DeleteWaypointPacket.handle(packet, ctx));

        // Sent by sendOpenDivinationInput. SubmitDivinationPacket, registered next, is sent by
        // sendSubmitDivination with the typed name.
        registrar.playToClient(
                OpenDivinationInputPacket.TYPE,
                OpenDivinationInputPacket.STREAM_CODEC,
                (packet, ctx) -> OpenDivinationInputPacket.handle(packet, ctx));

        registrar.playToServer(
                SubmitDivinationPacket.TYPE,
                SubmitDivinationPacket.STREAM_CODEC,
                (packet, ctx) -> SubmitDivinationPacket.handle(packet, ctx));

        // SelectRacePacket, registered next, is sent by sendSelectRace with a race id string.
        registrar.playToClient(
                OpenRaceSelectionPacket.TYPE,
                OpenRaceSelectionPacket.STREAM_CODEC,
                (packet, ctx) -> OpenRaceSelectionPacket.handle(packet, ctx));

        registrar.playToServer(
                SelectRacePacket.TYPE,
                SelectRacePacket.STREAM_CODEC,
                (packet, ctx) -> SelectRacePacket.handle(packet, ctx));

        // Carries six direction flags built by sendFlightInput. FlightTogglePacket carries none.
        registrar.playToServer(
                FlightInputPacket.TYPE,
                FlightInputPacket.STREAM_CODEC,
                (packet, ctx) -> FlightInputPacket.handle(packet, ctx));

        registrar.playToServer(
                FlightTogglePacket.TYPE,
                FlightTogglePacket.STREAM_CODEC,
                (packet, ctx) -> FlightTogglePacket.handle(packet, ctx));

        registrar.playToServer(
                ReturnToBodyPacket.TYPE,
                ReturnToBodyPacket.STREAM_CODEC,
                (packet, ctx) -> ReturnToBodyPacket.handle(packet, ctx));

        registrar.playToClient(
                SyncConcealmentZonesPacket.TYPE,
                SyncConcealmentZonesPacket.STREAM_CODEC,
                (packet, ctx) -> SyncConcealmentZonesPacket.handle(packet, ctx));

        registrar.playToClient(
                ShapeShiftingSyncPacket.TYPE,
                ShapeShiftingSyncPacket.STREAM_CODEC,
                (packet, ctx) -> ShapeShiftingSyncPacket.handle(packet, ctx));

        // Ability pipeline
        registrar.playToClient(
                SyncPlayerDataPacket.TYPE,
                SyncPlayerDataPacket.STREAM_CODEC,
                (packet, ctx) -> SyncPlayerDataPacket.handle(packet, ctx));

        // One payload type covers three actions, USE, CYCLE_NEXT and CYCLE_PREV, chosen by the
        // three sender helpers below.
        registrar.playToServer(
                UseAbilityPacket.TYPE,
                UseAbilityPacket.STREAM_CODEC,
                (packet, ctx) -> UseAbilityPacket.handle(packet, ctx));

        // Carries an action, a slot and an ability id. Actions that need no id pass an empty
        // string, and slot-cycling actions pass -1 as the slot.
        registrar.playToServer(
                SelectAbilityPacket.TYPE,
                SelectAbilityPacket.STREAM_CODEC,
                (packet, ctx) -> SelectAbilityPacket.handle(packet, ctx));
    }

    // --- Convenience sender methods ---

    /**
     * Sends the player's full MEVO state to the client.
     */
    public static void syncPlayerData(net.minecraft.server.level.ServerPlayer player) {
        // Must run on the server, since it reads server-side attachments and sends to one
        // ServerPlayer. The three attachments read here supply everything in the packet except the
        // race colour and the sub-ability choices.
        de.solvibex.mevo.attachments.PlayerMevoData data = player
                .getData(de.solvibex.mevo.attachments.AttachmentRegistry.PLAYER_MEVO_DATA.get());

        // Get cooldowns
        de.solvibex.mevo.attachments.AbilityCooldownComponent cooldowns = player
                .getData(de.solvibex.mevo.attachments.AttachmentRegistry.COOLDOWN_COMPONENT.get());

        // Get toggle state
        de.solvibex.mevo.attachments.ToggleStateComponent toggleState = player
                .getData(de.solvibex.mevo.attachments.AttachmentRegistry.TOGGLE_STATE.get());

        // Calculate race color from race data
        int raceColor = 0xFFFFFFFF; // Default white, replaced below
        // getRace yields an Optional. An unknown or unset race id leaves raceColor at 0xFFFFFFFF,
        // which is opaque white in ARGB.
        de.solvibex.mevo.race.Race race = de.solvibex.mevo.race.RaceRegistry.getRace(data.getRaceId()).orElse(null);
        if (race != null) {
            raceColor = race.getColor();
        }

        // Unpick evoProgress CompoundTag into flat arrays
        CompoundTag evoTag = data.getEvoProgressTag();
        // Keys and values go into two parallel lists at the same index, in whatever order
        // getAllKeys iterates. For example, a tag holding a=3 and b=7 becomes keys [a, b] and
        // values [3, 7]. getInt reads 0 for a key whose tag is not numeric.
        List<String> evoKeyList = new ArrayList<>();
        List<Integer> evoValList = new ArrayList<>();
        for (String key : evoTag.getAllKeys()) {
            evoKeyList.add(key);
            evoValList.add(evoTag.getInt(key));
        }

        // Build cooldown lists — iterate all known abilities, collect remaining ticks
        List<String> cdIds = new ArrayList<>();
        List<Integer> cdTicks = new ArrayList<>();
        // Remaining cooldowns are measured against the level's game time at this moment, so the
        // client receives tick counts rather than absolute end times.
        long now = player.level().getGameTime();
        // Only known abilities are checked, so a cooldown kept for an ability no longer in the
        // known list is not sent.
        for (String abilityId : data.getKnownAbilities()) {
            int remaining = cooldowns.getRemainingCooldown(abilityId, now);
            // Abilities whose cooldown has expired are omitted. For example, if cooldowns of 40
            // and 0 ticks remain for two known abilities, only the first id is sent with 40.
            if (remaining > 0) {
                cdIds.add(abilityId);
                cdTicks.add(remaining);
            }
        }

        // Build sub-ability selection lists
        // Only include SelectableAbility instances that report sub-abilities
        List<String> subIds = new ArrayList<>();
        // subIds and subIndices stay parallel, and each id's selected index sits at the same
        // position.
        List<Integer> subIndices = new ArrayList<>();
        for (String abilityId : data.getKnownAbilities()) {
            // An id the ability registry does not know yields an empty Optional and is skipped
            // silently.
            de.solvibex.mevo.abilities.core.AbilityHandler.getAbility(abilityId).ifPresent(a -> {
                if (a instanceof de.solvibex.mevo.abilities.core.SelectableAbility sel && sel.hasSubAbilities()) {
                    subIds.add(abilityId);
                    // Records the player's currently selected sub-ability index for this ability,
                    // as reported by AbilityHandler.
                    subIndices.add(de.solvibex.mevo.abilities.core.AbilityHandler.getSelectedSubAbility(player, abilityId));
                }
            });
        }

        // Arguments are positional and several share a type, such as the int arrays for evo
        // values, cooldown ticks and sub indices. Swapping two of them compiles without error and
        // corrupts the client's view, so the order must follow the packet's constructor. The lists
        // are turned into arrays here, and mapToInt unboxes the Integer lists.
        SyncPlayerDataPacket packet = new SyncPlayerDataPacket(
            data.getRaceId(),
            data.getRacePoint(),
            raceColor,
            data.getCurrentMana(),
            data.getMaxMana(),
            data.getSelectedSlot(),
            data.getEquippedSlots(),
            data.getKnownAbilities(),
            toggleState.getActiveToggles(),
            evoKeyList.toArray(new String[0]),
            evoValList.stream().mapToInt(Integer::intValue).toArray(),
            cdIds.toArray(new String[0]),
            cdTicks.stream().mapToInt(Integer::intValue).toArray(),
            subIds.toArray(new String[0]),
            subIndices.stream().mapToInt(Integer::intValue).toArray()
        );

        // The packet goes only to this player's client, so other players never receive this
        // player's state.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, packet);
    }

    /**
     * From here on, helpers that take no ServerPlayer run on the client and send to the server,
     * and the server handler decides whether to act.
     */
    public static void sendSelectRace(String raceId) {
        PacketDistributor.sendToServer(new SelectRacePacket(raceId));
    }

    public static void sendUseAbility() {
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.UseAbilityPacket(UseAbilityPacket.Action.USE));
    }

    public static void sendCycleSubAbilityNext() {
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.UseAbilityPacket(UseAbilityPacket.Action.CYCLE_NEXT));
    }

    public static void sendCycleSubAbilityPrev() {
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.UseAbilityPacket(UseAbilityPacket.Action.CYCLE_PREV));
    }

    public static void sendSelectSlot(int slot) {
        // SELECT_SLOT needs only the slot index, so the ability id is left empty.
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.SelectAbilityPacket(SelectAbilityPacket.Action.SELECT_SLOT, slot, ""));
    }

    public static void sendAssignAbilityToSlot(String abilityId, int slot) {
        // The only SelectAbilityPacket action here that fills in the ability id, naming which
        // ability to place into the given slot.
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.SelectAbilityPacket(SelectAbilityPacket.Action.ASSIGN_ABILITY, slot, abilityId));
    }

    public static void sendClearSlot(int slot) {
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.SelectAbilityPacket(SelectAbilityPacket.Action.CLEAR_SLOT, slot, ""));
    }

    public static void sendCycleSlotForward() {
        // Cycling moves relative to the current selection, so no slot index applies and -1 is
        // passed. CYCLE_SLOT_BWD below does the same.
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.SelectAbilityPacket(SelectAbilityPacket.Action.CYCLE_SLOT_FWD, -1, ""));
    }

    public static void sendCycleSlotBackward() {
        PacketDistributor.sendToServer(new de.solvibex.mevo.network.packets.toServer.SelectAbilityPacket(SelectAbilityPacket.Action.CYCLE_SLOT_BWD, -1, ""));
    }

    public static void sendReturnToBody() {
        PacketDistributor.sendToServer(new ReturnToBodyPacket());
    }

    public static void sendFlightToggle() {
        PacketDistributor.sendToServer(new FlightTogglePacket());
    }

    /**
     * The six flags are passed through in this order: forward, backward, left, right, up, down.
     * The caller supplies the current key states.
     */
    public static void sendFlightInput(boolean fwd, boolean bwd, boolean lft, boolean rgt, boolean up, boolean down) {
        PacketDistributor.sendToServer(new FlightInputPacket(fwd, bwd, lft, rgt, up, down));
    }

    /**
     * Server-side helper. It pushes an empty packet that opens the divination input on that
     * player's client.
     */
    public static void sendOpenDivinationInput(net.minecraft.server.level.ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenDivinationInputPacket());
    }

    public static void sendSubmitDivination(String name) {
        PacketDistributor.sendToServer(new SubmitDivinationPacket(name));
    }

    /**
     * Server-side helper that pushes an argument-free open packet for the gate coordinate entry.
     */
    public static void sendOpenGateCoordinates(net.minecraft.server.level.ServerPlayer p) {
        PacketDistributor.sendToPlayer(p, new OpenGateCoordinatesPacket());
    }

    public static void sendOpenWaypointList(net.minecraft.server.level.ServerPlayer p) {
        // The race point doubles as the tier that sets the waypoint limit and the flag below. For
        // example, a race point of 5 sends true and 4 sends false. The dimension id string is also
        // sent, such as "minecraft:overworld".
        de.solvibex.mevo.attachments.PlayerMevoData d = p.getData(de.solvibex.mevo.attachments.AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int tier = d.getRacePoint();
        PacketDistributor.sendToPlayer(p, new OpenWaypointListPacket(
                de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointStore.get(p.getUUID()),
                de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointStore.maxWaypoints(tier),
                tier >= 5,
                p.level().dimension().location().toString()));
    }

    /**
     * Sends raw double coordinates. Any range or distance limit is left to the server handler.
     */
    public static void sendGateCoordinates(double x, double y, double z) {
        PacketDistributor.sendToServer(new GateCoordinatesPacket(x, y, z));
    }

    /**
     * idx refers to a position in the waypoint list the client received through
     * OpenWaypointListPacket.
     */
    public static void sendGateToWaypoint(int idx) {
        PacketDistributor.sendToServer(new GateToWaypointPacket(idx));
    }

    /**
     * Uses the same waypoint index as sendGateToWaypoint.
     */
    public static void sendDeleteWaypoint(int idx) {
        PacketDistributor.sendToServer(new DeleteWaypointPacket(idx));
    }

    /**
     * Carries no data, so the server acts on its own view of the player.
     */
    public static void sendJumpShift() {
        PacketDistributor.sendToServer(new JumpShiftPacket());
    }

    public static void sendBallJump() {
        PacketDistributor.sendToServer(new BallJumpPacket());
    }

    public static void sendDiveKickJump() {
        PacketDistributor.sendToServer(new DiveKickJumpPacket());
    }
}
