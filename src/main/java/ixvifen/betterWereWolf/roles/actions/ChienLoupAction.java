/*
 * Runs a once-per-game camp choice for one player. executerTour sends instructions, opens a
 * nine-slot menu with two choices, and starts a timeout. Either choisirCamp or the timeout then
 * resolves the turn, and tourActif decides which one: the first to run clears it, so the other
 * does nothing. Both paths set campChoisi, so later turns skip straight to the callback. reset is
 * needed between games to allow a new choice.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

public class ChienLoupAction implements RoleAction {

    private final BetterWereWolf plugin;
    /**
     * Public; set by ouvrirMenu and cleared when the turn ends by choice, timeout or reset.
     */
    public Inventory menuOuvert = null;
    private boolean campChoisi = false;
    /**
     * Both choisirCamp and the timeout test and clear this flag, so only the first of them
     * resolves the turn.
     */
    public boolean tourActif = false;
    private UUID chienUUID = null;
    private Runnable onTermineCallback = null;
    private BukkitTask timerTask = null;

    public ChienLoupAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        // Le camp n'est choisi qu'une seule fois
        if (campChoisi || joueurs.isEmpty()) {
            onTermine.run();
            return;
        }

        Player chien = joueurs.get(0);
        tourActif = true;
        chienUUID = chien.getUniqueId();
        onTermineCallback = onTermine;

        chien.sendMessage(plugin.getLang().t(Lang.CHIEN_LOUP_INSTRUCTIONS));
        Bukkit.getScheduler().runTaskLater(plugin, () -> ouvrirMenu(chien), 2L);

        // Timeout : auto-assignation au village si le joueur ne choisit pas à temps
        int duree = plugin.getGameManager().getDureeAction();
        // duree is in seconds, converted at 20 ticks per second (e.g. 30 gives 600 ticks). Not
        // choosing counts as staying with the village, so no role is changed.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!tourActif) return; // déjà résolu
            tourActif = false;

            // Fermer l'inventaire si encore ouvert
            Player c = Bukkit.getPlayer(chien.getUniqueId());
            if (c != null) c.closeInventory();
            menuOuvert = null;

            // Reste villageois par défaut
            campChoisi = true;
            chien.sendMessage(plugin.getLang().t(Lang.CHIEN_LOUP_TIMEOUT));

            // Nulling the field before running the callback keeps any later path from calling it a
            // second time.
            Runnable cb = onTermineCallback;
            onTermineCallback = null;
            if (cb != null) cb.run();
        }, duree * 20L);
    }

    public void ouvrirMenu(Player chien) {
        Inventory inv = Bukkit.createInventory(null, 9, "§8🐾 Choisissez votre camp");

        ItemStack verre = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta metaVerre = verre.getItemMeta();
        metaVerre.setDisplayName(" ");
        verre.setItemMeta(metaVerre);
        for (int i = 0; i < 9; i++) inv.setItem(i, verre);

        ItemStack loup = new ItemStack(Material.RED_WOOL);
        ItemMeta metaLoup = loup.getItemMeta();
        metaLoup.setDisplayName("§c🐺 Camp des Loups");
        metaLoup.setLore(List.of("§7Vous gagnez avec les Loups-Garous.", "§7Cliquez pour rejoindre."));
        loup.setItemMeta(metaLoup);
        inv.setItem(2, loup);

        ItemStack village = new ItemStack(Material.LIME_WOOL);
        ItemMeta metaVillage = village.getItemMeta();
        metaVillage.setDisplayName("§a🏘 Camp des Villageois");
        metaVillage.setLore(List.of("§7Vous gagnez avec le Village.", "§7Cliquez pour rejoindre."));
        village.setItemMeta(metaVillage);
        inv.setItem(6, village);

        menuOuvert = inv;
        chien.openInventory(inv);
    }

    /**
     * Returns false and changes nothing when no turn is active, so a click after the timeout or a
     * second click is ignored. The wolf choice rewrites the game role to "Loup-Garou"; the village
     * choice keeps the current role.
     */
    public boolean choisirCamp(Player chien, boolean estLoup) {
        if (!tourActif) return false;

        tourActif = false;
        campChoisi = true;
        menuOuvert = null;

        // Annuler le timer si encore actif
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        JoueurPartie jp = plugin.getGameManager().getJoueur(chien);
        if (estLoup) {
            if (jp != null) jp.setRole("Loup-Garou");
            chien.sendMessage(plugin.getLang().t(Lang.CHIEN_LOUP_LOUP));
        } else {
            chien.sendMessage(plugin.getLang().t(Lang.CHIEN_LOUP_VILLAGEOIS));
        }

        Bukkit.broadcastMessage(plugin.getLang().t(Lang.CHIEN_LOUP_BROADCAST));

        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
        return true;
    }

    public UUID getChienUUID() { return chienUUID; }

    /**
     * Clears turn state and cancels a pending timeout without running the stored callback.
     */
    public void reset() {
        campChoisi = false;
        tourActif = false;
        chienUUID = null;
        menuOuvert = null;
        onTermineCallback = null;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
