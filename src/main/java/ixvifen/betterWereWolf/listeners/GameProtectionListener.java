package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;

/**
 * While a game runs, players take no damage (left-clicks on players are how roles and votes aim)
 * and lose no food, no block is broken or placed, and no item is dropped.
 */
public class GameProtectionListener implements Listener {

    private final BetterWereWolf plugin;

    public GameProtectionListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /**
     * Only players are spared; other entities still take damage during a game.
     */
    @EventHandler
    public void onDegats(EntityDamageEvent e) {
        if (partieEnCours() && e.getEntity() instanceof Player) e.setCancelled(true);
    }

    @EventHandler
    public void onFaim(FoodLevelChangeEvent e) {
        // Cancelling keeps food where it was, so a seated player never starves over a long game.
        if (partieEnCours()) e.setCancelled(true);
    }

    @EventHandler
    public void onCasse(BlockBreakEvent e) {
        if (partieEnCours()) e.setCancelled(true);
    }

    @EventHandler
    public void onPose(BlockPlaceEvent e) {
        if (partieEnCours()) e.setCancelled(true);
    }

    @EventHandler
    public void onJet(PlayerDropItemEvent e) {
        if (partieEnCours()) e.setCancelled(true);
    }

    /**
     * Read on every event, so the protection starts and stops with the game without registering or
     * unregistering this listener.
     */
    private boolean partieEnCours() {
        return plugin.getGameManager().isPartieEnCours();
    }
}
