/*
 * Checks that each of the eleven packet types survives encode then decode with nothing lost or
 * shifted. A recording buffer logs the values written through three writers. Each packet is
 * encoded, decoded from the same buffer, and the copy is encoded again, and the two recorded
 * sequences must be equal.
 */
package cn.cytavel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** Issue 5：11 个包 encode → decode 后字段不丢、不串位。 */
class PacketRoundTripTest {

    /** 记下写入的每个值（按顺序），比较两次编码。 */
    private static final class Recording extends FriendlyByteBuf {
        /**
         * Only the three overridden writers log to this list. Anything written through other
         * methods shows up only in the leftover-bytes check.
         */
        final List<Object> written = new ArrayList<>();

        @Override
        public FriendlyByteBuf writeBoolean(boolean v) {
            written.add(v);
            return super.writeBoolean(v);
        }

        @Override
        public FriendlyByteBuf m_130130_(int v) {
            written.add(v);
            return super.m_130130_(v);
        }

        @Override
        public FriendlyByteBuf m_130070_(String s) {
            written.add(s);
            return super.m_130070_(s);
        }
    }

    /**
     * Decoding must consume exactly the bytes that were encoded. Re-encoding the copy then has to
     * log the same values in the same order, so a field read into the wrong slot changes the
     * sequence.
     */
    private static <P> void roundTrip(P packet, BiConsumer<P, FriendlyByteBuf> encode, Function<FriendlyByteBuf, P> decode) {
        Recording first = new Recording();
        encode.accept(packet, first);
        P copy = decode.apply(first);
        // Leftover readable bytes mean decode read less than encode wrote.
        assertEquals(0, first.readableBytes(), packet.getClass().getSimpleName() + " left bytes unread");
        Recording again = new Recording();
        encode.accept(copy, again);
        assertEquals(first.written, again.written, packet.getClass().getSimpleName());
    }

    @Test
    void issue5_everyPacketSurvivesEncodeDecode() {
        // Even the packets built without arguments must decode without leaving unread bytes.
        roundTrip(new ActivateDomainPacket(), ActivateDomainPacket::encode, ActivateDomainPacket::new);
        roundTrip(new RequestSoulListPacket(), RequestSoulListPacket::encode, RequestSoulListPacket::new);
        roundTrip(new RequestAbilityListPacket(), RequestAbilityListPacket::encode, RequestAbilityListPacket::new);
        roundTrip(new RequestRuleListPacket(), RequestRuleListPacket::encode, RequestRuleListPacket::new);
        roundTrip(new ToggleSoulBanPacket(new ResourceLocation("minecraft", "zombie"), true),
                ToggleSoulBanPacket::encode, ToggleSoulBanPacket::new);
        roundTrip(new BulkSoulBanPacket(true), BulkSoulBanPacket::encode, BulkSoulBanPacket::new);
        roundTrip(new ToggleAbilityPacket("tishen"), ToggleAbilityPacket::encode, ToggleAbilityPacket::new);
        roundTrip(new OpenAbilityDetailPacket("cytavel"), OpenAbilityDetailPacket::encode, OpenAbilityDetailPacket::new);
        // The two rows differ in id, count and flag, so a swapped field or a shifted row shows up
        // as a different sequence.
        roundTrip(new SoulListPacket(List.of(new SoulListPacket.Row(new ResourceLocation("minecraft", "cow"), 7, true),
                        new SoulListPacket.Row(new ResourceLocation("minecraft", "pig"), 300, false))),
                SoulListPacket::encode, SoulListPacket::new);
        // 每个字段取不同的值，串位即可见
        roundTrip(new AbilityListPacket(List.of(new AbilityListPacket.Row("po", "破", true, "状态", "来源",
                        false, true, false, "ability", 0xAA00FF, "rare", 12, 80, 2, 4))),
                AbilityListPacket::encode, AbilityListPacket::new);
        // The single row and the trailing values 1, 2 and 3 all differ, so each field of
        // RuleListPacket can be told apart in the recorded sequence.
        roundTrip(new RuleListPacket(List.of(new RuleListPacket.Row("rule_chao", "潮", "水域", "水中增伤", true, false, "hint.key")),
                        "沼", "潮·滞", "黏住", "+20%", 1, 2, 3),
                RuleListPacket::encode, RuleListPacket::new);
    }
}
