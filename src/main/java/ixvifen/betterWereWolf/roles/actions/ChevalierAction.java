package ixvifen.betterWereWolf.roles.actions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Logique du Chevalier à l'épée rouillée.
 * <p>
 * Le Chevalier infecte un loup-garou vivant parmi ses deux voisins de gauche
 * (par ordre alphabétique des noms, en boucle).
 * <ul>
 *   <li>Si un loup-garou vivant est trouvé → il est marqué infecté.</li>
 *   <li>Ensuite, le loup infecté meurt du tétanos via {@link #tuerLoupInfecte()}.</li>
 *   <li>Si aucun loup-garou n'est trouvé, rien ne se passe.</li>
 * </ul>
 */
public class ChevalierAction implements RoleAction {

    private final BetterWereWolf plugin;

    /** UUID du loup-garou infecté, ou null. */
    private UUID loupInfecteUUID = null;

    public ChevalierAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /** Le Chevalier n'a pas d'action active ; toujours termine immédiatement. */
    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        onTermine.run();
    }

    /**
     * Infecte le premier loup-garou vivant parmi les voisins de gauche du Chevalier.
     * Priorité : voisin de gauche (index-1) d'abord, puis le suivant (index-2).
     * Ne fait rien si aucun loup-garou n'est trouvé.
     */
    public void infecterVoisinGauche() {
        // Construire la liste triée alphabétiquement de tous les joueurs (vivants + morts)
        List<JoueurPartie> tous = new ArrayList<>(plugin.getGameManager().getTousLesJoueurs());
        // Sorts by name, dead players included, so the neighbour order stays the same as players
        // die.
        tous.sort(Comparator.comparing(JoueurPartie::getNom));

        // Trouver l'index du Chevalier
        int idxChevalier = -1;
        for (int i = 0; i < tous.size(); i++) {
            Role r = plugin.getGameManager().getRole(tous.get(i).getRole());
            // Only the first Chevalier in name order is used.
            if (r != null && r.getNom().equals("Chevalier à l'épée rouillée")) {
                idxChevalier = i;
                break;
            }
        }
        if (idxChevalier == -1) return;

        int n = tous.size();

        // Chercher loup-garou vivant : voisin gauche (idx-1) en priorité, puis idx-2
        for (int offset = 1; offset <= 2; offset++) {
            // Wraps around the list: with n = 5 and the Chevalier at index 0, offset 1 gives index
            // 4 and offset 2 gives index 3.
            JoueurPartie voisin = tous.get((idxChevalier - offset + n) % n);

            // A dead neighbour is skipped but not replaced, so at most the two nearest seats are
            // checked.
            if (!voisin.estVivant()) continue; // joueur mort : ignorer

            Role roleVoisin = plugin.getGameManager().getRole(voisin.getRole());
            // Any role of the LOUP camp can be infected, not only the plain werewolf.
            if (roleVoisin == null || roleVoisin.getCamp() != Role.Camp.LOUP) continue;

            // Prend le premier loup-garou vivant trouvé
            loupInfecteUUID = voisin.getUuid();
            Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.CHEVALIER_INFECTE_BROADCAST));
            return;
        }
    }

    /**
     * Tue le loup-garou infecté (mort du tétanos), s'il est encore vivant.
     *
     * @return true si un loup-garou est mort, false sinon.
     */
    public boolean tuerLoupInfecte() {
        if (loupInfecteUUID == null) return false;
        UUID uuid = loupInfecteUUID;
        // The infection is cleared before the check, so a wolf already dead is never retried.
        loupInfecteUUID = null;

        JoueurPartie jp = plugin.getGameManager().getJoueur(uuid);
        if (jp == null || !jp.estVivant()) return false;

        jp.tuer();
        Role role = plugin.getGameManager().getRole(jp.getRole());
        String nomRole = role != null ? role.getNom() : "?";
        Player loup = Bukkit.getPlayer(uuid);

        // Broadcast de mort accidentelle
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.CHEVALIER_SEPARATEUR));
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.CHEVALIER_MORT_TETANOS));
        Bukkit.broadcastMessage("§c☠ §l" + jp.getNom() + "§r§c est mort du tétanos ! Rôle : §e" + nomRole);
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.CHEVALIER_SEPARATEUR));
        if (loup != null && loup.isOnline()) {
            loup.sendMessage(BetterWereWolf.getInstance().getLang().t(Lang.CHEVALIER_MORT_PRIVE));
            rendreInvisible(loup);
        }
        return true;
    }

    /** Retourne true si un loup-garou est actuellement infecté. */
    public boolean aLoupInfecte() {
        return loupInfecteUUID != null;
    }

    /** Rend le joueur invisible pour tous les autres (effet mort). */
    private void rendreInvisible(Player joueur) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.equals(joueur)) p.hidePlayer(plugin, joueur);
        }
        joueur.addPotionEffect(new PotionEffect(
                PotionEffectType.INVISIBILITY,
                Integer.MAX_VALUE, 1, false, false));
    }

    /** Réinitialise pour une nouvelle partie. */
    public void reset() {
        loupInfecteUUID = null;
    }
}
