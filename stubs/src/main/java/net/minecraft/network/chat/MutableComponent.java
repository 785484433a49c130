// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

/** Literal text or a translation key with arguments, plus appended siblings. */
public class MutableComponent implements Component {
    /** Translations (key -> pattern with %s / %1$s); the host fills it from the lang files. Missing keys print as key(args). */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    /** Styles are not shown in the console. */
    public MutableComponent withStyle(ChatFormatting... formats) { return this; }

    private static String str(Object o) { return o instanceof Component c ? c.getString() : String.valueOf(o); }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text);
        } else {
            String pattern = LANGUAGE.get(key);
            if (pattern == null) {
                sb.append(key);
                if (args.length > 0) sb.append(Arrays.stream(args).map(MutableComponent::str).toList().toString()
                        .replace('[', '(').replace(']', ')'));
            } else {
                Matcher m = ARG.matcher(pattern);
                int next = 0, last = 0;
                while (m.find()) {
                    sb.append(pattern, last, m.start());
                    last = m.end();
                    if (m.group(2).equals("%")) { sb.append('%'); continue; }
                    int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    sb.append(i >= 0 && i < args.length ? str(args[i]) : "");
                }
                sb.append(pattern.substring(last));
            }
        }
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text)
                && java.util.Objects.equals(key, c.key) && Arrays.equals(args, c.args)
                && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, key, siblings); }

    @Override
    public String toString() { return getString(); }
}
