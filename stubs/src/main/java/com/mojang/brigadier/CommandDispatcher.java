// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): the command tree, parsing and running command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null) {
        @Override public boolean parse(StringReader reader, Map<String, Object> arguments) { return true; }
    };

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} (without the leading slash) against the tree and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        // Node requirements are never checked here, so a command limited with requires runs for
        // any source; Brigadier skips nodes the source cannot use.
        Command<S> command = parse(root, new StringReader(input), args);
        return command.run(new CommandContext<>(source, input, args));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        String in = reader.getString();
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", in, reader.getCursor());
            return node.getCommand();
        }
        if (node != root) {
            if (reader.getRemaining().length() < 2)
                throw new CommandSyntaxException("Incorrect argument for command", in, reader.getCursor());
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>();
        // Literals are tried before arguments, and arguments are still tried when a matching
        // literal's branch fails; Brigadier tries only the literal that matches.
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) children.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) children.add(c);
        CommandSyntaxException best = null;
        for (CommandNode<S> child : children) {
            reader.setCursor(start);
            Map<String, Object> a = new HashMap<>(args);
            try {
                if (!child.parse(reader, a)) continue;
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            in, reader.getCursor());
                Command<S> command = parse(child, reader, a);
                args.putAll(a);
                return command;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        reader.setCursor(start);
        if (best != null) throw best;
        throw new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command",
                in, start);
    }
}
