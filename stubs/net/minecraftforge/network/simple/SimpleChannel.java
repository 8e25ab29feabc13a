// Stand-in for Forge's SimpleChannel: only what the canjuanzhi mod calls.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

// Client and server in one process: sending encodes the packet into bytes, decodes a fresh copy
// with the registered decoder and runs the handler at once.
public class SimpleChannel {

    private record Message<M>(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();
    private final Map<Class<?>, Integer> delivered = new HashMap<>();
    private final Map<Class<?>, Object> lastDelivered = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    // The registered packet classes, in registration order.
    public List<Class<?>> messageClasses() { return new ArrayList<>(messages.keySet()); }

    // How many packets of that class were handled so far.
    public int deliveredCount(Class<?> type) { return delivered.getOrDefault(type, 0); }

    // The decoded copy of the last packet of that class the handler received (null if none).
    public <M> M lastDelivered(Class<M> type) { return type.cast(lastDelivered.get(type)); }

    public <M> void sendToServer(M msg) {
        deliver(msg, NetworkDirection.PLAY_TO_SERVER, clientPlayer());
    }

    // The client's player, like single player: the first player logged in to the running server (null if none).
    private static ServerPlayer clientPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_6846_().getPlayers().isEmpty()) return null;
        return server.m_6846_().getPlayers().get(0);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        target.target(); // resolves the receiving player, as Forge does; there is one client to run it on
        deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M msg, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = (Message<M>) messages.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered packet on " + name + ": " + msg.getClass().getName());
        if (m.direction != direction)
            throw new IllegalStateException(msg.getClass().getSimpleName() + " is " + m.direction + ", sent as " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        m.encoder.accept(msg, buf);
        M copy = m.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        m.consumer.accept(copy, () -> ctx);
        delivered.merge(m.type, 1, Integer::sum);
        lastDelivered.put(m.type, copy);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            for (Message<?> m : channel.messages.values())
                if (m.id == id) throw new IllegalArgumentException("Duplicate packet id " + id + " on " + channel.name);
            if (encoder == null || decoder == null || consumer == null)
                throw new IllegalStateException("Packet " + type.getSimpleName() + " needs encoder, decoder and consumer");
            channel.messages.put(type, new Message<>(type, id, direction, encoder, decoder, consumer));
        }
    }
}
