// Stand-in for Mojang's com.mojang.brigadier.StringReader.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Stops only at a space; Brigadier's unquoted read also stops at any character other than
        // letters, digits and _-.+.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        cursor = start;
        if (s.isEmpty()) throw error("Expected " + kind);
        // A leading + passes here, but Brigadier's number read rejects it.
        if (!s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)") || kind.equals("integer") && s.contains(".")) {
            throw error("Invalid " + kind + " '" + s + "'");
        }
        cursor += s.length();
        return s;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("integer");
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + s + "'");
        }
    }

    public float readFloat() throws CommandSyntaxException {
        return Float.parseFloat(readNumber("float"));
    }
}
