/*
 * Gives the game chef two held control items: a crafting table opens the ConfigMenu and a diamond
 * block drives a two-click game start. The first diamond-block click checks that the selected role
 * counts add up to the max player count and that enough players are online, then sets
 * GameManager's ready flag. A second click while that flag is set and gm.confirmTimeoutExpired()
 * is false clears the flag and calls startGame. startGame pairs shuffled players, roles and
 * position IDs by index, marks the game as running, removes both control items from everyone, then
 * runs a ten-second countdown before PhaseManager starts the night.
 */
package ixvifen.betterWereWolf.listeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.gui.ConfigMenu;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.managers.GameManager;
import ixvifen.betterWereWolf.managers.PositionManager;
import ixvifen.betterWereWolf.managers.ScoreboardManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class InteractListener implements Listener {

    private final BetterWereWolf plugin;

    public InteractListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        ItemStack item = e.getItem();

        // Items without meta are ignored, so only the plugin's tagged control items react, not a
        // plain crafting table or diamond block.
        if (item == null || !item.hasItemMeta()) return;

        GameManager gm = plugin.getGameManager();

        if (item.getType() == Material.CRAFTING_TABLE) {
            if (!gm.isChef(p)) {
                p.sendMessage(plugin.getLang().t(Lang.INTERACT_NOT_CHEF));
                return;
            }
            e.setCancelled(true);
            new ConfigMenu(p).open();

        } else if (item.getType() == Material.DIAMOND_BLOCK) {
            if (!gm.isChef(p)) {
                p.sendMessage(plugin.getLang().t(Lang.INTERACT_NOT_CHEF));
                return;
            }
            e.setCancelled(true);

            int maxPlayers = gm.getMaxPlayers();
            Map<String, Integer> roles = gm.getSelectedRoles();
            // Total role slots is the sum of per-role counts, e.g. {Loup-Garou=2, Villageois=5,
            // Voyante=1} gives 8.
            int totalRoles = roles.values().stream().mapToInt(i -> i).sum();
            int connected = Bukkit.getOnlinePlayers().size();

            // The ready flag is cleared before startGame runs, so if startGame stops on too few
            // positions the chef must click twice again.
            if (gm.isReadyToStart() && !gm.confirmTimeoutExpired()) {
                gm.setReadyToStart(false);
                startGame(p);
            } else {
                p.sendMessage(plugin.getLang().t(Lang.INTERACT_PREP_HEADER));
                p.sendMessage(plugin.getLang().t(Lang.CONFIG_JOUEURS, "nb", String.valueOf(connected)));
                p.sendMessage(plugin.getLang().t(Lang.INTERACT_ROLES_TOTAL,
                        "total", String.valueOf(totalRoles), "max", String.valueOf(maxPlayers)));
                roles.forEach((r, count) -> {
                    if (count > 0) p.sendMessage(" §8- §e" + r + " §7x§b" + count);
                });

                // The role total is checked before the online count: with max 8, a total of 7
                // reports the mismatch, and a total of 8 with only 6 online reports too few
                // players.
                if (totalRoles != maxPlayers) {
                    p.sendMessage(plugin.getLang().t(Lang.INTERACT_ROLES_MISMATCH,
                            "total", String.valueOf(totalRoles), "max", String.valueOf(maxPlayers)));
                } else if (connected < maxPlayers) {
                    p.sendMessage(plugin.getLang().t(Lang.INTERACT_NOT_ENOUGH_PLAYERS,
                            "connected", String.valueOf(connected), "max", String.valueOf(maxPlayers)));
                } else {
                    gm.setReadyToStart(true);
                    p.sendMessage(plugin.getLang().t(Lang.INTERACT_CONFIRM_START));
                }
            }
        }
    }

    /**
     * The loop only assigns indices below the smallest of maxPlayers, online players and role pool
     * size. With max 8, 10 online and 8 roles, two shuffled players get no role, yet still lose
     * their control items below.
     */
    private void startGame(Player p) {
        GameManager gm = plugin.getGameManager();
        PositionManager pm = plugin.getPositionManager();

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        Collections.shuffle(players);

        List<String> pool = new ArrayList<>();
        gm.getSelectedRoles().forEach((role, count) -> {
            for (int i = 0; i < count; i++) pool.add(role);
        });
        Collections.shuffle(pool);

        Set<String> posIDs = pm.getAllIDs();
        // The check guarantees at least maxPlayers position IDs, so shuffledIDs.get(i) stays in
        // range since i never reaches maxPlayers.
        if (posIDs.size() < gm.getMaxPlayers()) {
            p.sendMessage(plugin.getLang().t(Lang.INTERACT_NOT_ENOUGH_POS,
                    "nb", String.valueOf(posIDs.size()),
                    "max", String.valueOf(gm.getMaxPlayers())));
            return;
        }
        List<String> shuffledIDs = new ArrayList<>(posIDs);
        Collections.shuffle(shuffledIDs);

        for (int i = 0; i < gm.getMaxPlayers() && i < players.size() && i < pool.size(); i++) {
            Player joueur = players.get(i);
            String role = pool.get(i);
            gm.enregistrerJoueur(joueur);
            gm.assignerRole(joueur, role);
            joueur.sendMessage(plugin.getLang().t(Lang.INTERACT_VOTRE_ROLE, "role", role));
            new ScoreboardManager().setRoleScoreboard(joueur, role);
            // Health is reset to the player's MAX_HEALTH attribute value, and food and saturation
            // are set to 20.
            joueur.setHealth(joueur.getAttribute(Attribute.MAX_HEALTH).getValue());
            joueur.setFoodLevel(20);
            joueur.setSaturation(20F);
            Location loc = pm.getPosition(shuffledIDs.get(i));
            if (loc != null) joueur.teleport(loc);
        }

        gm.setPartieEnCours(true);
        // This runs over every online player, not only those given a role, so no one keeps an item
        // that reopens the config or restarts.
        for (Player joueur : Bukkit.getOnlinePlayers()) {
            joueur.getInventory().remove(Material.CRAFTING_TABLE);
            joueur.getInventory().remove(Material.DIAMOND_BLOCK);
        }

        Bukkit.broadcastMessage(plugin.getLang().t(Lang.INTERACT_START_COUNTDOWN));
        // The timer runs every 20 ticks with no delay. Runs with time 10 down to 1 show the number
        // on the XP level, and the eleventh run, at time 0, clears the bar, stops the timer and
        // starts the night.
        new BukkitRunnable() {
            int time = 10;
            @Override public void run() {
                if (time <= 0) {
                    for (Player all : Bukkit.getOnlinePlayers()) {
                        all.setLevel(0); all.setExp(0);
                    }
                    cancel();
                    plugin.getPhaseManager().demarrerNuit();
                    return;
                }
                for (Player all : Bukkit.getOnlinePlayers()) {
                    all.setLevel(time); all.setExp(1.0f);
                }
                time--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }
}
