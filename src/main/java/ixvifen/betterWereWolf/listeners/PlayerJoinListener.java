/*
 * Handles each player join: a player arriving during the night of a running game is blinded, the
 * first player to join while no chef is set becomes chef, and the chef gets the lobby items
 * whenever no game is active. The static donnerItemsChef fills hotbar slots 4, 6 and 8, replacing
 * whatever is there. The quit listener also calls it when the chef role passes to someone else
 * outside a game.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerJoinListener implements Listener {

    private final BetterWereWolf plugin;

    public PlayerJoinListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        ixvifen.betterWereWolf.managers.GameManager gm = plugin.getGameManager();
        ixvifen.betterWereWolf.managers.PhaseManager pm = plugin.getPhaseManager();

        // Si on rejoint pendant la nuit d'une partie en cours
        if (gm.isPartieActive() && pm.isNuit()) {
            // A duration of Integer.MAX_VALUE ticks keeps the blindness on for the rest of the
            // stay; amplifier 1 is level II, and the two false flags make the effect non-ambient
            // and hide its particles.
            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        }

        // This runs before the item check below, so a player made chef here receives the items
        // during the same join.
        if (!gm.hasChef()) {
            gm.setChef(p);
            p.sendMessage(plugin.getLang().t(ixvifen.betterWereWolf.lang.Lang.CONFIG_CHEF_TU_ES));
        }

        // Réappel les items si c'est le chef et qu'il n'y a pas de partie en cours
        if (gm.isChef(p) && !gm.isPartieActive()) {
            donnerItemsChef(p);
        }
    }

    public static void donnerItemsChef(Player p) {
        BetterWereWolf plugin = BetterWereWolf.getInstance();
        
        // Slot 4 : Table de craft pour configurer
        ItemStack configItem = new ItemStack(Material.CRAFTING_TABLE);
        ItemMeta configMeta = configItem.getItemMeta();
        configMeta.setDisplayName("§aConfigurer la partie");
        configItem.setItemMeta(configMeta);
        p.getInventory().setItem(4, configItem);

        // Slot 6 : Diamond block pour lancer
        ItemStack startItem = new ItemStack(Material.DIAMOND_BLOCK);
        ItemMeta startMeta = startItem.getItemMeta();
        startMeta.setDisplayName("§bLancer la partie");
        startItem.setItemMeta(startMeta);
        p.getInventory().setItem(6, startItem);

        // Slot 8 : Planète pour choisir la langue
        ItemStack planete = plugin.getLangueMenuListener().creerItemPlanete();
        p.getInventory().setItem(8, planete);
    }
}
