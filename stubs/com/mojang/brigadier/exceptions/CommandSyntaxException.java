// Stand-in for Brigadier's CommandSyntaxException: only what the canjuanzhi mod calls.
package com.mojang.brigadier.exceptions;

// A command that cannot be parsed or run; the message says why.
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
