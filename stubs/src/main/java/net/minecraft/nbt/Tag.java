// Stand-in for Minecraft's net.minecraft.nbt.Tag.
package net.minecraft.nbt;

/** A value in an NBT tree. {@link #toJson()} prints the tree as JSON text (used for data output). */
public interface Tag {
    Tag copy();

    /** JSON text of this tag: compounds as objects, lists and arrays as arrays. */
    default String toJson() {
        StringBuilder sb = new StringBuilder();
        writeJson(this, sb, "");
        return sb.toString();
    }

    static void writeJson(Tag t, StringBuilder sb, String ind) {
        String in2 = ind + "  ";
        if (t instanceof CompoundTag c) {
            if (c.isEmpty()) { sb.append("{}"); return; }
            sb.append("{");
            boolean first = true;
            for (String k : c.keySet()) {
                sb.append(first ? "\n" : ",\n").append(in2);
                first = false;
                StringTag.quote(k, sb);
                sb.append(": ");
                writeJson(c.get(k), sb, in2);
            }
            sb.append("\n").append(ind).append("}");
        } else if (t instanceof ListTag l) {
            if (l.isEmpty()) { sb.append("[]"); return; }
            sb.append("[");
            for (int i = 0; i < l.size(); i++) {
                sb.append(i == 0 ? "\n" : ",\n").append(in2);
                writeJson(l.get(i), sb, in2);
            }
            sb.append("\n").append(ind).append("]");
        } else if (t instanceof StringTag s) {
            StringTag.quote(s.value(), sb);
        } else {
            sb.append(t);
        }
    }
}
