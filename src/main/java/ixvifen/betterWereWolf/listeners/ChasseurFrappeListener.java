/*
 * Handles the hunter's revenge shot. While the plugin holds a hunter ready to avenge, a left click
 * by that player kills the living player they look at within 30 blocks. The kill goes through the
 * game manager, the victim's mayor seat is cleared, and the revenge state is reset. The victim is
 * then told, hidden from everyone, and passed with the hunter to the phase manager.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.utils.TargetingUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Écoute le clic du Chasseur qui déclenche sa vengeance.
 */
public class ChasseurFrappeListener implements Listener {

    private final BetterWereWolf plugin;

    public ChasseurFrappeListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player chasseur = plugin.getChasseurPretAVenger();
        if (chasseur == null) return;
        if (!e.getPlayer().equals(chasseur)) return;
        // Both LEFT_CLICK_AIR and LEFT_CLICK_BLOCK match this test.
        if (!e.getAction().toString().contains("LEFT")) return;

        // Le chasseur donne un coup au joueur visé
        Player cible = TargetingUtils.getTargetedPlayer(chasseur, 30.0);
        if (cible == null) {
            chasseur.sendMessage(plugin.getLang().t(Lang.GENERIC_NO_TARGET));
            return;
        }

        JoueurPartie jp = plugin.getGameManager().getJoueur(cible);
        // A target who is unknown to the game or already dead is refused with VOTE_CIBLE_INVALIDE.
        // Nothing is reset, so the hunter can aim again.
        if (jp == null || !jp.estVivant()) {
            chasseur.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return;
        }

        // Tuer la cible (vengeance)
        plugin.getGameManager().tuerJoueur(cible);
        // A mayor shot dead frees the seat and gets his own skin back, as at a night death.
        plugin.getVoteManager().retirerMaire(cible.getUniqueId());
        plugin.resetChasseurVengeance();

        cible.sendMessage(plugin.getLang().t(Lang.CHASSEUR_VICTIME));
        rendreInvisible(cible);

        plugin.getPhaseManager().onChasseurVengeance(chasseur, cible);
    }

    /**
     * Hides the dead player from every other online player and adds invisibility with no
     * particles. The effect lasts Integer.MAX_VALUE ticks, so in practice it never wears off
     * during a game.
     */
    private void rendreInvisible(Player joueur) {
        for (Player p : Bukkit.getOnlinePlayers())
            if (!p.equals(joueur)) p.hidePlayer(plugin, joueur);
        joueur.addPotionEffect(new PotionEffect(
                PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
    }
}
