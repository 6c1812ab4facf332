// Stand-in for Brigadier's LiteralCommandNode (com.mojang.brigadier.tree): a node matched by a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command) { super(literal, command); }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String in = reader.getString();
        int start = reader.getCursor(), end = start + getName().length();
        // A mismatch returns false; Brigadier's literal node throws a syntax error instead.
        if (!in.startsWith(getName(), start) || end < in.length() && in.charAt(end) != ' ') return false;
        reader.setCursor(end);
        return true;
    }
}
