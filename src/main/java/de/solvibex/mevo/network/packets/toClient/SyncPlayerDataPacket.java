/*
 * Sends one full snapshot of a player's race, mana, slots, known abilities, toggles, evolution
 * progress, cooldowns and sub-ability choices to the client. write and read encode the fields by
 * hand, so their orders must match exactly. Each variable-length group starts with a four-byte int
 * count. Map-like data travels as pairs of parallel arrays, where index i of one array goes with
 * index i of the other. handle forwards every field to ClientMevoCache.update on the client's main
 * thread.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.attachments.ClientMevoCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPlayerDataPacket(
        String raceId,
        int racePoint,
        int raceColor,
        int currentMana,
        int maxMana,
        int selectedSlot,
        String[] equippedSlots,
        List<String> knownAbilities,
        Set<String> activeToggles,
        String[] evoProgressKeys,
        int[] evoProgressValues,
        String[] cooldownIds,
        int[] cooldownTicks,
        String[] subAbilityIds,
        int[] subAbilityIndices
) implements CustomPacketPayload {

    public static final Type<SyncPlayerDataPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_player_data"));

    /**
     * Delegates to write and read, which must stay mirror images: a field added to one but not the
     * other shifts every later read.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncPlayerDataPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> write(buf, pkt),
                    buf -> read(buf)
            );

    /**
     * Strings go out through writeUtf as length-prefixed UTF-8 and counts as fixed four-byte ints;
     * no field, array or element may be null, since each is written or iterated directly.
     */
    private static void write(FriendlyByteBuf buf, SyncPlayerDataPacket pkt) {
        buf.writeUtf(pkt.raceId);
        buf.writeInt(pkt.racePoint);
        buf.writeInt(pkt.raceColor);
        buf.writeInt(pkt.currentMana);
        buf.writeInt(pkt.maxMana);
        buf.writeInt(pkt.selectedSlot);

        // The count comes first so read can size its array before reading the strings.
        buf.writeInt(pkt.equippedSlots.length);
        for (String s : pkt.equippedSlots) buf.writeUtf(s);

        buf.writeInt(pkt.knownAbilities.size());
        for (String s : pkt.knownAbilities) buf.writeUtf(s);

        buf.writeInt(pkt.activeToggles.size());
        // A HashSet has no fixed iteration order, which is harmless here because the reader
        // rebuilds a set.
        for (String s : pkt.activeToggles) buf.writeUtf(s);

        // evolution progress as parallel arrays
        buf.writeInt(pkt.evoProgressKeys.length);
        for (String k : pkt.evoProgressKeys) buf.writeUtf(k);
        // Only the key count is written, so evoProgressValues must have exactly
        // evoProgressKeys.length entries; keys of length 2 with values of length 3 would leave one
        // extra int, which read would take as the cooldown count.
        for (int v : pkt.evoProgressValues) buf.writeInt(v);

        // cooldowns as parallel arrays
        buf.writeInt(pkt.cooldownIds.length);
        for (String id : pkt.cooldownIds) buf.writeUtf(id);
        // Same rule: cooldownTicks must match cooldownIds in length, and all ids go out before any
        // tick rather than interleaved.
        for (int t : pkt.cooldownTicks) buf.writeInt(t);

        // sub-ability selections
        buf.writeInt(pkt.subAbilityIds.length);
        for (String id : pkt.subAbilityIds) buf.writeUtf(id);
        // subAbilityIndices must match subAbilityIds in length; this is the last group, so a
        // mismatch leaves bytes unread or makes read run past the end.
        for (int idx : pkt.subAbilityIndices) buf.writeInt(idx);
    }

    /**
     * Reads the fields in the order write emits them and returns new mutable ArrayList and HashSet
     * instances.
     */
    private static SyncPlayerDataPacket read(FriendlyByteBuf buf) {
        String raceId = buf.readUtf();
        int racePoint = buf.readInt();
        int raceColor = buf.readInt();
        int currentMana = buf.readInt();
        int maxMana = buf.readInt();
        int selectedSlot = buf.readInt();

        int slotCount = buf.readInt();
        // A negative count makes this allocation throw NegativeArraySizeException, so a bad stream
        // fails here.
        String[] equippedSlots = new String[slotCount];
        for (int i = 0; i < slotCount; i++) equippedSlots[i] = buf.readUtf();

        int abilityCount = buf.readInt();
        List<String> knownAbilities = new ArrayList<>(abilityCount);
        for (int i = 0; i < abilityCount; i++) knownAbilities.add(buf.readUtf());

        int toggleCount = buf.readInt();
        Set<String> activeToggles = new HashSet<>(toggleCount);
        for (int i = 0; i < toggleCount; i++) activeToggles.add(buf.readUtf());

        int evoCount = buf.readInt();
        String[] evoKeys = new String[evoCount];
        int[] evoValues = new int[evoCount];
        // All keys are read before any value, matching write; pairing is by index, so evoKeys[1]
        // goes with evoValues[1].
        for (int i = 0; i < evoCount; i++) evoKeys[i] = buf.readUtf();
        for (int i = 0; i < evoCount; i++) evoValues[i] = buf.readInt();

        int cooldownCount = buf.readInt();
        String[] cooldownIds = new String[cooldownCount];
        int[] cooldownTicks = new int[cooldownCount];
        for (int i = 0; i < cooldownCount; i++) cooldownIds[i] = buf.readUtf();
        for (int i = 0; i < cooldownCount; i++) cooldownTicks[i] = buf.readInt();

        int subCount = buf.readInt();
        String[] subIds = new String[subCount];
        int[] subIndices = new int[subCount];
        for (int i = 0; i < subCount; i++) subIds[i] = buf.readUtf();
        for (int i = 0; i < subCount; i++) subIndices[i] = buf.readInt();

        return new SyncPlayerDataPacket(raceId, racePoint, raceColor, currentMana, maxMana,
                selectedSlot, equippedSlots, knownAbilities, activeToggles,
                evoKeys, evoValues, cooldownIds, cooldownTicks, subIds, subIndices);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The arrays and collections are handed over exactly as decoded, and the update runs on the
     * client's main thread.
     */
    public static void handle(SyncPlayerDataPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientMevoCache.update(
                pkt.raceId, pkt.racePoint, pkt.raceColor,
                pkt.currentMana, pkt.maxMana, pkt.selectedSlot,
                pkt.equippedSlots, pkt.knownAbilities, pkt.activeToggles,
                pkt.evoProgressKeys, pkt.evoProgressValues,
                pkt.cooldownIds, pkt.cooldownTicks,
                pkt.subAbilityIds, pkt.subAbilityIndices
        ));
    }
}
