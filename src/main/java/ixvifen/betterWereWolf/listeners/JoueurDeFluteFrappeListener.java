package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.actions.JoueurDeFluteAction;
import ixvifen.betterWereWolf.utils.TargetingUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Détecte le clic gauche du Joueur de Flûte pendant son tour et transmet
 * le joueur visé (jusqu'à 25 blocs) à son action.
 */
public class JoueurDeFluteFrappeListener implements Listener {

    private final BetterWereWolf plugin;

    public JoueurDeFluteFrappeListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onFlutePunch(PlayerInteractEvent e) {
        Player flutiste = e.getPlayer();

        // Ignorer si ce n'est pas le Joueur de Flûte actif
        if (!flutiste.equals(plugin.getJoueurDeFluteActif())) return;

        // Ignorer si ce n'est pas un clic gauche
        if (!e.getAction().toString().contains("LEFT")) return;

        // All checks must pass: the role exists, its action is a flute action and its turn is
        // active, otherwise the click is ignored silently.
        Role role = plugin.getGameManager().getRole("Joueur de Flûte");
        if (role == null) return;
        if (!(role.getAction() instanceof JoueurDeFluteAction jfa)) return;
        if (!jfa.tourActif) return;

        Player cible = TargetingUtils.getTargetedPlayer(flutiste, 25);
        if (cible == null) {
            flutiste.sendMessage(plugin.getLang().t(Lang.GENERIC_NO_TARGET));
            return;
        }

        jfa.onFrappe(cible);
    }
}
