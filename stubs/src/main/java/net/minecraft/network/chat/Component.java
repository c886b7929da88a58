// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    String getString();

    MutableComponent plainCopy();

    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        c.getSiblings().addAll(getSiblings());
        return c;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /**
     * A null text gives a new empty component on each call here, whereas Minecraft hands back its
     * one shared empty component.
     */
    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }
}
