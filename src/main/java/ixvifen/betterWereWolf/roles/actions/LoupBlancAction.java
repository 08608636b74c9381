/*
 * Runs the white wolf's turn on odd-numbered nights. It lists the living wolf-camp players other
 * than himself and opens a menu of their heads plus a skip button. It also stores him and the
 * callback on the plugin, so a menu click can reach onChoix. A pick, a skip (a null UUID) or the
 * timeout all end in terminer, which clears the active white wolf and runs the callback. reset
 * restarts the night count and cancels the timer.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitTask;

public class LoupBlancAction implements RoleAction {

    private final BetterWereWolf plugin;
    /**
     * Advances only on turns that have a player; odd values are active nights.
     */
    private int numeroNuit = 0;
    private BukkitTask timeoutTask = null;

    public LoupBlancAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        if (joueurs == null || joueurs.isEmpty()) {
            onTermine.run();
            return;
        }

        numeroNuit++;

        // Actif toutes les 2 nuits
        if (numeroNuit % 2 == 0) {
            // Even counts pass: night 1 acts, night 2 passes, night 3 acts.
            onTermine.run();
            return;
        }

        Player loupBlanc = joueurs.get(0);
        // Players whose role lookup returns null are left out.
        List<JoueurPartie> loupsVivants = plugin.getGameManager().getTousLesJoueurs().stream()
                .filter(JoueurPartie::estVivant)
                .filter(jp -> {
                    Role r = plugin.getGameManager().getRole(jp.getRole());
                    return r != null && r.getCamp() == Role.Camp.LOUP && !jp.getUuid().equals(loupBlanc.getUniqueId());
                })
                .toList();

        // With no other living wolf, only the title message is sent and the turn ends at once.
        if (loupsVivants.isEmpty()) {
            loupBlanc.sendMessage(plugin.getLang().t(Lang.LOUP_BLANC_TITRE));
            onTermine.run();
            return;
        }

        plugin.setLoupBlancActif(loupBlanc);
        plugin.setLoupBlancOnTermine(onTermine);

        ouvrirMenu(loupBlanc, loupsVivants);

        int duree = plugin.getGameManager().getDureeAction();
        timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            timeoutTask = null;
            // Does nothing if a choice has already cleared the active white wolf.
            if (plugin.getLoupBlancActif() != null) {
                loupBlanc.sendMessage(plugin.getLang().t(Lang.LOUP_BLANC_TIMEOUT));
                // Closes the menu before ending the turn.
                if (loupBlanc.getOpenInventory() != null) loupBlanc.closeInventory();
                terminer();
            }
        }, duree * 20L);
    }

    private void ouvrirMenu(Player loupBlanc, List<JoueurPartie> loups) {
        // Enough whole rows for every head plus the skip button in the last slot. For 3 wolves, (3
        // / 9 + 1) * 9 = 9 slots, with heads in 0–2 and the barrier in 8. For 9 wolves it gives 18
        // slots.
        int taille = Math.max(9, ((loups.size() / 9) + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, taille, "§f🐺 Choisir un loup à éliminer");

        for (int i = 0; i < loups.size(); i++) {
            JoueurPartie jp = loups.get(i);
            Player loupPlayer = Bukkit.getPlayer(jp.getUuid());

            ItemStack tete = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) tete.getItemMeta();
            // Offline wolves get a head with no owner but keep their name and role in the lore.
            if (loupPlayer != null) meta.setOwningPlayer(loupPlayer);
            meta.setDisplayName("§c" + jp.getNom());
            meta.setLore(List.of("§7Rôle : §e" + jp.getRole(), "§7Cliquez pour éliminer"));
            tete.setItemMeta(meta);
            inv.setItem(i, tete);
        }

        ItemStack passer = new ItemStack(Material.BARRIER);
        ItemMeta passerMeta = passer.getItemMeta();
        passerMeta.setDisplayName("§7Ne pas tuer cette nuit");
        passer.setItemMeta(passerMeta);
        inv.setItem(taille - 1, passer);

        loupBlanc.sendMessage(plugin.getLang().t(Lang.LOUP_BLANC_INSTRUCTIONS));
        loupBlanc.openInventory(inv);
    }

    public void onChoix(Player loupBlanc, UUID cibleUUID) {
        // Cancelled first so the timeout cannot end this turn again.
        if (timeoutTask != null) { timeoutTask.cancel(); timeoutTask = null; }
        loupBlanc.closeInventory();

        // A null UUID means the skip button; the timeout message is reused for it.
        if (cibleUUID == null) {
            loupBlanc.sendMessage(plugin.getLang().t(Lang.LOUP_BLANC_TIMEOUT));
        } else {
            JoueurPartie jp = plugin.getGameManager().getJoueur(cibleUUID);
            // An unknown UUID kills nobody but still ends the turn.
            if (jp != null) {
                plugin.getGameManager().ajouterMort(cibleUUID);
                loupBlanc.sendMessage(plugin.getLang().t(Lang.LOUP_BLANC_TUE, "cible", jp.getNom()));
            }
        }
        terminer();
    }

    private void terminer() {
        plugin.setLoupBlancActif(null);
        Runnable cb = plugin.getLoupBlancOnTermine();
        plugin.setLoupBlancOnTermine(null);
        if (cb != null) cb.run();
    }

    /**
     * Resets only the counter and the timer; the plugin's white-wolf fields are left as they are.
     */
    public void reset() {
        numeroNuit = 0;
        if (timeoutTask != null) { timeoutTask.cancel(); timeoutTask = null; }
    }
}
