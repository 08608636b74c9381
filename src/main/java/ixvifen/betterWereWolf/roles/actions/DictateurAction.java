/*
 * Runs the Dictateur role in two stages: a timed night turn where the player picks, from a one-row
 * menu, either to sleep or to prepare a coup, and a later timed coup phase that demarrerCoupEtat
 * opens and that resoudreCoupEtat or its timeout closes. The night choice is kept in
 * prendLePouvoir, which doitFaireCoupEtat reports to the caller that decides whether the coup
 * starts. Each stage stores the caller's completion callback, clears it before running it, and
 * cancels its timer when the player acts first. A coup that times out sets pouvoirPerdu, and later
 * night turns then pass straight through until reset.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class DictateurAction implements RoleAction {

    public static final String INV_TITLE = "§4⚑ Que faites-vous cette nuit ?";

    private final BetterWereWolf plugin;

    /** Vrai si le joueur a choisi de prendre le pouvoir (coup d'état imminent). */
    private boolean prendLePouvoir = false;

    /** Vrai si le dictateur a raté son coup d'état (timeout). Passif seulement. */
    private boolean pouvoirPerdu = false;

    // --- Tour de choix (nuit, durée limitée) ---

    public boolean tourActif = false;
    /**
     * The player whose turn or coup is in progress; set by executerTour and demarrerCoupEtat, and
     * cleared by each path that ends either stage.
     */
    private Player dictateurActif = null;
    private Runnable onTermineCallback = null;
    /**
     * Pending timeout for the night turn; cancelled and nulled when the player answers first.
     */
    private BukkitTask timerTask = null;

    // --- Phase de coup d'état (après le tour de nuit) ---

    public boolean coupEtatActif = false;
    private Runnable onCoupEtatTermineCallback = null;
    /**
     * Pending timeout for the coup phase; it uses the same getDureeAction delay as the night turn.
     */
    private BukkitTask coupEtatTimerTask = null;

    public DictateurAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Tour de nuit : choisir de prendre le pouvoir ou non
    // -------------------------------------------------------------------------

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        // With nobody holding the role the turn ends at once, so the night sequence continues.
        if (joueurs.isEmpty()) { onTermine.run(); return; }
        // The first day has no coup (it only comes after a later night), so no choice on night 1.
        if (plugin.getPhaseManager().isPremiereNuit()) { onTermine.run(); return; }

        if (pouvoirPerdu) {
            // Dictateur a raté son coup d'état → il n'est plus que villageois, passe son tour
            onTermine.run();
            return;
        }

        // Only the first listed player is given the turn.
        Player dictateur = joueurs.get(0);
        dictateurActif = dictateur;
        onTermineCallback = onTermine;
        tourActif = true;
        // Cleared at the start of each turn so a decision from an earlier night does not carry
        // over; only choisirPrendrePouvoir sets it back to true.
        prendLePouvoir = false;

        // Night blindness is lifted so the player can see the menu; every way out of the turn puts
        // it back.
        dictateur.removePotionEffect(PotionEffectType.BLINDNESS);
        plugin.setDictateurActif(dictateur);

        // Ouvrir le menu après que le blindness soit levé
        Bukkit.getScheduler().runTaskLater(plugin, () -> ouvrirMenuChoix(dictateur), 2L);

        int duree = plugin.getGameManager().getDureeAction();
        // Delay in ticks is getDureeAction times 20, so 30 seconds gives 600 ticks. The tourActif
        // check keeps the task from ending a turn that a choice already ended.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!tourActif) return;
            terminerTour();
        }, duree * 20L);
    }

    public void ouvrirMenuChoix(Player dictateur) {
        // Single row of nine slots: the "do nothing" item goes in slot 3 and the "take power" item
        // in slot 5, with slot 4 between them left empty.
        Inventory inv = Bukkit.createInventory(null, 9, INV_TITLE);

        ItemStack rienFaire = new ItemStack(Material.GRAY_CONCRETE);
        ItemMeta mRien = rienFaire.getItemMeta();
        mRien.setDisplayName(plugin.getLang().t(Lang.DICTATEUR_MENU_RIEN_NOM));
        mRien.setLore(List.of(plugin.getLang().t(Lang.DICTATEUR_MENU_RIEN_LORE)));
        rienFaire.setItemMeta(mRien);
        inv.setItem(3, rienFaire);

        ItemStack prendPouvoir = new ItemStack(Material.GOLDEN_SWORD);
        ItemMeta mPouvoir = prendPouvoir.getItemMeta();
        mPouvoir.setDisplayName(plugin.getLang().t(Lang.DICTATEUR_MENU_POUVOIR_NOM));
        mPouvoir.setLore(List.of(
            plugin.getLang().t(Lang.DICTATEUR_MENU_POUVOIR_LORE1),
            plugin.getLang().t(Lang.DICTATEUR_MENU_POUVOIR_LORE2),
            plugin.getLang().t(Lang.DICTATEUR_MENU_POUVOIR_LORE3)
        ));
        prendPouvoir.setItemMeta(mPouvoir);
        inv.setItem(5, prendPouvoir);

        dictateur.openInventory(inv);
    }

    /**
     * Ends the turn without a coup: stops the timeout, closes the menu, puts the player back to
     * sleep, then hands control back through the stored callback.
     */
    public void choisirRienFaire(Player dictateur) {
        tourActif = false;
        plugin.setDictateurActif(null);
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        dictateur.closeInventory();

        // Blindness with amplifier 1 (level II) for Integer.MAX_VALUE ticks, ambient and particles
        // off, so it lasts until removed by the next turn or the coup.
        dictateur.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        dictateur.sendMessage(plugin.getLang().t(Lang.DICTATEUR_DORT));

        dictateurActif = null;
        // The callback is copied and nulled before it runs, so any later end path finds nothing to
        // run and cannot advance the night twice.
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
    }

    /**
     * Same ending as choisirRienFaire, but it records prendLePouvoir, so doitFaireCoupEtat returns
     * true afterwards.
     */
    public void choisirPrendrePouvoir(Player dictateur) {
        prendLePouvoir = true;
        tourActif = false;
        plugin.setDictateurActif(null);
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        dictateur.closeInventory();

        dictateur.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        dictateur.sendMessage(plugin.getLang().t(Lang.DICTATEUR_PREPARE));

        dictateurActif = null;
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
    }

    /**
     * Timeout path: no choice was made, which counts as doing nothing because prendLePouvoir stays
     * false. Unlike the click handlers it does not close the menu.
     */
    private void terminerTour() {
        tourActif = false;
        plugin.setDictateurActif(null);
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }

        // The player may have left during the turn; blindness is reapplied only to an online
        // player.
        if (dictateurActif != null && dictateurActif.isOnline()) {
            dictateurActif.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        }

        dictateurActif = null;
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
    }

    // -------------------------------------------------------------------------
    // Coup d'état
    // -------------------------------------------------------------------------

    public boolean doitFaireCoupEtat() {
        // True only between a "take power" choice and the start of the coup, because
        // demarrerCoupEtat clears it.
        return prendLePouvoir;
    }

    /**
     * Démarre la phase de coup d'état :
     * enlève le blindness, broadcast, lance le délai de la phase.
     */
    public void demarrerCoupEtat(Player dictateur, Runnable onTermine) {
        // Cleared first so the same choice cannot start a second coup.
        prendLePouvoir = false;
        coupEtatActif = true;
        onCoupEtatTermineCallback = onTermine;

        dictateur.removePotionEffect(PotionEffectType.BLINDNESS);
        plugin.setDictateurActif(dictateur);
        dictateurActif = dictateur;

        Bukkit.broadcastMessage(plugin.getLang().t(Lang.DICTATEUR_COUP_ETAT_BROADCAST, "joueur", dictateur.getName()));
        dictateur.sendMessage(plugin.getLang().t(Lang.DICTATEUR_COUP_ETAT_INSTRUCTIONS));

        int duree = plugin.getGameManager().getDureeAction();
        // If no target is resolved in time, the coup fails with no deaths. pouvoirPerdu is set,
        // and each later executerTour then skips the player until reset.
        coupEtatTimerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!coupEtatActif) return;
            coupEtatActif = false;
            pouvoirPerdu = true;
            plugin.setDictateurActif(null);

            dictateur.sendMessage(plugin.getLang().t(Lang.DICTATEUR_TIMEOUT_POUVOIR));
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.DICTATEUR_COUP_ETAT_ECHOUE));
            dictateurActif = null;

            Runnable cb = onCoupEtatTermineCallback;
            onCoupEtatTermineCallback = null;
            if (cb != null) cb.run();
        }, duree * 20L);
    }

    /**
     * Résout le coup d'état sur la cible choisie par le dictateur.
     */
    public void resoudreCoupEtat(Player dictateur, Player cible) {
        // Ignored once the phase has ended by timeout or by an earlier resolution, so a late
        // second target cannot kill anyone.
        if (!coupEtatActif) return;
        coupEtatActif = false;
        plugin.setDictateurActif(null);
        if (coupEtatTimerTask != null) { coupEtatTimerTask.cancel(); coupEtatTimerTask = null; }

        dictateurActif = null;

        JoueurPartie jpCible = plugin.getGameManager().getJoueur(cible);
        // An unknown or dead target ends the phase with no effect. The phase is already closed
        // above, so the dictator gets no second try.
        if (jpCible == null || !jpCible.estVivant()) {
            dictateur.sendMessage(plugin.getLang().t(Lang.DICTATEUR_CIBLE_INVALIDE));
            Runnable cb = onCoupEtatTermineCallback;
            onCoupEtatTermineCallback = null;
            if (cb != null) cb.run();
            return;
        }

        // Success depends only on the target's role being in Camp.LOUP. A role the game manager
        // cannot find counts as not a wolf, which leads to the branch where both players die.
        boolean estLoup = estUnLoup(jpCible);

        if (estLoup) {
            // Succès — cible meurt
            jpCible.tuer();
            cible.sendMessage(plugin.getLang().t(Lang.DICTATEUR_ECHEC_MORT)); // le mort
            plugin.getVoteManager().restaurerSkin(cible);
            // Each elimination follows the same steps: mark dead, notify, restore the skin, hide
            // from every other online player, make invisible, then broadcast the role.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(cible)) p.hidePlayer(plugin, cible);
            }
            cible.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));

            String nomRole = RoleRegistry.getNomTraduit(jpCible.getRole());
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.ELIMINE_BROADCAST, "joueur", cible.getName(), "role", nomRole));

            // Dictateur devient le nouveau Maire
            devenirMaire(dictateur);

            Runnable cb = onCoupEtatTermineCallback;
            onCoupEtatTermineCallback = null;
            if (cb != null) cb.run();
        } else {
            // Échec — cible et dictateur meurent (cible d'abord)
            JoueurPartie jpDict = plugin.getGameManager().getJoueur(dictateur);

            jpCible.tuer();
            cible.sendMessage(plugin.getLang().t(Lang.DICTATEUR_ECHEC_MORT));
            plugin.getVoteManager().restaurerSkin(cible);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(cible)) p.hidePlayer(plugin, cible);
            }
            cible.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.ELIMINE_BROADCAST, "joueur", cible.getName(), "role", RoleRegistry.getNomTraduit(jpCible.getRole())));

            // Dictateur meurt ensuite
            if (jpDict != null) {
                jpDict.tuer();
                dictateur.sendMessage(plugin.getLang().t(Lang.DICTATEUR_ECHEC_MORT));
                plugin.getVoteManager().restaurerSkin(dictateur);
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!p.equals(dictateur)) p.hidePlayer(plugin, dictateur);
                }
                dictateur.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
                Bukkit.broadcastMessage(plugin.getLang().t(Lang.ELIMINE_BROADCAST, "joueur", dictateur.getName(), "role", RoleRegistry.getNomTraduit("Dictateur")));

                // A dictator who dies while holding the mayor slot loses it, and the successor
                // choice runs first. The phase callback is passed along so it fires only once that
                // choice completes, which is why this branch returns early.
                boolean estMaire = dictateur.getUniqueId().equals(plugin.getMaireUUID());
                if (estMaire) {
                    plugin.setMaireUUID(null);
                    plugin.getVoteManager().demarrerChoixSuccesseurMaire(dictateur, () -> {
                        Runnable cb = onCoupEtatTermineCallback;
                        onCoupEtatTermineCallback = null;
                        if (cb != null) cb.run();
                    });
                    return;
                }
            }

            Runnable cb = onCoupEtatTermineCallback;
            onCoupEtatTermineCallback = null;
            if (cb != null) cb.run();
        }
    }

    /**
     * Replaces any current mayor. The previous holder, if online, gets their skin restored and a
     * notice, and then the mayor UUID and skin move to the dictator. If the dictator was already
     * mayor, that same player is restored and then re-skinned.
     */
    private void devenirMaire(Player dictateur) {
        // Démettre l'ancien Maire si existant
        UUID ancienMaireUUID = plugin.getMaireUUID();
        if (ancienMaireUUID != null) {
            Player ancienMaire = Bukkit.getPlayer(ancienMaireUUID);
            if (ancienMaire != null) {
                plugin.getVoteManager().restaurerSkin(ancienMaire);
                ancienMaire.sendMessage(plugin.getLang().t(Lang.DICTATEUR_ANCIEN_MAIRE_RETIRE));
            }
        }

        plugin.setMaireUUID(dictateur.getUniqueId());
        plugin.getVoteManager().appliquerSkinMaire(dictateur);
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.DICTATEUR_NOUVEAU_MAIRE, "joueur", dictateur.getName()));
        dictateur.sendMessage(plugin.getLang().t(Lang.DICTATEUR_DEVIENT_MAIRE));
    }

    private boolean estUnLoup(JoueurPartie jp) {
        Role role =
            plugin.getGameManager().getRole(jp.getRole());
        if (role == null) return false;
        return role.getCamp() == Role.Camp.LOUP;
    }

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    public Player getDictateurActif() { return dictateurActif; }
    public boolean isPouvoirPerdu() { return pouvoirPerdu; }

    /**
     * Returns both stages to their starting state, including pouvoirPerdu, and cancels pending
     * timers without running any stored callback.
     */
    public void reset() {
        prendLePouvoir = false;
        pouvoirPerdu = false;
        tourActif = false;
        coupEtatActif = false;
        dictateurActif = null;
        onTermineCallback = null;
        onCoupEtatTermineCallback = null;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        if (coupEtatTimerTask != null) { coupEtatTimerTask.cancel(); coupEtatTimerTask = null; }
    }
}
