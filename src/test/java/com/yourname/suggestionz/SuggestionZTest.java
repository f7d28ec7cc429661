/*
 * Drives the SuggestionZ plug-in end to end through StandInServer. Each test builds a fresh server
 * on a JUnit temporary folder and types command lines as the console or as named players. It then
 * checks the messages each sender was told and the YAML files written under plugins/SuggestionZ.
 * The helpers share the server field: restartWith stops it, edits a data file and builds a new
 * server, so the plug-in starts again on the edited values.
 */
package com.yourname.suggestionz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Loads the plug-in through the stand-in server, as the start does, and types lines into it. */
class SuggestionZTest {
    /**
     * JUnit gives each test a new empty folder, so no file carries over between tests, while a
     * restart within one test reuses the same folder.
     */
    @TempDir
    File folder;
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // data() reads from plugins/SuggestionZ, so the two only line up while plugin.yml names
        // the plug-in SuggestionZ.
        server = new StandInServer(folder);
    }

    private YamlConfiguration data(String file) {
        // Reads from disk on every call, so it sees only what has been saved; a missing file gives
        // an empty configuration.
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/SuggestionZ/" + file));
    }

    /** Stops the server, sets the paths to the values in the data file and starts it again. */
    private void restartWith(String file, Object... pathsAndValues) throws Exception {
        // Stopping first lets onDisable run before the file is read and rewritten.
        server.stop();
        YamlConfiguration yaml = data(file);
        // Arguments come in path and value pairs, e.g. ("cooldown-seconds", 0); an odd count makes
        // pathsAndValues[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            yaml.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        yaml.save(new File(folder, "plugins/SuggestionZ/" + file));
        // start replaces the server, dropping its players, operator flags and told lists, which is
        // why a test types op Admin again after restarting.
        start();
    }

    /** Types the lines and returns what the sender of that name was told meanwhile, a line a message. */
    private String say(String name, String... lines) {
        // told on an unknown name creates that player, so naming someone here brings them online
        // before the lines run.
        int before = server.told(name).size();
        for (String line : lines) {
            server.type(line);
        }
        List<String> told = server.told(name);
        // If Alice had 1 message and the lines add 1, subList(1, 2) returns just the new one; no
        // new messages gives "".
        return String.join("\n", told.subList(before, told.size()));
    }

    // One test a job.

    @Test
    void startWritesTheFilesAndARestartKeepsThem() throws Exception {
        assertEquals(List.of("gameplay", "building", "events", "server", "other"),
                data("config.yml").getStringList("default-topics"));
        assertTrue(data("suggestions.yml").isConfigurationSection("suggestions"));
        assertTrue(data("suggestions.yml").isConfigurationSection("cooldowns"));
        server.type("managetopics add pvp");
        server.type("Alice: suggest pvp more arenas");
        server.stop();
        start();
        // The suggestion typed before stop is still listed after start, so it reached the disk.
        assertTrue(say("CONSOLE", "idealist pvp").contains("§eAlice§7: §fmore arenas"));
    }

    @Test
    void suggestStoresTheEntryUnderItsTopic() {
        assertEquals("§aThank you! Your suggestion was added under gameplay.",
                say("Alice", "Alice: suggest gameplay more mobs"));
        YamlConfiguration yaml = data("suggestions.yml");
        ConfigurationSection entry = yaml.getConfigurationSection("suggestions.gameplay.1");
        assertEquals("Alice", entry.getString("player"));
        assertEquals("more mobs", entry.getString("suggestion"));
        // A timestamp in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(entry.getString("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The cooldown is keyed by the player's UUID; the default 0 makes the check fail when the
        // key is missing.
        assertTrue(yaml.getLong("cooldowns." + entry.getString("uuid"), 0) > 0);
    }

    @Test
    void idealistListsBetweenHeaderAndFooter() {
        server.type("Alice: suggest gameplay more mobs");
        assertTrue(say("CONSOLE", "idealist").matches("§6--- Suggestions: all \\(page 1/1\\) ---\n"
                + "§7#1 §b\\[gameplay] §eAlice§7: §fmore mobs §8\\(.+\\)\n§6-+"));
    }

    @Test
    void managetopicsAddsListsAndRemovesTopics() {
        // The topic PvP is stored in lower case as pvp.
        assertEquals("§aAdded the topic pvp.", say("CONSOLE", "managetopics add PvP"));
        // A new topic is appended after the defaults.
        assertTrue(say("CONSOLE", "managetopics list").endsWith("§7- §fother\n§7- §fpvp"));
        assertEquals("§aRemoved the topic gameplay.", say("CONSOLE", "managetopics remove gameplay"));
        assertEquals(List.of("building", "events", "server", "other", "pvp"),
                data("config.yml").getStringList("default-topics"));
    }

    // /suggest

    @Test
    void suggestRefusesTheConsoleAndAnEmptyCall() {
        assertTrue(say("CONSOLE", "suggest hi").contains("Only players"));
        assertTrue(say("Alice", "Alice: suggest").contains("Usage: /suggest"));
    }

    @Test
    void suggestTakesAKnownTopicOnlyWithTextAfterIt() {
        // The first word counts as a topic only if it names a known topic, in any case, and text
        // follows it; pvp is unknown here, so pvp arenas goes under other, and a lone gameplay
        // becomes text with ID 2.
        server.type("Alice: suggest Events a quiz");
        server.type("Bob: suggest pvp arenas");
        server.type("Carol: suggest gameplay");
        YamlConfiguration yaml = data("suggestions.yml");
        assertEquals("a quiz", yaml.getString("suggestions.events.1.suggestion"));
        assertEquals("pvp arenas", yaml.getString("suggestions.other.1.suggestion"));
        assertEquals("gameplay", yaml.getString("suggestions.other.2.suggestion"));
    }

    @Test
    void suggestWaitsOutTheCooldownUnlessItIsZero() throws Exception {
        server.type("Alice: suggest more mobs");
        // 300 is the default cooldown from config.yml.
        assertEquals("§cPlease wait 300 seconds before your next suggestion.", say("Alice", "Alice: suggest again"));
        restartWith("config.yml", "cooldown-seconds", 0);
        assertTrue(say("Alice", "Alice: suggest again").contains("added under other"));
    }

    @Test
    void suggestTakesTheIdAboveTheHighest() throws Exception {
        // IDs 1, 2 and 5 exist beside a key that is not a number; the new ID is 6, the highest
        // plus one, not the count plus one.
        restartWith("suggestions.yml", "suggestions.other.1.player", "A", "suggestions.other.2.player", "B",
                "suggestions.other.5.player", "C", "suggestions.other.note", "not an ID");
        server.type("Alice: suggest more mobs");
        assertEquals("more mobs", data("suggestions.yml").getString("suggestions.other.6.suggestion"));
    }

    @Test
    void suggestNotifiesOnlyOnlineHoldersOfTheNotifyPermission() throws Exception {
        server.type("op Admin");
        // say names Bob first, so he is online, and he holds no notify permission.
        assertEquals("", say("Bob", "Alice: suggest more mobs"));
        assertEquals(List.of("§eAlice suggested under other: §fmore mobs"), server.told("Admin"));
        restartWith("config.yml", "notify-admins-on-suggestion", false);
        // The new server has forgotten the earlier op.
        server.type("op Admin");
        assertEquals("", say("Admin", "Carol: suggest fewer mobs"));
    }

    // /idealist

    @Test
    void idealistFiltersByTopicAndPages() throws Exception {
        // Two per page, so the four entries below make two pages.
        restartWith("config.yml", "suggestions-per-page", 2);
        for (String name : List.of("A", "B", "C")) {
            server.type(name + ": suggest gameplay idea " + name);
        }
        server.type("D: suggest events quiz");
        String events = say("CONSOLE", "idealist events");
        assertTrue(events.contains("Suggestions: events (page 1/1)") && events.contains("quiz") && !events.contains("idea"));
        // A lone number is a page across all topics; page 2 holds entries 3 and 4, idea C and
        // quiz.
        String last = say("CONSOLE", "idealist 2");
        assertTrue(last.contains("page 2/2") && last.contains("idea C") && last.contains("quiz") && !last.contains("idea B"));
        // A page past the last one gives the last page.
        assertEquals(last, say("CONSOLE", "idealist 9"));
        String gameplay = say("CONSOLE", "idealist Gameplay 2");
        assertTrue(gameplay.contains("gameplay (page 2/2)") && gameplay.contains("idea C") && !gameplay.contains("idea B"));
    }

    @Test
    void idealistAnswersItsErrorPaths() {
        // Bob lacks the list permission, while the console holds every permission.
        assertTrue(say("Bob", "Bob: idealist").contains("do not have permission"));
        assertTrue(say("CONSOLE", "idealist").contains("There are no suggestions yet"));
        // After a topic, a second word that is not a number is refused as a page.
        assertTrue(say("CONSOLE", "idealist gameplay x").contains("not a page number"));
        assertTrue(say("CONSOLE", "idealist nonsense").contains("no such topic"));
        server.type("Alice: suggest gameplay more mobs");
        assertTrue(say("CONSOLE", "idealist events").contains("no suggestions under events"));
    }

    // /managetopics

    @Test
    void managetopicsAnswersItsErrorPaths() {
        assertTrue(say("Bob", "Bob: managetopics list").contains("do not have permission"));
        assertTrue(say("CONSOLE", "managetopics").contains("Usage: /managetopics"));
        // An unknown subcommand gets the usage line.
        assertTrue(say("CONSOLE", "managetopics rename a b").contains("Usage: /managetopics"));
        // Events matches the existing events topic regardless of case.
        assertTrue(say("CONSOLE", "managetopics add Events").contains("topic events already exists"));
        assertTrue(say("CONSOLE", "managetopics remove pvp").contains("no topic pvp"));
    }
}
