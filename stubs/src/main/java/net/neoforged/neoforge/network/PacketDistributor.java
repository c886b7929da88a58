// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// Delivers payloads inside the JVM, as the in-memory connection of a single-player game does.
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns silently without an integrated server or a client player, where NeoForge sends
        // over the client's connection.
        if (mc == null || mc.player == null || server == null) return;
        ServerPlayer sp = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (sp == null) return;
        deliver(payload, sp, false);
        for (CustomPacketPayload p : payloads) deliver(p, sp, false);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local client's player receives anything; NeoForge sends to the connection of
        // any connected player.
        if (mc == null || mc.player == null || !mc.player.getUUID().equals(player.getUUID())) return;
        deliver(payload, mc.player, true);
        for (CustomPacketPayload p : payloads) deliver(p, mc.player, true);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sendToPlayer(p, payload, payloads);
    }

    // Every player in the entity's level tracks it here; the entity itself if it is a player.
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Set<ServerPlayer> targets = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer sp) targets.add(sp);
        if (entity.level() instanceof ServerLevel level) targets.addAll(level.players());
        for (ServerPlayer p : targets) sendToPlayer(p, payload, payloads);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, Player receiver, boolean toClient) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.PAYLOADS.get(payload.type());
        if (reg == null) throw new IllegalStateException("Unregistered payload: " + payload.type().id());
        IPayloadHandler<T> handler = toClient ? reg.clientHandler() : reg.serverHandler();
        if (handler == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not received on this side");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        reg.codec().encode(buf, payload);
        T decoded = reg.codec().decode(buf);
        handler.handle(decoded, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread; NeoForge queues it for the main thread
            // of that side.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
