// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader reader, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(reader, source);
        return context.getCommand().run(context);
    }

    // Walks the tree word by word (literals before arguments, backtracking on a dead end) to a node with a command.
    public CommandContext<S> parse(StringReader reader, S source) throws CommandSyntaxException {
        // Unlike Brigadier, whose parse returns ParseResults and leaves failures to execute, this
        // stub's parse gives a ready CommandContext or throws the error that reached furthest.
        CommandSyntaxException[] error = {null};
        CommandContext<S> context = parseNodes(root, reader, source, new HashMap<>(), error);
        if (context != null) return context;
        throw error[0] != null ? error[0] : new CommandSyntaxException("No such command", reader.getString(), 0);
    }

    private CommandContext<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                         CommandSyntaxException[] error) {
        if (!reader.canRead()) {
            return node != root && node.getCommand() != null ? new CommandContext<>(source, reader.getString(), arguments, node.getCommand()) : null;
        }
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        List<CommandNode<S>> children = new ArrayList<>(from.getChildren());
        // Brigadier tries only the literal matching the next word, and arguments only when none
        // matches; this stub tries every child in turn.
        children.sort(Comparator.comparing(child -> !(child instanceof LiteralCommandNode)));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            int start = reader.getCursor();
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("An argument runs on without a space after it", reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                if (error[0] == null || e.getCursor() >= error[0].getCursor()) error[0] = e; // the furthest; arguments come after literals
                reader.setCursor(start);
                continue;
            }
            if (reader.canRead()) reader.skip();
            CommandContext<S> context = parseNodes(child, reader, source, childArguments, error);
            if (context != null) return context;
            if (!reader.canRead() && (error[0] == null || reader.getCursor() > error[0].getCursor())) {
                error[0] = new CommandSyntaxException("No such command", reader.getString(), reader.getCursor());
            }
            reader.setCursor(start);
        }
        return null;
    }
}
