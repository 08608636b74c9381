package ixvifen.betterWereWolf.roles.actions;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Logique du Chasseur : activation de la vengeance posthume.
 * Cette classe active le flag et broadcast les messages appropriés.
 */
public class ChasseurAction {

    private final BetterWereWolf plugin;

    public ChasseurAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /**
     * Active le droit de vengeance pour le Chasseur mort.
     * Stocke le joueur via plugin.setChasseurPretAVenger()
     * et broadcast le message de dramatisation.
     *
     * @param chasseur Le joueur Chasseur éliminé.
     */
    public void activerVengeance(Player chasseur) {
        // The hunter is stored for a later shot; this class does not carry out the revenge.
        plugin.setChasseurPretAVenger(chasseur);
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.CHASSEUR_MORT_BROADCAST));
        chasseur.sendMessage(BetterWereWolf.getInstance().getLang().t(Lang.CHASSEUR_MORT_PRIVE));
    }
}
