// Stand-in for Brigadier's CommandContext: only what the canjuanzhi mod calls.
package com.mojang.brigadier.context;

import java.util.Map;

// What a running command sees: its source and the parsed arguments by name.
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Unlike Brigadier, int.class never matches here.
        if (!type.isInstance(v))
            throw new IllegalArgumentException("Argument '" + name + "' is " + v.getClass().getSimpleName() + ", not " + type.getSimpleName());
        return type.cast(v);
    }
}
