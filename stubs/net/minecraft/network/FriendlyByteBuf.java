// Stand-in for Minecraft's FriendlyByteBuf: only what the canjuanzhi mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;

// Real bytes: a growing array with separate write and read positions. Reading past the written end throws.
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;

    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void writeByte(int b) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) b;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
        return bytes[readerIndex++];
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeBoolean(boolean v) {
        writeByte(v ? 1 : 0);
        return this;
    }

    public boolean readBoolean() { return readByte() != 0; }

    // writeVarInt: 7 bits a byte, high bit = more follows
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        writeByte(v);
        return this;
    }

    // readVarInt
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    // writeUtf: VarInt byte length, then UTF-8 bytes
    public FriendlyByteBuf m_130070_(String s) {
        if (s.length() > MAX_STRING) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + MAX_STRING + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        for (byte x : b) writeByte(x);
        return this;
    }

    // readUtf
    public String m_130277_() {
        int len = m_130242_();
        // Minecraft throws DecoderException here and also rejects a decoded string longer than
        // 32767 characters; this stub throws IllegalStateException and checks only the byte
        // length.
        if (len < 0 || len > MAX_STRING * 3) throw new IllegalStateException("String length out of range: " + len);
        if (len > readableBytes()) throw new IndexOutOfBoundsException("String of " + len + " bytes exceeds readable " + readableBytes());
        String s = new String(bytes, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        return s;
    }

    // writeResourceLocation
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    // readResourceLocation
    public ResourceLocation m_130281_() {
        String s = m_130277_();
        ResourceLocation id = ResourceLocation.m_135820_(s);
        if (id == null) throw new IllegalStateException("Bad resource location: " + s);
        return id;
    }
}
