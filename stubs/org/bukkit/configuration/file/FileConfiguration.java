// Stands in for the Bukkit API, which no registry here serves: only what SuggestionZ calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration that is kept in a file. */
public abstract class FileConfiguration extends ConfigurationSection {
    public abstract void save(File file) throws IOException;
}
