// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/** Base class of a plug-in; the server creates it from plugin.yml and calls onEnable, then onDisable at stop. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public void onEnable() { }
    public void onDisable() { }

    @Override public String getName() { return name; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    /** A file packed with the plug-in (its jar or its classes), or null. */
    public InputStream getResource(String path) { return classLoader.getResourceAsStream(path); }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String command) { return commands.get(command.toLowerCase()); }

    /**
     * Loads a plug-in as Paper does: reads plugin.yml from the class loader, creates the main class,
     * gives it its data folder plugins/NAME/ and its commands.
     */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(Server server, ClassLoader loader, File pluginsDir) throws IOException, ReflectiveOperationException {
        Map<String, Object> desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            desc = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) desc.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.name = (String) desc.get("name");
        plugin.classLoader = loader;
        plugin.dataFolder = new File(pluginsDir, plugin.name);
        plugin.logger = server.createLogger(plugin.name);
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) desc.getOrDefault("commands", Map.of());
        // Aliases are not read, so getCommand finds a command only by its declared name; Bukkit
        // also finds it by alias.
        cmds.forEach((cmd, info) -> plugin.commands.put(cmd.toLowerCase(),
                new PluginCommand(info == null ? null : (String) info.get("usage"))));
        return plugin;
    }
}
