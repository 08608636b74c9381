/*
 * Runs the Pyromane's night turn. It removes the player's blindness, opens a two-item menu two
 * ticks later, and starts a timer for the game's action duration that ends the turn. Choosing oil
 * lets the player hit up to two other living players, whose UUIDs go into a set kept across
 * nights. Choosing fire only raises a flag and ends the turn at once. The flag is used later by
 * appliquerFeuSiAllume, which kills every oiled player still alive and empties the set; onPyroMort
 * and reset also empty it.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class PyromaneAction implements RoleAction {

    public static final String INV_TITLE = "§6🔥 Que faites-vous cette nuit ?";
    public static final String MENU_HUILER = "HUILER";
    public static final String MENU_FEU = "FEU";

    private final BetterWereWolf plugin;

    // UUIDs des joueurs huilés (persistants d'une nuit à l'autre)
    private final Set<UUID> huilesUUIDs = new HashSet<>();
    /**
     * Set by choisirFeu and cleared by appliquerFeuSiAllume. executerTour also clears it at the
     * start of each turn, so a fire that has not been applied before the next turn is dropped.
     */
    private boolean feuAllume = false;

    // État du tour en cours
    public boolean tourActif = false;
    /**
     * Holds MENU_HUILER, MENU_FEU or null, and decides whether onFrappe accepts hits.
     */
    public String modeActuel = null;
    private Player pyromaneActif = null;
    /**
     * Oil charges for the current turn only. They go back to 2 at each turn start, so each night
     * adds at most two oiled players.
     */
    private int huilesRestantes = 2;
    private Runnable onTermineCallback = null;
    private BukkitTask timerTask = null;

    public PyromaneAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        if (joueurs.isEmpty()) { onTermine.run(); return; }

        Player pyromane = joueurs.get(0);
        pyromaneActif = pyromane;
        onTermineCallback = onTermine;
        tourActif = true;
        modeActuel = null;
        huilesRestantes = 2;
        feuAllume = false;

        pyromane.removePotionEffect(PotionEffectType.BLINDNESS);
        plugin.setPyromaneActif(pyromane);

        // The menu opens two ticks after the blindness removal and the plugin registration above,
        // not right away.
        Bukkit.getScheduler().runTaskLater(plugin, () -> ouvrirMenuChoix(pyromane), 2L);

        int duree = plugin.getGameManager().getDureeAction();
        // Seconds-to-ticks conversion: duration times 20.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!tourActif) return;
            terminerTour();
        }, duree * 20L);
    }

    public void ouvrirMenuChoix(Player pyromane) {
        // A single 9-slot row, with oil in slot 2 and fire in slot 6.
        Inventory inv = Bukkit.createInventory(null, 9, INV_TITLE);

        ItemStack huile = new ItemStack(Material.HONEY_BOTTLE);
        ItemMeta mHuile = huile.getItemMeta();
        mHuile.setDisplayName(plugin.getLang().t(Lang.PYROMANE_MENU_HUILER_NOM));
        mHuile.setLore(List.of(
            plugin.getLang().t(Lang.PYROMANE_MENU_HUILER_LORE1),
            plugin.getLang().t(Lang.PYROMANE_MENU_HUILER_LORE2)));
        huile.setItemMeta(mHuile);
        inv.setItem(2, huile);

        ItemStack feu = new ItemStack(Material.FLINT_AND_STEEL);
        ItemMeta mFeu = feu.getItemMeta();
        mFeu.setDisplayName(plugin.getLang().t(Lang.PYROMANE_MENU_FEU_NOM));
        mFeu.setLore(List.of(
            plugin.getLang().t(Lang.PYROMANE_MENU_FEU_LORE1),
            plugin.getLang().t(Lang.PYROMANE_MENU_FEU_LORE2)));
        feu.setItemMeta(mFeu);
        inv.setItem(6, feu);

        pyromane.openInventory(inv);
    }

    public void choisirHuiler(Player pyromane) {
        // This does not end the turn: the player keeps acting through hits to onFrappe until the
        // charges run out or the timer fires.
        modeActuel = MENU_HUILER;
        pyromane.closeInventory();
        pyromane.sendMessage(plugin.getLang().t(Lang.PYROMANE_MODE_HUILE,
            "reste", String.valueOf(huilesRestantes)));
    }

    public void choisirFeu(Player pyromane) {
        modeActuel = MENU_FEU;
        // Nobody dies here; the flag is only read later by appliquerFeuSiAllume.
        feuAllume = true;
        pyromane.closeInventory();
        pyromane.sendMessage(plugin.getLang().t(Lang.PYROMANE_FEU_OK));
        terminerTour();
    }

    public void onFrappe(Player cible) {
        // Hits are ignored outside an active turn or before oil mode is chosen.
        if (!tourActif || !MENU_HUILER.equals(modeActuel)) return;

        JoueurPartie jpCible = plugin.getGameManager().getJoueur(cible);
        if (jpCible == null || !jpCible.estVivant()) {
            if (pyromaneActif != null)
                pyromaneActif.sendMessage(plugin.getLang().t(Lang.PYROMANE_CIBLE_INVALIDE));
            return;
        }

        if (cible.equals(pyromaneActif)) {
            pyromaneActif.sendMessage(plugin.getLang().t(Lang.PYROMANE_SOI_MEME));
            return;
        }

        // Already oiled, whether tonight or on an earlier night, so no charge is used.
        if (huilesUUIDs.contains(cible.getUniqueId())) {
            pyromaneActif.sendMessage(plugin.getLang().t(Lang.PYROMANE_DEJA_HUILE, "cible", cible.getName()));
            return;
        }

        huilesUUIDs.add(cible.getUniqueId());
        huilesRestantes--;
        pyromaneActif.sendMessage(plugin.getLang().t(Lang.PYROMANE_HUILE_OK,
            "cible", cible.getName(), "reste", String.valueOf(huilesRestantes)));

        // With 2 charges, the first valid hit leaves 1 and the second leaves 0, which ends the
        // turn early.
        if (huilesRestantes <= 0) {
            terminerTour();
        }
    }

    private void terminerTour() {
        tourActif = false;
        plugin.setPyromaneActif(null);
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        if (pyromaneActif != null && pyromaneActif.isOnline()) {
            pyromaneActif.addPotionEffect(new PotionEffect(
                PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        }
        pyromaneActif = null;
        modeActuel = null;
        // The callback is read and cleared before it runs, so a later call to terminerTour cannot
        // run it a second time.
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
    }

    /**
     * Tue les joueurs huilés encore vivants si le feu a été allumé.
     * @return true si au moins un joueur a été tué.
     */
    public boolean appliquerFeuSiAllume() {
        if (!feuAllume) return false;
        // The flag is cleared before the loop, so a second call on the same night returns false
        // and kills no one.
        feuAllume = false;
        boolean auMoinsUnMort = false;
        for (UUID uuid : huilesUUIDs) {
            JoueurPartie jp = plugin.getGameManager().getJoueur(uuid);
            // Players who are unknown or already dead are skipped and do not count toward the
            // returned result.
            if (jp != null && jp.estVivant()) {
                plugin.getGameManager().ajouterMort(uuid);
                auMoinsUnMort = true;
            }
        }
        // The set is emptied even when no one died, so every oiled mark is used up by a single
        // fire.
        huilesUUIDs.clear();
        return auMoinsUnMort;
    }

    /** À la mort du pyromane : efface les huilages et éteint le feu. */
    public void onPyroMort() {
        huilesUUIDs.clear();
        feuAllume = false;
    }

    /**
     * Callers get a read-only view and cannot change the oiled set through it.
     */
    public Set<UUID> getHuilesUUIDs() { return Collections.unmodifiableSet(huilesUUIDs); }
    public boolean estHuile(UUID uuid) { return huilesUUIDs.contains(uuid); }
    public boolean isFeuAllume() { return feuAllume; }
    public Player getPyromaneActif() { return pyromaneActif; }

    /**
     * Unlike terminerTour, this also clears the oiled set and the fire flag, and it runs no
     * callback.
     */
    public void reset() {
        huilesUUIDs.clear();
        feuAllume = false;
        tourActif = false;
        modeActuel = null;
        pyromaneActif = null;
        huilesRestantes = 2;
        onTermineCallback = null;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
    }
}
