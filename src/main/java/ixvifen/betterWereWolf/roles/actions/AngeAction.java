package ixvifen.betterWereWolf.roles.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Logique de l'Ange.
 * - Tire une cible aléatoire parmi les autres joueurs vivants.
 * - Victoire : si la cible est éliminée.
 * - Défaite : transformation en Villageois.
 */
public class AngeAction implements RoleAction {

    private final BetterWereWolf plugin;
    private UUID cibleUUID = null;

    public AngeAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /** L'Ange n'a pas d'action active au quotidien. */
    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        onTermine.run();
    }

    /**
     * Tire une cible aléatoire parmi tous les joueurs vivants sauf l'Ange,
     * puis envoie les informations à l'Ange par message.
     */
    public void assignerCibleAleatoire() {
        // Only the first player holding the "Ange" role is used; a second Ange would get no
        // target.
        List<Player> anges = plugin.getGameManager().getJoueursAvecRole("Ange");
        if (anges.isEmpty()) return;
        Player ange = anges.get(0);

        List<JoueurPartie> candidats = new ArrayList<>();
        for (JoueurPartie jp : plugin.getGameManager().getJoueursVivants()) {
            // The Ange is excluded so it can never be its own target.
            if (!jp.getUuid().equals(ange.getUniqueId())) {
                candidats.add(jp);
            }
        }
        // With no other living player, no target is drawn and cibleUUID keeps its previous value.
        if (candidats.isEmpty()) return;

        JoueurPartie cibleJP  = candidats.get(new Random().nextInt(candidats.size()));
        cibleUUID = cibleJP.getUuid();

        // Annoncer la cible à l'Ange
        Player ciblePlayer = Bukkit.getPlayer(cibleUUID);
        // Falls back to the stored name when the target is offline.
        String nomCible = ciblePlayer != null ? ciblePlayer.getName() : cibleJP.getNom();
        ange.sendMessage(plugin.getLang().t(Lang.ANGE_ROLE_ANNONCE));
        ange.sendMessage(plugin.getLang().t(Lang.ANGE_CIBLE, "cible", nomCible));
        ange.sendMessage(plugin.getLang().t(Lang.ANGE_INSTRUCTIONS));
    }

    /**
     * Vérifie si la mort d'un joueur (UUID éliminé) déclenche la victoire de l'Ange.
     *
     * @param elimineUUID UUID du joueur qui vient d'être éliminé
     * @return L'Ange si la victoire est déclenchée, null sinon
     */
    public Player verifierVictoireAnge(UUID elimineUUID) {
        if (cibleUUID == null) return null;
        // Only the drawn target's death counts; any other elimination returns null.
        if (!cibleUUID.equals(elimineUUID)) return null;

        List<Player> anges = plugin.getGameManager().getJoueursAvecRole("Ange");
        if (anges.isEmpty()) return null;
        return anges.get(0);
    }

    /**
     * Transforme l'Ange en Villageois (échec).
     */
    public void transformerEnVillageois() {
        List<Player> anges = plugin.getGameManager().getJoueursAvecRole("Ange");
        // Clears the target even when no Ange is found, so a later death cannot trigger a stale
        // win.
        if (anges.isEmpty()) { cibleUUID = null; return; }
        Player ange = anges.get(0);
        JoueurPartie jp = plugin.getGameManager().getJoueur(ange);
        if (jp != null) {
            // Only the stored role name changes; the player keeps receiving the failure message
            // even if no JoueurPartie is found.
            jp.setRole("Villageois");
        }
        ange.sendMessage(plugin.getLang().t(Lang.ANGE_ECHEC));
        cibleUUID = null;
    }

    /** Réinitialise l'état de l'Ange pour une nouvelle partie. */
    public void reset() {
        cibleUUID = null;
    }

    public UUID getCibleUUID() { return cibleUUID; }
}
