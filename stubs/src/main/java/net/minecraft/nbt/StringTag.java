// Stand-in for Minecraft's net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String s) { return new StringTag(s); }

    @Override
    public Tag copy() { return this; }

    /**
     * Always double-quotes with JSON escapes, unlike Minecraft's SNBT quoting, which may pick
     * single quotes.
     */
    public static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        sb.append('"');
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        quote(value, sb);
        return sb.toString();
    }
}
