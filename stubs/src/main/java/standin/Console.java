// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * The server console, which also plays the players' part since no client runs here. One line, one
 * action; after each action one tick passes, and "wait S" lets S seconds of ticks pass.
 */
public class Console {
    private final Server server;

    public Console(Server server) { this.server = server; }

    /** Runs one line; false once the line is "stop". */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        switch (w[0]) {
            case "stop" -> { return false; }
            case "wait" -> {
                long ticks = Math.round(Double.parseDouble(w[1]) * 20);
                for (long i = 0; i < ticks; i++) server.tick();
                return true;
            }
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(other(w[1]));
            default -> {
                if (line.trim().startsWith("/")) {
                    command(server.getConsoleSender(), line.trim().substring(1));
                } else {
                    Player p = server.getPlayer(w[0]);
                    if (p == null) { server.getLogger().warning("No player online named " + w[0] + ": " + line); return true; }
                    String rest = line.trim().substring(w[0].length()).trim();
                    player(p, w, rest);
                }
            }
        }
        server.tick();
        return true;
    }

    private void player(Player p, String[] w, String rest) {
        if (rest.startsWith("/")) { command(p, rest.substring(1)); return; }
        switch (w.length > 1 ? w[1] : "") {
            case "quit" -> server.quit(p);
            case "chat" -> chat(p, rest.substring(4).trim());
            case "slot" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "right" -> click(p, Action.RIGHT_CLICK_AIR);
            case "left" -> click(p, Action.LEFT_CLICK_AIR);
            case "look" -> look(p, other(w[2]));
            case "hit" -> { look(p, other(w[2])); click(p, Action.LEFT_CLICK_AIR); }
            case "move" -> moveTo(p, new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    Double.parseDouble(w[4]), p.getLocation().getYaw(), p.getLocation().getPitch()));
            case "click" -> clickSlot(p, Integer.parseInt(w[2]),
                    w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "close" -> p.closeInventory();
            case "state" -> state(p);
            case "hurt" -> {
                double dmg = Double.parseDouble(w[2]);
                // The amount taken off is the number typed, and the event's damage is never read,
                // so a handler that changes the damage has no effect here, unlike Paper, which
                // applies the event's final damage.
                if (allowed(new EntityDamageEvent(p), p.getName() + " hurt")) p.setHealth(p.getHealth() - dmg);
            }
            case "hunger" -> {
                // The new food level is worked out before the event and the event's level is never
                // read back, so a handler that sets another level is ignored, unlike Paper, which
                // uses the level the event ends with.
                int food = Math.max(0, p.getFoodLevel() - Integer.parseInt(w[2]));
                if (allowed(new FoodLevelChangeEvent(), p.getName() + " hunger")) p.setFoodLevel(food);
            }
            case "drop" -> {
                ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
                if (held != null && allowed(new PlayerDropItemEvent(p), p.getName() + " drop " + held.getType())) {
                    p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
                }
            }
            case "break" -> {
                Location l = p.getLocation();
                Block b = p.getWorld().getBlockAt(l.getBlockX(), l.getBlockY() - 1, l.getBlockZ());
                if (allowed(new BlockBreakEvent(), p.getName() + " break " + b)) b.setType(Material.AIR);
            }
            case "place" -> {
                ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
                Location l = p.getLocation();
                Block b = p.getWorld().getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
                if (held != null && allowed(new BlockPlaceEvent(), p.getName() + " place " + held.getType())) {
                    b.setType(held.getType());
                    p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
                }
            }
            default -> server.getLogger().warning("Unknown action: " + String.join(" ", w));
        }
    }

    private Player other(String name) {
        return Objects.requireNonNull(server.getPlayer(name), "No player online named " + name);
    }

    /** Calls the event; logs and returns whether the world lets the action happen. */
    private boolean allowed(Event e, String what) {
        server.getPluginManager().callEvent(e);
        boolean ok = !(e instanceof Cancellable c && c.isCancelled());
        server.getLogger().info(what + (ok ? ": done" : ": cancelled"));
        return ok;
    }

    private void command(org.bukkit.command.CommandSender sender, String commandLine) {
        if (!server.dispatchCommand(sender, commandLine)) sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    /** Unless a handler cancels it, everyone online gets "<NAME> TEXT". */
    private void chat(Player p, String text) {
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(false, p, text, new HashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) return;
        // The line always has the form "<NAME> TEXT", so a handler that changes the event's format
        // has no effect here, unlike Paper, which builds the line from that format.
        for (Player r : server.getOnlinePlayers()) if (e.getRecipients().contains(r)) r.sendMessage("<" + p.getName() + "> " + e.getMessage());
    }

    private void click(Player p, Action action) {
        ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, action, held));
    }

    /** Turns the player's eyes to the other's eyes; a turn is a move of the head only. */
    private void look(Player p, Player target) {
        Location eye = p.getEyeLocation(), to = target.getEyeLocation();
        double dx = to.getX() - eye.getX(), dy = to.getY() - eye.getY(), dz = to.getZ() - eye.getZ();
        Location turned = p.getLocation();
        turned.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
        turned.setPitch((float) Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz))));
        moveTo(p, turned);
    }

    /** PlayerMoveEvent; if cancelled he stays where he was, else he goes where the event says. */
    private void moveTo(Player p, Location to) {
        PlayerMoveEvent e = new PlayerMoveEvent(p, p.getLocation(), to);
        server.getPluginManager().callEvent(e);
        if (!e.isCancelled()) p.teleport(e.getTo());
    }

    /** A click in the open chest view; unless cancelled, a clicked chest item goes to his inventory. */
    private void clickSlot(Player p, int rawSlot, ClickType type) {
        if (!p.hasOpenChest()) { server.getLogger().warning(p.getName() + " has no open inventory"); return; }
        InventoryView view = p.getOpenInventory();
        InventoryClickEvent e = new InventoryClickEvent(view, rawSlot, type);
        ItemStack item = e.getCurrentItem();
        server.getPluginManager().callEvent(e);
        Inventory clicked = e.getClickedInventory();
        // Every uncancelled click on a filled chest slot moves the whole item, whatever the click
        // type, unlike Paper, where the click type decides what the click does.
        if (!e.isCancelled() && item != null && clicked == view.getTopInventory() && clicked.getItem(rawSlot) == item) {
            clicked.setItem(rawSlot, null);
            p.getInventory().addItem(item);
        }
    }

    /** What a player would see of himself: place, effects, bars, hotbar, sidebar, hidden players, skin, tags. */
    private void state(Player p) {
        String n = p.getName() + " state: ";
        List<String> effects = new ArrayList<>();
        for (PotionEffect e : p.getActivePotionEffects()) effects.add(e.getType().getName());
        List<String> hotbar = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ItemStack it = p.getInventory().getItem(i);
            if (it != null) hotbar.add((i == p.getInventory().getHeldItemSlot() ? "*" : "") + i + " " + it.describe());
        }
        Objective side = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        List<String> hidden = new ArrayList<>();
        for (Player o : server.getOnlinePlayers()) if (!p.canSee(o)) hidden.add(o.getName());
        List<String> tags = new ArrayList<>();
        for (Entity e : server.getEntities()) {
            String text = e instanceof TextDisplay td ? PlainTextComponentSerializer.plainText().serialize(td.text()) : "";
            if (!text.isBlank() && e.getLocation().distanceSquared(p.getLocation().add(0, 2.4, 0)) < 1) tags.add(text);
        }
        boolean skin = p.getPlayerProfile().getProperties().stream().anyMatch(pp -> pp.getName().equals("textures"));
        server.print(n + "at " + p.getLocation());
        server.print(n + "effects " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        server.print(n + String.format(Locale.ROOT, "health %.1f/%.1f food %d saturation %.1f level %d exp %.2f walk speed %.2f",
                p.getHealth(), 20.0, p.getFoodLevel(), p.getSaturation(), p.getLevel(), p.getExp(), p.getWalkSpeed()));
        server.print(n + "hotbar " + (hotbar.isEmpty() ? "empty" : String.join(", ", hotbar)));
        server.print(n + "sidebar " + (side == null ? "none" : side.getDisplayName() + ": " + sidebarLines(side)));
        server.print(n + "cannot see " + (hidden.isEmpty() ? "nobody" : String.join(", ", hidden)));
        server.print(n + "skin " + (skin ? "custom" : "own"));
        server.print(n + "tag " + (tags.isEmpty() ? "none" : String.join(", ", tags)));
        if (p.hasOpenChest()) server.print(n + "open " + p.getOpenInventory().getTitle());
    }

    private static String sidebarLines(Objective side) {
        List<Map.Entry<String, Integer>> lines = new ArrayList<>(side.getScores().entrySet());
        lines.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> l : lines) out.add(l.getKey());
        return String.join(" | ", out);
    }
}
