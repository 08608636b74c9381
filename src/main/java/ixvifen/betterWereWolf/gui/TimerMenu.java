/*
 * Builds a three-row chest menu that shows the day and action durations held by the GameManager
 * and lets a player change them by clicking. A click on the clock or repeater adjusts the matching
 * duration by 1 or 10, sends the new value to the player, then calls loadMenu again so the lore
 * shows the updated number. The sign closes this menu and opens ConfigMenu. Callers construct the
 * menu and then call open. The instance listens for events from construction until its own
 * inventory closes.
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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Chest menu for the day and action durations. Each instance registers itself as a listener when
 * built and unregisters when its own inventory closes.
 */
public class TimerMenu implements Listener {

    private final Player player;
    private final BetterWereWolf plugin;
    private final GameManager gm;
    private final Inventory inv;

    // Titre de l'inventaire
    public static String getTitle(BetterWereWolf plugin) {
        return plugin.getLang().t(Lang.TIMER_MENU_TITRE);
    }

    /**
     * Registration happens here, so every new TimerMenu adds handlers; each one reacts only to
     * clicks in its own inventory.
     */
    public TimerMenu(Player player, BetterWereWolf plugin) {
        this.player = player;
        this.plugin = plugin;
        this.gm = plugin.getGameManager();
        // The inventory has no holder and 27 slots, which is three rows of nine. loadMenu fills
        // slots 11, 13 and 22.
        this.inv = Bukkit.createInventory(null, 27, getTitle(plugin));

        Bukkit.getPluginManager().registerEvents(this, plugin);
        loadMenu();
    }

    public void open() {
        player.openInventory(inv);
    }

    private void loadMenu() {
        // Clearing first lets every redraw after a click replace the old items, so the lore always
        // reflects the current GameManager values.
        inv.clear();

        // Durée du jour
        ItemStack jour = new ItemStack(Material.CLOCK);
        ItemMeta metaJour = jour.getItemMeta();
        metaJour.setDisplayName(plugin.getLang().t(Lang.TIMER_MENU_JOUR_NOM));
        metaJour.setLore(Arrays.asList(
                plugin.getLang().t(Lang.TIMER_MENU_JOUR_LORE1, "duree", String.valueOf(this.gm.getDureeJour())),
                "",
                plugin.getLang().t(Lang.TIMER_MENU_LORE_INCREMENTS)));
        jour.setItemMeta(metaJour);
        inv.setItem(11, jour);

        // Durée de l'action
        ItemStack action = new ItemStack(Material.REPEATER);
        ItemMeta metaAction = action.getItemMeta();
        metaAction.setDisplayName(plugin.getLang().t(Lang.TIMER_MENU_ACTION_NOM));
        metaAction.setLore(Arrays.asList(
                plugin.getLang().t(Lang.TIMER_MENU_ACTION_LORE1, "duree", String.valueOf(this.gm.getDureeAction())),
                plugin.getLang().t(Lang.TIMER_MENU_ACTION_LORE2),
                "",
                plugin.getLang().t(Lang.TIMER_MENU_LORE_INCREMENTS)));
        action.setItemMeta(metaAction);
        inv.setItem(13, action);

        // Retour
        ItemStack retour = new ItemStack(Material.OAK_SIGN);
        ItemMeta metaRetour = retour.getItemMeta();
        metaRetour.setDisplayName(plugin.getLang().t(Lang.MENU_RETOUR));
        retour.setItemMeta(metaRetour);
        inv.setItem(22, retour);
    }   
    
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Menus are matched by inventory, so each open menu handles only its own clicks.
        if (!inv.equals(e.getInventory())) return;
        // A click on an empty slot returns before the event is cancelled.
        if (e.getCurrentItem() == null) return;

        // Cancelling keeps players from taking the menu items. Bukkit's getInventory returns the
        // top inventory of the view, so clicks on items in the player's own inventory also reach
        // this line and are cancelled.
        e.setCancelled(true);
        // The cast assumes the clicker is a Player.
        Player clicker = (Player) e.getWhoClicked();
        ItemStack item = e.getCurrentItem();

        // Items are told apart by material alone. Any clicked sign, clock or repeater in this view
        // triggers the action.
        if (item.getType() == Material.OAK_SIGN) {
            // Closing fires onClose, which unregisters this menu before the new ConfigMenu
            // registers its own handlers.
            clicker.closeInventory();
            new ConfigMenu(clicker).open();
            return;
        }

        if (item.getType() == Material.CLOCK) {
            int val = gm.getDureeJour();
            switch (e.getClick()) {
                // Left-click lowers the value and right-click raises it, with shift multiplying
                // the step by ten. For example, a day duration of 30 becomes 20 on a shift-left
                // click.
                case LEFT -> gm.setDureeJour(val - 1);
                case SHIFT_LEFT -> gm.setDureeJour(val - 10);
                case RIGHT -> gm.setDureeJour(val + 1);
                case SHIFT_RIGHT -> gm.setDureeJour(val + 10);
                // Other click types, such as a middle click, return here. That skips the message
                // and the redraw.
                default -> { return; }
            }
            clicker.sendMessage(plugin.getLang().t(Lang.CONFIG_DUREE_JOURs, "duree", String.valueOf(this.gm.getDureeJour())));
        }

        if (item.getType() == Material.REPEATER) {
            int val = gm.getDureeAction();
            switch (e.getClick()) {
                case LEFT -> gm.setDureeAction(val - 1);
                case SHIFT_LEFT -> gm.setDureeAction(val - 10);
                case RIGHT -> gm.setDureeAction(val + 1);
                case SHIFT_RIGHT -> gm.setDureeAction(val + 10);
                default -> { return; }
            }
            clicker.sendMessage(plugin.getLang().t(Lang.CONFIG_DUREE_ACTION, "duree", String.valueOf(this.gm.getDureeAction())));
        }

        // A clock or repeater click ends up here after its change, so the items are rebuilt with
        // the new durations.
        loadMenu();
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (inv.equals(e.getInventory())) {
            // Both handlers are removed so a closed menu stops receiving events. Otherwise every
            // menu built would stay registered.
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
        }
    }
}
