/*
 * Runs the werewolves' night vote. executerTour builds the pack, lifts their blindness and opens
 * click-voting through shared plugin state. It also shows a below-name vote scoreboard to the pack
 * and starts a timer that calls traiterVotes. enregistrerVote keeps one vote per wolf in the votes
 * map and refreshes that scoreboard. When the timer fires, traiterVotes re-blinds the pack and
 * records a victim only if one target leads alone. terminerTour ends the phase early without
 * counting.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.managers.ScoreboardManager;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class LoupGarouAction implements RoleAction {

    private final BetterWereWolf plugin;

    // Loup → cible votée
    private final Map<Player, Player> votes = new HashMap<>();

    // Callback appelé quand toute la phase est terminée
    private Runnable onTermine;

    // Liste complète des loups pour la phase en cours
    private final List<Player> tousLesLoups = new ArrayList<>();

    // Scoreboard partagé entre les loups pour afficher les votes
    private Scoreboard loupScoreboard = null;
    private Objective votesObjective  = null;
    /**
     * Kept so terminerTour can cancel the pending count before it fires.
     */
    private BukkitTask timerTask = null;

    public LoupGarouAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> loups, Runnable onTermine) {
        this.onTermine = onTermine;
        votes.clear();

        // Ajouter les loups vivants via camp dynamique
        tousLesLoups.clear();
        // The given wolves come first; the loop adds other living, online LOUP-camp players and
        // skips anyone already listed, so the list holds no duplicates.
        tousLesLoups.addAll(loups);

        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            // Exclure les morts
            if (!jp.estVivant()) continue;
            Role r = plugin.getGameManager().getRole(jp.getRole());
            if (r == null || r.getCamp() != Role.Camp.LOUP) continue;
            Player p = Bukkit.getPlayer(jp.getUuid());
            if (p == null || tousLesLoups.contains(p)) continue;
            // Exclure le loup voyant s'il a espionné ce tour
            if (jp.getRole().equals("Loup Voyant") && plugin.isLoupVoyantAEspionne()) continue;
            tousLesLoups.add(p);
        }

        // With no wolves the callback runs at once, and no timer, scoreboard or click permission
        // is set up.
        if (tousLesLoups.isEmpty()) {
            onTermine.run();
            return;
        }

        // Retirer la cécité des loups (ils peuvent voter)
        for (Player loup : tousLesLoups) {
            loup.removePotionEffect(PotionEffectType.BLINDNESS);
        }

        // Autoriser le clic vers les villageois pour cette action
        plugin.getLoupsPouvaientFrapper().clear();
        // The set is cleared first, so only this phase's wolves may click.
        plugin.getLoupsPouvaientFrapper().addAll(tousLesLoups);
        // Registers this instance on the plugin; both traiterVotes and terminerTour set it back to
        // null.
        plugin.setActiveLoupAction(this);

        // Affichage des votes sous le nom, visible des loups
        initScoreboardLoups();

        // Timer
        int duree = plugin.getGameManager().getDureeAction();
        for (Player loup : tousLesLoups) {
            loup.sendMessage(plugin.getLang().t(Lang.LOUPS_INSTRUCTIONS));
        }

        // The duration is in seconds and becomes ticks at 20 per second, so 30 becomes 600 ticks.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, this::traiterVotes, duree * 20L);
    }

    public void enregistrerVote(Player loup, Player cible) {
        // A dead or non-participating target is refused, and the wolf keeps his vote.
        JoueurPartie cibleJP = plugin.getGameManager().getJoueur(cible);
        // This check comes before the duplicate check, so a click on an invalid target does not
        // use up the wolf's vote.
        if (cibleJP == null || !cibleJP.estVivant()) {
            loup.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return;
        }
        // A wolf's first valid vote is final; the target's name goes to every wolf in the pack.
        if (!votes.containsKey(loup)) {
            votes.put(loup, cible);
            loup.sendMessage(plugin.getLang().t(Lang.LOUPS_CIBLE, "cible", cible.getName()));
            for (Player autre : tousLesLoups) {
                if (!autre.equals(loup)) {
                    autre.sendMessage(plugin.getLang().t(Lang.LOUPS_CIBLE, "cible", cible.getName()));
                }
            }
            mettreAJourVotes();
        } else {
            // Empêcher de changer son vote
            loup.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_VOTED));
        }
    }

    private void traiterVotes() {
        // Remettre le clic en mode villageois
        plugin.setActiveLoupAction(null);
        plugin.getLoupsPouvaientFrapper().clear();

        // Retirer le scoreboard et remettre la cécité
        resetScoreboardLoups();
        for (Player loup : tousLesLoups) {
            // Amplifier 1 with Integer.MAX_VALUE ticks keeps the wolves blind until executerTour
            // removes the effect next night.
            loup.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        }

        if (votes.isEmpty()) {
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.LOUPS_PERSONNE));
            if (onTermine != null) onTermine.run();
            return;
        }

        // Compter les votes
        Map<Player, Integer> comptage = new HashMap<>();
        for (Player cible : votes.values()) {
            comptage.merge(cible, 1, Integer::sum);
        }

        List<Map.Entry<Player, Integer>> trie = new ArrayList<>(comptage.entrySet());
        // Sorts targets by descending vote count; the subtraction cannot overflow because counts
        // never exceed the pack size.
        trie.sort((a, b) -> b.getValue() - a.getValue());

        Player victime = null;
        if (!trie.isEmpty()) {
            int maxVotes = trie.get(0).getValue();
            // The victim must lead alone: votes A, A, B give A two votes and A dies, while A, B
            // give two targets one vote each and nobody dies.
            long nbMax = trie.stream().filter(e -> e.getValue() == maxVotes).count();
            if (nbMax == 1) victime = trie.get(0).getKey();
        }

        if (victime == null) {
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.LOUPS_PAS_ACCORD));
        } else {
            JoueurPartie cibleJP =
                    plugin.getGameManager().getJoueur(victime);
            plugin.getGameManager().setDerniereVictime(cibleJP);
            // Stores the victim as the last victim and in the night's deaths; LoupNoirAction reads
            // both before it offers a transformation.
            plugin.getGameManager().ajouterMort(victime.getUniqueId());
        }

        if (onTermine != null) onTermine.run();
    }

    /** Appelé quand la phase est interrompue */
    public void terminerTour() {
        // Unlike traiterVotes, this path counts no votes and does not re-apply blindness.
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        plugin.setActiveLoupAction(null);
        plugin.getLoupsPouvaientFrapper().clear();
        resetScoreboardLoups();
        if (onTermine != null) onTermine.run();
    }

    private void initScoreboardLoups() {
        // A new scoreboard is made each phase, and only the pack members are switched onto it.
        loupScoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        votesObjective = loupScoreboard.registerNewObjective(
                "votes_loups", "dummy", "§c❤ votes");
        votesObjective.setDisplaySlot(DisplaySlot.BELOW_NAME);
        for (Player loup : tousLesLoups) {
            loup.setScoreboard(loupScoreboard);
        }
    }

    private void mettreAJourVotes() {
        if (votesObjective == null) return;
        // Walks a copy of the entries so that resetting scores does not change the set being
        // walked; every count is then rebuilt from votes under the target's name.
        for (String entry : new HashSet<>(loupScoreboard.getEntries())) {
            loupScoreboard.resetScores(entry);
        }
        Map<String, Integer> comptage = new HashMap<>();
        for (Player cible : votes.values()) {
            comptage.merge(cible.getName(), 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> entry : comptage.entrySet()) {
            votesObjective.getScore(entry.getKey()).setScore(entry.getValue());
        }
    }

    private void resetScoreboardLoups() {
        // Returns when no vote scoreboard is active, so a second call does nothing.
        if (loupScoreboard == null) return;
        for (Player loup : tousLesLoups) {
            // Only online wolves get their role scoreboard back; offline ones are skipped.
            if (loup.isOnline()) new ScoreboardManager().setRoleScoreboard(loup, plugin.getGameManager().getJoueur(loup).getRole());
        }
        loupScoreboard = null;
        votesObjective = null;
    }
}
