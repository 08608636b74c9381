// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The server: one world, the online players, entities, events, the tick scheduler, commands and
 * plug-ins. What players receive is printed to the output stream, colour codes removed; log lines
 * go to standard error.
 */
public class Server {
    private final PrintStream out;
    private final File pluginsDir;
    private final Logger logger = createLogger("Server");
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<World> worlds = List.of(new World("world"));
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** Starts a server in dir (plug-ins keep their data in dir/plugins/NAME) and makes it Bukkit's. */
    public Server(File dir, PrintStream out) {
        this.out = out;
        this.pluginsDir = new File(dir, "plugins");
        HandlerList.unregisterAll();
        Bukkit.setServer(this);
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayer(UUID uuid) { return players.get(uuid); }

    /**
     * Only an exact name, ignoring case, finds a player in this stub; Bukkit also falls back to
     * the online player whose name starts with the given text.
     */
    public Player getPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player p = players.get(uuid);
        if (p != null) return p;
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return uuid; }
            @Override public String getName() { return null; }
        };
    }

    public List<World> getWorlds() { return worlds; }
    public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }
    public Entity getEntity(UUID uuid) { return players.containsKey(uuid) ? players.get(uuid) : entities.get(uuid); }
    public Collection<Entity> getEntities() { return List.copyOf(entities.values()); }
    public void addEntity(Entity e) { entities.put(e.getUniqueId(), e); }
    public void removeEntity(Entity e) { entities.remove(e.getUniqueId()); }

    public int broadcastMessage(String message) {
        getOnlinePlayers().forEach(p -> p.sendMessage(message));
        return players.size();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public Logger getLogger() { return logger; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Prints one line of what a player (or the console) receives, without its colour codes. */
    public void print(String line) { out.println(line.replaceAll("§.", "")); }

    public void printInventory(Player p, Inventory inv) {
        p.sendMessage("[open] " + inv.getTitle());
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) p.sendMessage("  " + i + " " + item.describe());
        }
    }

    public Logger createLogger(String name) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        ConsoleHandler h = new ConsoleHandler();
        h.setFormatter(new Formatter() {
            @Override public String format(LogRecord r) {
                String t = r.getThrown() == null ? "" : System.lineSeparator() + Arrays.toString(r.getThrown().getStackTrace());
                return "[" + r.getLevel() + "] [" + name + "] " + formatMessage(r)
                        + (r.getThrown() == null ? "" : " " + r.getThrown()) + t + System.lineSeparator();
            }
        });
        l.addHandler(h);
        return l;
    }

    /** Loads the plug-in whose plugin.yml and classes the class loader holds, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, loader, pluginsDir);
        plugins.add(plugin);
        logger.info("Enabling " + plugin.getName());
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
        return plugin;
    }

    /** A player connects at the world spawn, with the UUID an offline-mode server gives his name. */
    public Player join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player p = new Player(uuid, name, new Location(worlds.get(0), 0.5, 64, 0.5));
        players.put(uuid, p);
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getUniqueId());
        p.setOnline(false);
        logger.info(p.getName() + " left the game");
    }

    /** Runs "name args" as the sender would; false when no plug-in declares that command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Unlike Bukkit, an unknown command sends the sender no message and there are no built-in
        // server commands, only plug-in ones; a known command gives true whatever its executor
        // returns, as in Bukkit.
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        for (JavaPlugin plugin : plugins) {
            PluginCommand cmd = plugin.getCommand(label);
            if (cmd != null) {
                cmd.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike a real server, which ticks twenty times a second on its own, time passes here only
     * when this is called: scheduled tasks first, then the world, then player effects, one tick
     * each.
     */
    public void tick() {
        scheduler.tick();
        worlds.forEach(World::tick);
        players.values().forEach(Player::tickEffects);
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }
}
