// Stands in for the Bukkit API, which no registry here serves: only what SuggestionZ calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();
}
