package ixvifen.betterWereWolf.roles.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.RoleRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Logique de l'Ange Déchu.
 * Il choisit une fois une cible parmi les joueurs vivants via un inventaire,
 * pendant {@code getGameManager().getDureeAction()} secondes ; sinon une cible aléatoire est tirée.
 * Victoire  : si sa cible est éliminée.
 * Échec     : il meurt.
 * Si sa cible meurt avant son 2e vote, une nouvelle cible est tirée au hasard.
 */
public class AngeDechuAction implements RoleAction {

    public static final String INV_TITLE = "§8😈 Choisissez votre cible";

    private final BetterWereWolf plugin;
    public final NamespacedKey KEY_CIBLE_UUID;

    private UUID cibleUUID = null;
    private boolean cibleChoisie = false;
    private int votesJoues = 0;

    /** true pendant que l'Ange Déchu peut choisir sa cible. */
    public boolean tourActif = false;
    /** UUID de l'Ange Déchu pour le tour actif. */
    private UUID angeDechuActif = null;
    /** Callback à appeler quand l'action est terminée (choix ou timeout). */
    private Runnable onTermineCallback = null;
    /** Timer de sécurité qui cible aléatoirement si l'Ange ne choisit pas. */
    private BukkitTask timerTask = null;

    public AngeDechuAction(BetterWereWolf plugin) {
        this.plugin = plugin;
        this.KEY_CIBLE_UUID = new NamespacedKey(plugin, "ange_dechu_cible_uuid");
    }

    /**
     * Ouvre l'inventaire de ciblage pour l'Ange Déchu.
     */
    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        // The target is chosen only once per game; once chosen, later turns end immediately.
        if (cibleChoisie || joueurs.isEmpty()) { onTermine.run(); return; }

        Player angeDechu = joueurs.get(0);
        tourActif      = true;
        angeDechuActif = angeDechu.getUniqueId();
        onTermineCallback = onTermine;

        angeDechu.sendMessage(plugin.getLang().t(Lang.ANGE_DECHU_ROLE_ANNONCE));
        angeDechu.sendMessage(plugin.getLang().t(Lang.ANGE_DECHU_INSTRUCTIONS));

        // Opens the menu 2 ticks later rather than in the same tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> ouvrirMenu(angeDechu), 2L);

        // Timer de sécurité : si l'Ange ne choisit pas, cible aléatoire
        int duree = plugin.getGameManager().getDureeAction();
        // Timeout in ticks: duree seconds times 20 ticks per second, e.g. 30 s gives 600 ticks.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // If a click already ended the turn through choisirCible, the timer does nothing.
            if (!tourActif) return;
            tourActif = false;
            Player ad = Bukkit.getPlayer(angeDechu.getUniqueId());
            if (ad != null) {
                ad.closeInventory();
            }
            Player cibleAleat = joueurVivantAleatoireSauf(angeDechu);
            // When no other living player is online, no target is set but cibleChoisie still
            // becomes true, so no new choice is offered.
            if (cibleAleat != null) {
                cibleUUID = cibleAleat.getUniqueId();
                angeDechu.sendMessage(plugin.getLang().t(Lang.ANGE_DECHU_TIMEOUT_CIBLE, "cible", cibleAleat.getName()));
            }
            cibleChoisie = true;
            // The callback is cleared before it runs so it can fire only once, whether from the
            // click or the timeout.
            Runnable cb = onTermineCallback;
            onTermineCallback = null;
            if (cb != null) cb.run();
        }, duree * 20L);
    }

    /** Construit et ouvre l'inventaire de sélection de la cible. */
    public void ouvrirMenu(Player angeDechu) {
        List<JoueurPartie> vivants = plugin.getGameManager().getTousLesJoueurs().stream()
                .filter(jp -> jp.estVivant() && !jp.getUuid().equals(angeDechu.getUniqueId()))
                .collect(Collectors.toList());

        // Rounds up to whole rows of 9, minimum one row and at most 54 slots: 10 players give 18,
        // 60 players are capped at 54, so players past 54 get no head.
        int taille = Math.max(9, (int) Math.ceil(vivants.size() / 9.0) * 9);
        taille = Math.min(taille, 54);
        Inventory inv = Bukkit.createInventory(null, taille, INV_TITLE);

        for (JoueurPartie jp : vivants) {
            ItemStack tete = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) tete.getItemMeta();
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(jp.getUuid()));
            meta.setDisplayName("§c" + jp.getNom());
            meta.setLore(List.of("§7Clic gauche pour choisir", "§7comme votre cible"));
            // The target UUID is stored in the head's data container so the click handler can read
            // it back with KEY_CIBLE_UUID.
            meta.getPersistentDataContainer()
                .set(KEY_CIBLE_UUID, PersistentDataType.STRING, jp.getUuid().toString());
            tete.setItemMeta(meta);
            inv.addItem(tete);
        }
        angeDechu.openInventory(inv);
    }

    /**
     * Enregistre la cible choisie par l'Ange Déchu.
     *
     * @return true si la cible a été enregistrée avec succès.
     */
    public boolean choisirCible(Player angeDechu, UUID uuid) {
        // Clicks outside the active turn, or after the timeout, are ignored.
        if (!tourActif) return false;
        JoueurPartie jpCible = plugin.getGameManager().getJoueur(uuid);
        // A dead or unknown target is refused while the turn stays open, so another choice is
        // still possible.
        if (jpCible == null || !jpCible.estVivant()) {
            angeDechu.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return false;
        }
        tourActif   = false;
        cibleUUID   = uuid;
        cibleChoisie = true;

        // Annuler le timer de sécurité
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }

        angeDechu.sendMessage(plugin.getLang().t(Lang.ANGE_DECHU_CIBLE,
                "cible", jpCible.getNom(),
                "duree", String.valueOf(plugin.getGameManager().getDureeAction())));

        // Signaler que le tour est terminé
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
        return true;
    }

    /** Incrémente le compteur de votes joués par l'Ange Déchu. */
    public int incrementerVote() { return ++votesJoues; }

    public int getVotesJoues() { return votesJoues; }

    /**
     * Vérifie si l'Ange Déchu a gagné (sa cible a été éliminée).
     *
     * @param elimineUUID UUID du joueur éliminé.
     * @return L'Ange Déchu si la victoire est déclenchée, null sinon.
     */
    public Player verifierVictoireAngeDechu(UUID elimineUUID) {
        if (cibleUUID == null) return null;
        if (!cibleUUID.equals(elimineUUID)) return null;
        List<Player> joueurs = plugin.getGameManager().getJoueursAvecRole("Ange Déchu");
        if (joueurs.isEmpty()) return null;
        return joueurs.get(0);
    }

    /**
     * Si la cible de l'Ange Déchu est morte, l'Ange reçoit
     * une nouvelle cible automatiquement (aléatoire dans les joueurs vivants).
     */
    public void verifierCibleMorteNuit() {
        if (cibleUUID == null) return;
        // After 2 votes the target is fixed; its death no longer brings a new draw.
        if (votesJoues >= 2) return; // plus de changement de cible après 2 votes

        JoueurPartie cibleJP = plugin.getGameManager().getJoueur(cibleUUID);
        // Nothing happens when the target is still alive or no longer known.
        if (cibleJP == null || cibleJP.estVivant()) return; // cible vivante, rien à faire

        // Cible morte : choisir une nouvelle cible
        List<Player> anges = plugin.getGameManager().getJoueursAvecRole("Ange Déchu");
        if (anges.isEmpty()) return;
        Player angeDechu = anges.get(0);

        // Sélectionner aléatoirement une nouvelle cible parmi les vivants (sauf l'Ange lui-même)
        List<JoueurPartie> candidats = new ArrayList<>();
        for (JoueurPartie jp : plugin.getGameManager().getJoueursVivants()) {
            if (!jp.getUuid().equals(angeDechu.getUniqueId())) {
                candidats.add(jp);
            }
        }
        // With no other living player, cibleUUID keeps pointing at the dead target.
        if (candidats.isEmpty()) return;

        JoueurPartie nouvelleCible = candidats.get(new Random().nextInt(candidats.size()));
        cibleUUID = nouvelleCible.getUuid();

        Player nouvelleCiblePlayer = Bukkit.getPlayer(cibleUUID);
        String nomCible = nouvelleCiblePlayer != null
                ? nouvelleCiblePlayer.getName() : nouvelleCible.getNom();
        angeDechu.sendMessage(plugin.getLang().t(Lang.ANGE_DECHU_CIBLE_MORTE));
        angeDechu.sendMessage(plugin.getLang().t(Lang.ANGE_DECHU_NOUVELLE_CIBLE, "cible", nomCible));
    }

    /**
     * Applique l'échec : l'Ange Déchu meurt.
     */
    public void appliquerEchec(Runnable onTermine) {
        List<Player> anges = plugin.getGameManager().getJoueursAvecRole("Ange Déchu");
        if (anges.isEmpty()) {
            if (onTermine != null) onTermine.run();
            return;
        }
        Player angeDechu = anges.get(0);
        JoueurPartie jp = plugin.getGameManager().getJoueur(angeDechu);
        // Only a living Ange Déchu is killed; in every branch onTermine runs once, directly or
        // through the mayor-successor election.
        if (jp != null && jp.estVivant()) {
            jp.tuer();
            angeDechu.sendMessage(plugin.getLang().t(Lang.ANGE_DECHU_ECHEC));
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.ELIMINE_BROADCAST,
                    "joueur", angeDechu.getName(), "role", RoleRegistry.getNomTraduit("Ange Déchu")));
            plugin.getVoteManager().restaurerSkin(angeDechu);
            rendreInvisible(angeDechu);

            // Gérer si c'était le Maire : lancer l'élection successeur
            boolean estMaire = angeDechu.getUniqueId().equals(plugin.getMaireUUID());
            // When the dead player was mayor, the mayor is cleared and onTermine goes to the
            // successor election instead of running here.
            if (estMaire) {
                plugin.setMaireUUID(null);
                plugin.getVoteManager().demarrerChoixSuccesseurMaire(angeDechu, onTermine);
            } else {
                if (onTermine != null) onTermine.run();
            }
        } else {
            if (onTermine != null) onTermine.run();
        }
    }

    public UUID getCibleUUID()      { return cibleUUID; }
    public boolean isCibleChoisie() { return cibleChoisie; }
    public UUID getAngeDechuActif() { return angeDechuActif; }

    /** Réinitialise pour une nouvelle partie. */
    public void reset() {
        cibleUUID        = null;
        cibleChoisie     = false;
        votesJoues       = 0;
        tourActif        = false;
        angeDechuActif   = null;
        onTermineCallback = null;
        // Cancels a pending timer so it cannot fire into the next game.
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
    }

    private Player joueurVivantAleatoireSauf(Player exclu) {
        List<Player> vivants = new ArrayList<>();
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            // Only online players are drawn, unlike the menu, which also lists offline living
            // players.
            if (!jp.estVivant() || jp.getUuid().equals(exclu.getUniqueId())) continue;
            Player p = Bukkit.getPlayer(jp.getUuid());
            if (p != null) vivants.add(p);
        }
        if (vivants.isEmpty()) return null;
        return vivants.get(new Random().nextInt(vivants.size()));
    }

    private void rendreInvisible(Player joueur) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.equals(joueur)) p.hidePlayer(plugin, joueur);
        }
        joueur.addPotionEffect(new PotionEffect(
                PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
    }
}
