// Stand-in for Minecraft's mutable chat component; translation goes through the language table.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting format;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /**
     * Keeps only the latest format; the game merges each one into the style.
     */
    public MutableComponent m_130940_(ChatFormatting newFormat) {
        format = newFormat;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public ChatFormatting format() { return format; }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal != null ? literal : String.format(Language.get(key), args));
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    @Override
    public String toString() { return getString(); }
}
