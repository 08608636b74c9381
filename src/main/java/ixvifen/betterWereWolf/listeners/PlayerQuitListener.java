package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands the chef role to another online player when the chef leaves, or clears it if nobody else
 * is online.
 */
public class PlayerQuitListener implements Listener {

    private final BetterWereWolf plugin;

    public PlayerQuitListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        ixvifen.betterWereWolf.managers.GameManager gm = plugin.getGameManager();

        if (!gm.isChef(p)) return;

        // C'était le chef ! On transfère à quelqu'un d'autre
        org.bukkit.Bukkit.broadcastMessage(plugin.getLang().t(ixvifen.betterWereWolf.lang.Lang.QUIT_CHEF_PARTI));

        // The leaving player can still be in the online list during the quit event, so it is
        // filtered out by hand; the first remaining player in iteration order becomes chef.
        Player nouveauChef = org.bukkit.Bukkit.getOnlinePlayers().stream()
                .filter(pl -> !pl.equals(p))
                .findFirst()
                .orElse(null);

        if (nouveauChef != null) {
            gm.setChef(nouveauChef);
            nouveauChef.sendMessage(plugin.getLang().t(ixvifen.betterWereWolf.lang.Lang.QUIT_NOUVEAU_CHEF));
            // As at a join, the lobby items only come outside a game; the clean-up after the game
            // hands them to whoever is chef then.
            if (!gm.isPartieActive()) PlayerJoinListener.donnerItemsChef(nouveauChef);
        } else {
            // Clearing the chef lets the next player who joins take the role through the join
            // listener.
            gm.setChef(null);
        }
    }
}
