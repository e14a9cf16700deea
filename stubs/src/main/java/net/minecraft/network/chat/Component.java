// Stand-in for Minecraft's Component, not the real class: a text, or a translation key with its
// arguments, and a colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private ChatFormatting style;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public Component withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    /** The translation key, or the literal text. */
    public String getText() {
        return text;
    }

    public boolean isTranslatable() {
        return translatable;
    }

    public Object[] getArgs() {
        return args;
    }

    public ChatFormatting getStyle() {
        return style;
    }
}
