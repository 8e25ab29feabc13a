/*
 * Creates the mod's single network channel and registers every packet type on it with its encoder,
 * decoder, handler and direction. Request and toggle packets travel from client to server, while
 * the soul, ability and rule list packets travel back to the client. init must run on both sides
 * before any packet is sent, because the channel only knows the classes registered here.
 */
package cn.cytavel.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {

    /**
     * Both sides compare the peer's version string with equals, so a client and a server carrying
     * different strings are treated as incompatible on this channel.
     */
    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("canjuanzhi", "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals
    );

    /**
     * Each registration takes the current value and then increments it, so ids follow the order of
     * the calls in init: 0 for ActivateDomainPacket up to 10 for RuleListPacket. Both sides must
     * register in the same order, and appending new packets at the end keeps existing ids stable.
     */
    private static int nextId = 0;

    public static void init() {
        // Registration order fixes each id, so moving one of these blocks changes the wire id of
        // every packet registered after it.
        CHANNEL.messageBuilder(ActivateDomainPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ActivateDomainPacket::encode)
                .decoder(ActivateDomainPacket::new)
                .consumerMainThread(ActivateDomainPacket::handle)
                .add();
        CHANNEL.messageBuilder(RequestSoulListPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestSoulListPacket::encode)
                .decoder(RequestSoulListPacket::new)
                .consumerMainThread(RequestSoulListPacket::handle)
                .add();
        CHANNEL.messageBuilder(ToggleSoulBanPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ToggleSoulBanPacket::encode)
                .decoder(ToggleSoulBanPacket::new)
                .consumerMainThread(ToggleSoulBanPacket::handle)
                .add();
        CHANNEL.messageBuilder(BulkSoulBanPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(BulkSoulBanPacket::encode)
                .decoder(BulkSoulBanPacket::new)
                .consumerMainThread(BulkSoulBanPacket::handle)
                .add();
        CHANNEL.messageBuilder(RequestAbilityListPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestAbilityListPacket::encode)
                .decoder(RequestAbilityListPacket::new)
                .consumerMainThread(RequestAbilityListPacket::handle)
                .add();
        // The list packets that the server sends and only the client handles are interleaved with
        // the client requests; direction is set per message, not by position in this list.
        CHANNEL.messageBuilder(SoulListPacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SoulListPacket::encode).decoder(SoulListPacket::new)
                .consumerMainThread(SoulListPacket::handle).add();
        CHANNEL.messageBuilder(AbilityListPacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AbilityListPacket::encode).decoder(AbilityListPacket::new)
                .consumerMainThread(AbilityListPacket::handle).add();
        CHANNEL.messageBuilder(ToggleAbilityPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ToggleAbilityPacket::encode)
                .decoder(ToggleAbilityPacket::new)
                .consumerMainThread(ToggleAbilityPacket::handle)
                .add();
        CHANNEL.messageBuilder(OpenAbilityDetailPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(OpenAbilityDetailPacket::encode)
                .decoder(OpenAbilityDetailPacket::new)
                .consumerMainThread(OpenAbilityDetailPacket::handle)
                .add();
        CHANNEL.messageBuilder(RequestRuleListPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestRuleListPacket::encode)
                .decoder(RequestRuleListPacket::new)
                .consumerMainThread(RequestRuleListPacket::handle)
                .add();
        CHANNEL.messageBuilder(RuleListPacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RuleListPacket::encode).decoder(RuleListPacket::new)
                .consumerMainThread(RuleListPacket::handle).add();
    }
}
