// Stand-in for Brigadier's CommandDispatcher: only what the canjuanzhi mod calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    // Parses the words of input (no leading slash) against the tree and runs the command found;
    // returns its result. Parse errors and missing permissions throw CommandSyntaxException.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        Command<S> command = parse(root, input, 0, source, args);
        // Runs the found command directly with only the source and parsed arguments; real
        // Brigadier also reports each result to the dispatcher's result consumer and can fork
        // through redirect modifiers, which this stub lacks.
        return command.run(new CommandContext<>(source, args));
    }

    // Matches the word at cursor against node's children (a literal of that name, else the
    // argument children) and goes on from the match; gives the command at the end of input.
    private Command<S> parse(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevant(node, input, cursor)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                int end;
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    StringReader reader = new StringReader(input, cursor);
                    childArgs.put(arg.getName(), arg.getType().parse(reader));
                    end = reader.getCursor();
                } else {
                    end = cursor + child.getName().length();
                }
                if (end < input.length() && input.charAt(end) != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: " + input.substring(end));
                Command<S> command;
                if (end >= input.length()) {
                    command = child.getCommand();
                    if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
                } else {
                    CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
                    command = parse(next, input, end + 1, source, childArgs);
                }
                args.putAll(childArgs);
                return command;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        if (error != null) throw error;
        throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument for command: ")
                + input + " <--[HERE at " + cursor + "]");
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, String input, int cursor) {
        int space = input.indexOf(' ', cursor);
        String word = input.substring(cursor, space < 0 ? input.length() : space);
        List<CommandNode<S>> out = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) {
            out.add(literal);
            return out;
        }
        for (CommandNode<S> c : node.getChildren()) if (c instanceof ArgumentCommandNode) out.add(c);
        return out;
    }
}
