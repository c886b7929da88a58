// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class Utf8String {
    public static String read(ByteBuf buf, int maxLength) {
        int len = VarInt.read(buf);
        String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
        buf.skipBytes(len);
        // The length is checked only after decoding, unlike the game, which first rejects an
        // oversized byte length with a DecoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public static void write(ByteBuf buf, CharSequence s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
        byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
