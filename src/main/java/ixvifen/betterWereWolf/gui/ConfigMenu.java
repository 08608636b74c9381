/*
 * Builds a 27-slot settings menu for one player with three items: player count, timers and roles.
 * Each instance registers itself as a listener when built and unregisters when its own inventory
 * closes, and it tells its clicks apart from other menus' by inventory identity. Clicking the
 * helmet changes the game manager's maximum player count and redraws the menu. The clock and the
 * armor stand close it and open TimerMenu or RolesMenu, and RolesMenu's back button builds a fresh
 * ConfigMenu.
 */
package ixvifen.betterWereWolf.gui;

import java.util.Arrays;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.managers.GameManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfigMenu implements Listener {

    private final Player player;
    private final BetterWereWolf plugin;
    private final GameManager gm;
    private final Inventory inv;

    /**
     * Static and needing only the plugin, so the translated title can be read without building a
     * menu.
     */
    public static String getTitle(BetterWereWolf plugin) { return plugin.getLang().t(Lang.CONFIG_MENU_TITRE); }

    public ConfigMenu(Player player) {
        this.player = player;
        this.plugin = BetterWereWolf.getInstance();
        this.gm = plugin.getGameManager();

        // No holder; 27 slots make three rows, so slots 11, 13 and 15 are columns 2, 4 and 6
        // (counting from 0) of the middle row.
        this.inv = Bukkit.createInventory(null, 27, ConfigMenu.getTitle(plugin));

        // On enregistre l'écouteur
        Bukkit.getPluginManager().registerEvents(this, plugin);
        loadMenu();
    }

    public void open() {
        player.openInventory(inv);
    }

    /**
     * Rebuilds every item from the game manager's current values, so calling it again after a
     * change refreshes the lore for a player who has the menu open.
     */
    private void loadMenu() {

        inv.clear();

        // Casque = Joueurs
        ItemStack casque = new ItemStack(Material.IRON_HELMET);
        ItemMeta metaCasque = casque.getItemMeta();
        metaCasque.setDisplayName(plugin.getLang().t(Lang.CONFIG_MENU_JOUEURS_NOM));
        metaCasque.setLore(Arrays.asList(
                plugin.getLang().t(Lang.CONFIG_MENU_JOUEURS_LORE1),
                plugin.getLang().t(Lang.CONFIG_MENU_JOUEURS_LORE2, "nb", String.valueOf(gm.getMaxPlayers()))
        ));
        casque.setItemMeta(metaCasque);
        inv.setItem(11, casque);

        // Horloge = Timers
        ItemStack timer = new ItemStack(Material.CLOCK);
        ItemMeta metaTimer = timer.getItemMeta();
        metaTimer.setDisplayName(plugin.getLang().t(Lang.CONFIG_MENU_TIMERS_NOM));
        metaTimer.setLore(Arrays.asList(
                plugin.getLang().t(Lang.CONFIG_MENU_TIMERS_LORE1, "jour", String.valueOf(gm.getDureeJour()), "action", String.valueOf(gm.getDureeAction())),
                plugin.getLang().t(Lang.CONFIG_MENU_TIMERS_LORE2)
        ));
        timer.setItemMeta(metaTimer);
        inv.setItem(13, timer);

        // Stand d'armure = Roles
        ItemStack stand = new ItemStack(Material.ARMOR_STAND);
        ItemMeta metaStand = stand.getItemMeta();
        metaStand.setDisplayName(plugin.getLang().t(Lang.CONFIG_MENU_ROLES_NOM));
        metaStand.setLore(Arrays.asList(
                plugin.getLang().t(Lang.CONFIG_MENU_ROLES_LORE)
        ));
        stand.setItemMeta(metaStand);
        inv.setItem(15, stand);

    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Every open menu's listener receives every click, so only events on this instance's own
        // inventory go on, and clicks on empty slots pass through uncancelled.
        if (!inv.equals(e.getInventory())) return;
        if (e.getCurrentItem() == null) return;
        e.setCancelled(true); // Empêche de déplacer les items de l'inventaire

        Player clicker = (Player) e.getWhoClicked();
        ItemStack item = e.getCurrentItem();
        ClickType click = e.getClick();

        // Clic sur le casque : on ajuste le nombre de joueurs et on rafraichit le menu
        if (item.getType() == Material.IRON_HELMET) {
            // Right-click raises the count and left-click lowers it; other click types change
            // nothing but still redraw.
            if (click == ClickType.RIGHT) {
                gm.incrementMaxPlayers();
            } else if (click == ClickType.LEFT) {
                gm.decrementMaxPlayers();
            }
            loadMenu();
        }
        // Si on a cliqué sur les Timers, on ferme l'inventaire actuel
        // et on ouvre le TimerMenu avec le joueur (clicker) en paramètre.
        if (item.getType() == Material.CLOCK) {
            // Closing first fires onClose, which unregisters this listener before the next menu
            // registers its own in its constructor.
            clicker.closeInventory();
            new TimerMenu(clicker, plugin).open();
        }

        // Idem pour les Rôles !
        if (item.getType() == Material.ARMOR_STAND) {
            clicker.closeInventory();
            new RolesMenu(clicker, plugin).open();
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (inv.equals(e.getInventory())) {
            // Le menu est fermé, on retire les écouteurs pour libérer la mémoire
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
        }
    }
}
