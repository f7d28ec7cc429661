/*
 * Implements a Bukkit plugin that lets players file text suggestions under topics and lets staff
 * page through them and edit the topic list. onEnable prepares two stores: the plugin's main
 * config and a separate suggestions.yml. The main config holds settings, messages and the topic
 * list. suggestions.yml holds suggestions under suggestions.<topic>.<id> and last-submission times
 * under cooldowns.<uuid>. Three inner command executors share these stores through the outer
 * instance, so onEnable must run before any command. Each handler re-reads the topic list from the
 * config on every call, so changes from /managetopics take effect at once.
 */
package com.yourname.suggestionz;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SuggestionZ extends JavaPlugin {

    /**
     * The suggestions file and its in-memory YAML are set once in onEnable. They are then shared
     * by every executor, which edits the YAML and persists it through saveSuggestionsConfig.
     */
    private File suggestionsFile;
    private FileConfiguration suggestionsConfig;
    /**
     * Read only in onEnable to seed the config; the command handlers fetch the list again from
     * getConfig() instead of using this field.
     */
    private List<String> defaultTopics;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Create the suggestions file if it doesn't exist
        suggestionsFile = new File(getDataFolder(), "suggestions.yml");
        // The data folder may not exist on first start, so it is created before the empty file. A
        // failure is only logged, and loading continues with whatever loadConfiguration returns.
        if (!suggestionsFile.exists()) {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            try {
                suggestionsFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create suggestions.yml file!");
                e.printStackTrace();
            }
        }

        // Load the suggestions config
        suggestionsConfig = YamlConfiguration.loadConfiguration(suggestionsFile);

        // Register commands
        this.getCommand("suggest").setExecutor(new SuggestCommand());
        // Commands are registered before the topic defaults are seeded, but nothing runs them
        // until this method returns.
        this.getCommand("idealist").setExecutor(new IdeaListCommand());
        this.getCommand("managetopics").setExecutor(new ManageTopicsCommand());

        // Load default topics
        defaultTopics = getConfig().getStringList("default-topics");
        // An empty or missing topic list is replaced with five built-in topics, which are written
        // back so the config file shows them.
        if (defaultTopics.isEmpty()) {
            defaultTopics.add("gameplay");
            defaultTopics.add("building");
            defaultTopics.add("events");
            defaultTopics.add("server");
            defaultTopics.add("other");
            
            getConfig().set("default-topics", defaultTopics);
            saveConfig();
        }

        // Initialize the suggestions section if it doesn't exist
        if (!suggestionsConfig.isConfigurationSection("suggestions")) {
            // Creating both top-level sections up front lets later code assume they exist. Each
            // creation is saved immediately.
            suggestionsConfig.createSection("suggestions");
            saveSuggestionsConfig();
        }

        // Initialize the cooldowns section if it doesn't exist
        if (!suggestionsConfig.isConfigurationSection("cooldowns")) {
            suggestionsConfig.createSection("cooldowns");
            saveSuggestionsConfig();
        }

        getLogger().info("SuggestionZ has been enabled!");
    }

    @Override
    public void onDisable() {
        // The field is still null if enabling stopped before the YAML was loaded, and saving would
        // then fail.
        if (suggestionsConfig != null) {
            saveSuggestionsConfig();
        }
        
        getLogger().info("SuggestionZ has been disabled!");
    }

    /**
     * Writes the whole in-memory suggestions YAML, both suggestions and cooldowns, to disk. An
     * IOException is logged rather than thrown, so callers continue as if the save succeeded.
     */
    public void saveSuggestionsConfig() {
        try {
            suggestionsConfig.save(suggestionsFile);
        } catch (IOException e) {
            getLogger().severe("Could not save suggestions file!");
            e.printStackTrace();
        }
    }

    /**
     * Handles /suggest: it checks sender, permission and arguments, enforces the cooldown, stores
     * the entry under the next free numeric ID, and notifies online admins.
     */
    private class SuggestCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Only players are accepted, because the cooldown is keyed by player UUID and the
            // entry records name and UUID.
            if (!(sender instanceof Player)) {
                sender.sendMessage(colorize(getConfig().getString("messages.player-only")));
                return true;
            }

            Player player = (Player) sender;

            // Check for permission
            if (!player.hasPermission("suggestionz.suggest")) {
                player.sendMessage(colorize(getConfig().getString("messages.no-permission")));
                return true;
            }

            // With no arguments there is no text, so only the usage message is sent.
            if (args.length < 1) {
                player.sendMessage(colorize(getConfig().getString("messages.suggest-usage")));
                return true;
            }

            // Suggestions with no recognised topic go to "other", even if "other" has been removed
            // from the topic list.
            String topic = "other"; // Default topic
            String suggestion;

            // Check if first argument is a topic
            if (args.length >= 2 && isValidTopic(args[0])) {
                // The first word counts as a topic only when more words follow. For example,
                // "/suggest events" alone stores the text "events" under "other", while "/suggest
                // events more pvp" stores "more pvp" under "events".
                topic = args[0].toLowerCase();
                
                // Extract suggestion text from arguments (starting from index 1)
                StringBuilder sb = new StringBuilder();
                // Words are rejoined with single spaces and the trailing space is trimmed, so any
                // extra spacing the player typed inside the text is not preserved.
                for (int i = 1; i < args.length; i++) {
                    sb.append(args[i]).append(" ");
                }
                suggestion = sb.toString().trim();
            } else {
                // All arguments are part of the suggestion
                StringBuilder sb = new StringBuilder();
                for (String s : args) {
                    sb.append(s).append(" ");
                }
                suggestion = sb.toString().trim();
            }

            // Check cooldown
            int cooldownSeconds = getConfig().getInt("cooldown-seconds", 300);
            // A cooldown of zero or less disables the check and also skips recording the time.
            if (cooldownSeconds > 0) {
                UUID playerUUID = player.getUniqueId();
                String cooldownPath = "cooldowns." + playerUUID.toString();
                // The stored value is the time of the last accepted suggestion, in milliseconds;
                // zero means the player has never suggested.
                long lastSuggestion = suggestionsConfig.getLong(cooldownPath, 0);
                long currentTime = System.currentTimeMillis();

                if (lastSuggestion > 0) {
                    // Elapsed time is truncated to whole seconds. For example, with a 300 s
                    // cooldown and 125,999 ms elapsed, (125999/1000)=125, so 175 seconds remain
                    // and the command stops here.
                    long timeLeft = cooldownSeconds - ((currentTime - lastSuggestion) / 1000);
                    if (timeLeft > 0) {
                        player.sendMessage(colorize(getConfig().getString("messages.on-cooldown").replace("%time%", String.valueOf(timeLeft))));
                        return true;
                    }
                }

                // Update last suggestion time
                suggestionsConfig.set(cooldownPath, currentTime);
            }

            // Generate timestamp for suggestion
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            
            // Add suggestion to the config
            String suggestionsPath = "suggestions." + topic;
            
            // Initialize the topic section if it doesn't exist
            if (!suggestionsConfig.isConfigurationSection(suggestionsPath)) {
                // The first suggestion in a topic creates that topic's section on demand.
                suggestionsConfig.createSection(suggestionsPath);
            }
            
            // Add the suggestion with an ID
            ConfigurationSection topicSection = suggestionsConfig.getConfigurationSection(suggestionsPath);
            // The new ID is one above the highest numeric key, or 1 when the topic is empty. For
            // example, keys "1", "3" and "x" give 4; gaps left by removed entries are not reused.
            int id = 1;
            
            if (topicSection != null && !topicSection.getKeys(false).isEmpty()) {
                // Use the ID after the highest existing one
                for (String key : topicSection.getKeys(false)) {
                    try {
                        int keyId = Integer.parseInt(key);
                        if (keyId >= id) {
                            id = keyId + 1;
                        }
                    } catch (NumberFormatException ignored) {
                        // Ignore non-numeric keys
                    }
                }
            }
            
            // Add the new suggestion
            suggestionsConfig.set(suggestionsPath + "." + id + ".player", player.getName());
            suggestionsConfig.set(suggestionsPath + "." + id + ".uuid", player.getUniqueId().toString());
            suggestionsConfig.set(suggestionsPath + "." + id + ".suggestion", suggestion);
            suggestionsConfig.set(suggestionsPath + "." + id + ".date", date);
            
            // This one save persists both the new entry and the cooldown time set above.
            saveSuggestionsConfig();
            
            player.sendMessage(colorize(getConfig().getString("messages.suggestion-added").replace("%topic%", topic)));
            
            // Notify admins if enabled
            if (getConfig().getBoolean("notify-admins-on-suggestion", true)) {
                // The admin message is built once with raw placeholders and colourised per
                // recipient. The player's text is inserted before colourising, so any & codes in
                // it also take effect.
                String notifyMessage = getConfig().getString("messages.admin-notification")
                    .replace("%player%", player.getName())
                    .replace("%topic%", topic)
                    .replace("%suggestion%", suggestion);
                
                // Only players online at this moment with the notify permission receive it;
                // nothing is queued for later.
                for (Player admin : getServer().getOnlinePlayers()) {
                    if (admin.hasPermission("suggestionz.admin.notify")) {
                        admin.sendMessage(colorize(notifyMessage));
                    }
                }
            }
            
            return true;
        }
        
        /**
         * Topic names are compared in lower case against the configured list, so "Events" matches
         * "events". This is only correct if the list itself is stored in lower case, which
         * /managetopics add ensures.
         */
        private boolean isValidTopic(String topic) {
            List<String> topics = getConfig().getStringList("default-topics");
            return topics.contains(topic.toLowerCase());
        }
    }

    /**
     * Handles /idealist [topic] [page], which shows suggestions from one topic or from all topics,
     * five per page by default.
     */
    private class IdeaListCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Check for permission
            if (!sender.hasPermission("suggestionz.admin.list")) {
                sender.sendMessage(colorize(getConfig().getString("messages.no-permission")));
                return true;
            }

            // Default parameters
            String topic = null;
            // Without arguments the command lists every topic, starting at page 1.
            int page = 1;
            
            // Parse arguments
            if (args.length >= 1) {
                // Check if first argument is a topic
                if (isValidTopic(args[0])) {
                    topic = args[0].toLowerCase();
                    
                    // Check if page number is provided
                    if (args.length >= 2) {
                        // A page number is read only after a valid topic. A non-number there is
                        // rejected instead of falling back to page 1.
                        try {
                            page = Integer.parseInt(args[1]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(colorize(getConfig().getString("messages.invalid-page")));
                            return true;
                        }
                    }
                } else {
                    // First argument is likely page number
                    try {
                        // A first argument that is neither a listed topic nor a number is reported
                        // as an invalid topic.
                        page = Integer.parseInt(args[0]);
                    } catch (NumberFormatException e) {
                        // Not a number, might be an invalid topic
                        sender.sendMessage(colorize(getConfig().getString("messages.invalid-topic")));
                        return true;
                    }
                }
            }
            
            // Get all suggestions
            ConfigurationSection suggestionsSection = suggestionsConfig.getConfigurationSection("suggestions");
            // Stops early when no topic section exists at all, before any per-topic checks.
            if (suggestionsSection == null || suggestionsSection.getKeys(false).isEmpty()) {
                sender.sendMessage(colorize(getConfig().getString("messages.no-suggestions")));
                return true;
            }
            
            // Get plugin settings
            int suggestionsPerPage = getConfig().getInt("suggestions-per-page", 5);
            
            // Create list of suggestion strings to display
            List<String> allSuggestions = new ArrayList<>();
            
            if (topic != null) {
                // Only show suggestions for a specific topic
                ConfigurationSection topicSection = suggestionsSection.getConfigurationSection(topic);
                // A topic that is listed in the config but has no entries yet gets its own
                // message.
                if (topicSection == null || topicSection.getKeys(false).isEmpty()) {
                    sender.sendMessage(colorize(getConfig().getString("messages.no-suggestions-topic").replace("%topic%", topic)));
                    return true;
                }
                
                // Add all suggestions for this topic
                for (String key : topicSection.getKeys(false)) {
                    // Entries are read in key order as returned by the section and are not sorted
                    // by ID or date.
                    String playerName = topicSection.getString(key + ".player");
                    String suggestion = topicSection.getString(key + ".suggestion");
                    String date = topicSection.getString(key + ".date");
                    
                    String formattedSuggestion = getConfig().getString("messages.suggestion-format")
                        .replace("%id%", key)
                        .replace("%topic%", topic)
                        .replace("%player%", playerName)
                        .replace("%suggestion%", suggestion)
                        .replace("%date%", date);
                    
                    allSuggestions.add(formattedSuggestion);
                }
            } else {
                // Show suggestions from all topics
                for (String topicKey : suggestionsSection.getKeys(false)) {
                    // The all-topics view walks the stored sections, not the configured list.
                    // Suggestions under a removed topic still show here, although that topic can
                    // no longer be picked directly.
                    ConfigurationSection topicSection = suggestionsSection.getConfigurationSection(topicKey);
                    // Skips keys under suggestions that are plain values rather than sections.
                    if (topicSection == null) continue;
                    
                    // Add all suggestions for this topic
                    for (String key : topicSection.getKeys(false)) {
                        String playerName = topicSection.getString(key + ".player");
                        String suggestion = topicSection.getString(key + ".suggestion");
                        String date = topicSection.getString(key + ".date");
                        
                        String formattedSuggestion = getConfig().getString("messages.suggestion-format")
                            .replace("%id%", key)
                            .replace("%topic%", topicKey)
                            .replace("%player%", playerName)
                            .replace("%suggestion%", suggestion)
                            .replace("%date%", date);
                        
                        allSuggestions.add(formattedSuggestion);
                    }
                }
            }
            
            // Calculate total pages
            int totalPages = (int) Math.ceil((double) allSuggestions.size() / suggestionsPerPage);
            // Empty results still count as one page so the header never shows page 1 of 0. For
            // example, 12 entries at 5 per page give ceil(2.4)=3 pages.
            totalPages = Math.max(1, totalPages);
            
            // Validate page number
            if (page < 1) {
                // Out-of-range pages are clamped rather than rejected, so page 0 shows page 1 and
                // page 9 of 3 shows page 3.
                page = 1;
            } else if (page > totalPages) {
                page = totalPages;
            }
            
            // Display header
            sender.sendMessage(colorize(getConfig().getString("messages.suggestion-list-header")
                .replace("%page%", String.valueOf(page))
                .replace("%total%", String.valueOf(totalPages))
                .replace("%topic%", topic != null ? topic : "all")));
            
            // Determine start and end indices for pagination
            int startIndex = (page - 1) * suggestionsPerPage;
            // The last page may be short. With 12 entries, page 3 gives start 10 and end
            // min(15,12)=12, so it shows two lines.
            int endIndex = Math.min(startIndex + suggestionsPerPage, allSuggestions.size());
            
            // Display suggestions for current page
            if (allSuggestions.isEmpty()) {
                // This literal text is used only in the all-topics view when every topic section
                // is empty. It is not read from the config, unlike the other messages.
                sender.sendMessage(colorize("&cNo suggestions found."));
            } else {
                for (int i = startIndex; i < endIndex; i++) {
                    sender.sendMessage(colorize(allSuggestions.get(i)));
                }
            }
            
            // Display footer
            sender.sendMessage(colorize(getConfig().getString("messages.suggestion-list-footer")));
            
            return true;
        }
        
        private boolean isValidTopic(String topic) {
            List<String> topics = getConfig().getStringList("default-topics");
            return topics.contains(topic.toLowerCase());
        }
    }

    /**
     * Handles /managetopics list|add|remove, editing only the topic list in the main config.
     */
    private class ManageTopicsCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Check for permission
            if (!sender.hasPermission("suggestionz.admin.topics")) {
                sender.sendMessage(colorize(getConfig().getString("messages.no-permission")));
                return true;
            }

            if (args.length < 1) {
                sender.sendMessage(colorize(getConfig().getString("messages.topics-usage")));
                return true;
            }

            String action = args[0].toLowerCase();
            // The list is read fresh and, after a change, written back and saved as a whole.
            List<String> topics = getConfig().getStringList("default-topics");

            switch (action) {
                case "list":
                    // List all topics
                    sender.sendMessage(colorize(getConfig().getString("messages.topics-list-header")));
                    for (String topic : topics) {
                        sender.sendMessage(colorize(getConfig().getString("messages.topics-list-item").replace("%topic%", topic)));
                    }
                    break;

                case "add":
                    // Add a new topic
                    if (args.length < 2) {
                        sender.sendMessage(colorize(getConfig().getString("messages.topics-add-usage")));
                        return true;
                    }
                    
                    String newTopic = args[1].toLowerCase();
                    // Names are lower-cased before the duplicate check, so "Events" cannot be
                    // added beside "events".
                    if (topics.contains(newTopic)) {
                        sender.sendMessage(colorize(getConfig().getString("messages.topic-exists").replace("%topic%", newTopic)));
                        return true;
                    }
                    
                    // Adding a topic creates no section in suggestions.yml; that section appears
                    // only with the first suggestion.
                    topics.add(newTopic);
                    getConfig().set("default-topics", topics);
                    saveConfig();
                    
                    sender.sendMessage(colorize(getConfig().getString("messages.topic-added").replace("%topic%", newTopic)));
                    break;

                case "remove":
                    // Remove a topic
                    if (args.length < 2) {
                        sender.sendMessage(colorize(getConfig().getString("messages.topics-remove-usage")));
                        return true;
                    }
                    
                    String removeTopic = args[1].toLowerCase();
                    // Removing a topic leaves its stored suggestions in suggestions.yml untouched.
                    if (!topics.contains(removeTopic)) {
                        sender.sendMessage(colorize(getConfig().getString("messages.topic-not-exists").replace("%topic%", removeTopic)));
                        return true;
                    }
                    
                    // This calls List.remove(Object) with a String, so it removes the first
                    // matching entry, not an element by index.
                    topics.remove(removeTopic);
                    getConfig().set("default-topics", topics);
                    saveConfig();
                    
                    sender.sendMessage(colorize(getConfig().getString("messages.topic-removed").replace("%topic%", removeTopic)));
                    break;

                default:
                    sender.sendMessage(colorize(getConfig().getString("messages.topics-usage")));
                    break;
            }
            
            return true;
        }
    }

    /**
     * Message keys missing from the config come back as null, and this returns an empty string for
     * them. Otherwise it turns &-prefixed colour codes into Minecraft colour codes.
     */
    private String colorize(String message) {
        if (message == null) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
