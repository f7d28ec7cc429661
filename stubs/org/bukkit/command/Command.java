// Stands in for the Bukkit API, which no registry here serves: only what SuggestionZ calls.
package org.bukkit.command;

/** A command that a sender can run; the plug-in only receives it. */
public abstract class Command {
}
