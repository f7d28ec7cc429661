// A stand-in for a Minecraft server, which no registry here serves. It does a server's part for this
// plug-in and no more: it loads the plug-in that plugin.yml names, runs the command lines typed on
// standard input and prints what each sender is told.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    private final Sender console = new Sender("CONSOLE");
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    // The permissions that plugin.yml gives every player with "default: true".
    private final Set<String> defaultPermissions = new HashSet<>();
    private final JavaPlugin plugin;

    /** Loads and enables the plug-in, with its data folder in folder/plugins/<name>/. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand());
        }
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((permission, fields) -> {
            if (Boolean.TRUE.equals(fields.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        String name = description.get("name").toString();
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name, commands);
        plugin.onEnable();
    }

    /** Runs the server in the folder that the first argument names until standard input ends. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.type(line);
        }
        server.stop();
    }

    /** "op <player>", "<player>: <command> [args…]", or "<command> [args…]" as the console. */
    public void type(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        if (words[0].equals("op") && words.length == 2) {
            player(words[1]).op = true;
            return;
        }
        Sender sender = console;
        if (words[0].endsWith(":") && words.length > 1) {
            sender = player(words[0].substring(0, words[0].length() - 1));
            words = Arrays.copyOfRange(words, 1, words.length);
        }
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    /** What the sender of that name was told, in order; the console is CONSOLE. */
    public List<String> told(String name) {
        return name.equals(console.getName()) ? console.told : player(name).told;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    /** A player is online from the first line that names them. */
    private OnlinePlayer player(String name) {
        return players.computeIfAbsent(name, OnlinePlayer::new);
    }

    private class Sender implements CommandSender {
        private final String name;
        final List<String> told = new ArrayList<>();

        Sender(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        // The console has every permission.
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            told.add(message);
            System.out.println("[" + name + "] " + message);
        }
    }

    private class OnlinePlayer extends Sender implements Player {
        boolean op;

        OnlinePlayer(String name) {
            super(name);
        }

        // Operators have every permission, other players those that plugin.yml gives by default.
        @Override
        public boolean hasPermission(String permission) {
            return op || defaultPermissions.contains(permission);
        }

        // Taken from the name, so the same name gives the same UUID on every run, as in offline mode.
        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
        }
    }
}
