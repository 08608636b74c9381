/*
 * Runs the day-time votes of a werewolf game on a Paper server: the mayor election, the
 * elimination vote, and a short phase where a mayor breaks an elimination tie or a dead mayor
 * names a successor. Each start method sets the phase, clears the votes, turns `actif` on and
 * stores a callback. It then spawns floating vote counts above the living players and starts an
 * XP-bar countdown whose end resolves the phase. `enregistrerVote` keeps one vote per voter and
 * refreshes the counts. Resolution elects a mayor or eliminates a player, applies the role rules,
 * then hands the stored callback on. The mayor UUID, the Corbeau target and the saved skins are
 * state held by the plugin and shared with other code.
 */
package ixvifen.betterWereWolf.managers;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.AncienAction;
import ixvifen.betterWereWolf.roles.actions.AngeAction;
import ixvifen.betterWereWolf.roles.actions.AngeDechuAction;
import ixvifen.betterWereWolf.roles.actions.EnfantSauvageAction;
import ixvifen.betterWereWolf.roles.actions.IdiotVillageAction;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class VoteManager {

    private final BetterWereWolf plugin;

    /**
     * `EGALITE_MAIRE` serves two cases: a living mayor breaking an elimination tie, and a dead
     * mayor naming a successor. `ancienMaireDesignant` tells them apart, since it is non-null only
     * in the successor case.
     */
    public enum Phase { MAIRE, ELIMINATION, EGALITE_MAIRE }

    private Phase phaseVote;
    /**
     * Keyed by voter, so a second vote from the same player replaces the first. Counts are always
     * rebuilt from the values by `compterVotes`.
     */
    private final Map<UUID, UUID> votes = new HashMap<>(); // votant → cible
    /**
     * `timerTask` fires the phase resolution once the duration ends, and `xpTask` redraws the XP
     * bar each second. `annulerTimers` cancels both.
     */
    private BukkitTask timerTask;
    private BukkitTask xpTask;
    /**
     * Resolution paths copy this into a local and null it before calling `eliminerJoueur`. A dead
     * mayor's successor vote reassigns this field, so the copy keeps the right callback.
     */
    private Runnable onTermine;
    /**
     * Gates `enregistrerVote` and also ends the per-tick followers that move the vote displays.
     */
    private boolean actif = false;
    private UUID ancienMaireDesignant = null; // Pour EGALITE_MAIRE : le maire qui désigne son successeur

    /**
     * Entities are stored by UUID and looked up again on every use, so a removed or unloaded
     * display simply resolves to null.
     */
    private final Map<UUID, UUID> voteDisplays = new HashMap<>(); // UUID joueur cible → UUID TextDisplay

    public VoteManager(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    public boolean isActif() { return actif; }
    public Phase getPhaseVote() { return phaseVote; }
    public UUID getAncienMaireDesignant() { return ancienMaireDesignant; }

    // ─── Annulation d'urgence ─────────────────────────────────────────────────

    /**
     * Annule immédiatement le vote en cours sans déclencher l'onTermine.
     */
    public void annulerTout() {
        // Clearing `actif` first makes each display follower cancel itself on its next tick.
        // `onTermine` is left uncalled.
        actif = false;
        ancienMaireDesignant = null;
        annulerTimers();
        supprimerDisplays();
        votes.clear();
        // Clearing the Corbeau target keeps its two bonus votes from carrying into a later
        // elimination vote.
        plugin.setCorbeauCible(null);
    }

    // ─── Phase 1 : vote du maire ──────────────────────────────────────────────

    public void demarrerVoteMaire(Runnable onTermine) {
        this.onTermine = onTermine;
        this.phaseVote = Phase.MAIRE;
        votes.clear();
        actif = true;

        // The duration is in seconds; `demarrerTimerXP` multiplies it by 20 ticks. For example, 90
        // resolves after 1800 ticks.
        int duree = plugin.getGameManager().getDureeJour();
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_MAIRE_START, "duree", String.valueOf(duree)));

        // Runs after `phaseVote` is set, because `creerDisplays` reads the phase to decide whether
        // to seed the Corbeau votes.
        creerDisplays();

        demarrerTimerXP(duree, this::resoudreVoteMaire);
    }

    // ─── Phase 2 : vote d'élimination ────────────────────────────────────────

    public void demarrerVoteElimination(Runnable onTermine) {
        this.onTermine = onTermine;
        this.phaseVote = Phase.ELIMINATION;
        votes.clear();
        actif = true;

        int duree = plugin.getGameManager().getDureeJour();
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_ELIMINATION_START, "duree", String.valueOf(duree)));

        // The Corbeau target is announced only while that player is alive. A dead or unknown
        // target is cleared, so `compterVotes` stops adding its two votes. The offline fallback
        // uses the stored name.
        UUID corbeauCibleId = plugin.getCorbeauCible();
        if (corbeauCibleId != null) {
            JoueurPartie corbeauCibleJP = plugin.getGameManager().getJoueur(corbeauCibleId);
            if (corbeauCibleJP != null && corbeauCibleJP.estVivant()) {
                Player corbeauCiblePlayer = Bukkit.getPlayer(corbeauCibleId);
                String nomCible = corbeauCiblePlayer != null ? corbeauCiblePlayer.getName() : corbeauCibleJP.getNom();
                Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_CORBEAU, "cible", nomCible));
            } else {
                plugin.setCorbeauCible(null);
            }
        }

        creerDisplays();

        demarrerTimerXP(duree, this::resoudreVoteElimination);
    }

    // ─── Nametags de vote ─────────────────────────────────────────────────────

    private void creerDisplays() {
        // Old displays are removed first so no orphan entities remain. Only the ELIMINATION phase
        // seeds the Corbeau target with 2, which matches the bonus `compterVotes` adds. Everyone
        // else starts at 0, shown as blank text. Living players who are offline get no display.
        supprimerDisplays();
        Map<UUID, Integer> initVotes = new HashMap<>();
        if (phaseVote == Phase.ELIMINATION) {
            UUID corbeauCibleId = plugin.getCorbeauCible();
            if (corbeauCibleId != null) initVotes.put(corbeauCibleId, 2);
        }
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            if (!jp.estVivant()) continue;
            Player p = Bukkit.getPlayer(jp.getUuid());
            if (p == null) continue;
            creerDisplayPourJoueur(p, initVotes.getOrDefault(jp.getUuid(), 0));
        }
    }

    /**
     * Spawns the display 2.4 blocks above the player's feet. The text is set inside the spawn
     * consumer, so the entity appears already labelled. A non-persistent entity is not saved with
     * the chunk.
     */
    private void creerDisplayPourJoueur(Player p, int nb) {
        // Supprime l'ancien nametag de ce joueur si présent
        UUID oldId = voteDisplays.get(p.getUniqueId());
        if (oldId != null) {
            Entity old = Bukkit.getEntity(oldId);
            if (old != null) old.remove();
        }

        Location loc = p.getLocation().add(0, 2.4, 0);
        TextDisplay display = p.getWorld().spawn(loc, TextDisplay.class, td -> {
            // For example, nb=1 gives "1 vote", nb=3 gives "3 votes", and 0 gives a single space,
            // so nothing readable floats over the player.
            String texte = nb > 0 ? "§e" + nb + " vote" + (nb > 1 ? "s" : "") : " ";
            td.text(LegacyComponentSerializer.legacySection().deserialize(texte));
            td.setBillboard(Display.Billboard.CENTER);
            // Alpha 0 makes the background fully transparent, leaving only the shadowed text.
            td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            td.setShadowed(true);
            td.setPersistent(false);
        });
        voteDisplays.put(p.getUniqueId(), display.getUniqueId());

        // Suivi position chaque tick
        new BukkitRunnable() {
            @Override public void run() {
                // This per-tick follower is not stored anywhere, so it can only end itself: it
                // stops when voting ends, the player leaves, or its display is gone, replaced or
                // dead.
                if (!actif || !p.isOnline()) { cancel(); return; }
                UUID did = voteDisplays.get(p.getUniqueId());
                // When `creerDisplayPourJoueur` replaces this player's display, the map holds a
                // new UUID. The old follower then stops, so only the newest follower moves the
                // entity.
                if (!display.getUniqueId().equals(did)) { cancel(); return; }
                Entity ent = Bukkit.getEntity(did);
                if (ent == null || ent.isDead()) { cancel(); return; }
                ent.teleport(p.getLocation().add(0, 2.4, 0));
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Edits the text in place when the entity still exists. It recreates the display when there is
     * no mapping or the entity is gone or no longer a `TextDisplay`.
     */
    private void mettreAJourDisplay(Player p, int nb) {
        UUID did = voteDisplays.get(p.getUniqueId());
        if (did == null) {
            // Le display n'existe pas encore → le créer
            creerDisplayPourJoueur(p, nb);
            return;
        }
        Entity ent = Bukkit.getEntity(did);
        if (ent instanceof TextDisplay td) {
            String texte = nb > 0 ? "§e" + nb + " vote" + (nb > 1 ? "s" : "") : " ";
            td.text(LegacyComponentSerializer.legacySection().deserialize(texte));
        } else {
            // L'entité a disparu → recréer
            creerDisplayPourJoueur(p, nb);
        }
    }

    /**
     * Followers notice the cleared map on their next tick, because `equals(null)` is false, and
     * cancel themselves.
     */
    private void supprimerDisplays() {
        for (UUID did : voteDisplays.values()) {
            Entity ent = Bukkit.getEntity(did);
            if (ent != null) ent.remove();
        }
        voteDisplays.clear();
    }

    // ─── Enregistrement des votes ─────────────────────────────────────────────

    public void enregistrerVote(Player votant, Player cible) {
        // Checks run in order: an active vote, the Idiot's ban, the voter alive (or the
        // designating ex-mayor), the target alive, and no vote for a sitting mayor during the
        // mayor election.
        if (!actif) return;

        JoueurPartie jp = plugin.getGameManager().getJoueur(votant);

        // Idiot du village bloqué au vote
        if (IdiotVillageAction.estBloqueAuVote(plugin, votant)) {
            votant.sendMessage(plugin.getLang().t(Lang.VOTE_IDIOT_BLOQUE));
            return;
        }

        // Autorise l'ancien maire à voter (pour choisir son successeur)
        boolean estAncienMaire = votant.getUniqueId().equals(ancienMaireDesignant);
        if (!estAncienMaire && (jp == null || !jp.estVivant())) return;

        JoueurPartie cibleJP = plugin.getGameManager().getJoueur(cible);
        if (cibleJP == null || !cibleJP.estVivant()) {
            votant.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return;
        }

        // Interdit de revoter pour le maire une fois élu
        if (phaseVote == Phase.MAIRE && plugin.getMaireUUID() != null && cible.getUniqueId().equals(plugin.getMaireUUID())) {
            votant.sendMessage(plugin.getLang().t(Lang.VOTE_MAIRE_DEJA_ELU));
            return;
        }

        // The previous target is read before it is overwritten, so its display can drop by one.
        UUID ancienneCible = votes.get(votant.getUniqueId());
        votes.put(votant.getUniqueId(), cible.getUniqueId());
        // Self-votes are accepted and confirmed as "vous-même".
        String nomCible = cible.equals(votant) ? "vous-même" : "§e" + cible.getName();
        votant.sendMessage(plugin.getLang().t(Lang.VOTE_TU_VOTES, "cible", nomCible));

        // Mise à jour des nametags visibles en temps réel
        Map<UUID, Integer> comptage = compterVotes();
        // Mettre à jour l'ancienne cible (-1)
        if (ancienneCible != null && !ancienneCible.equals(cible.getUniqueId())) {
            Player ancienPlayer = Bukkit.getPlayer(ancienneCible);
            if (ancienPlayer != null) {
                mettreAJourDisplay(ancienPlayer, comptage.getOrDefault(ancienneCible, 0));
            }
        }
        // Mettre à jour la nouvelle cible (+1)
        mettreAJourDisplay(cible, comptage.getOrDefault(cible.getUniqueId(), 0));

        // Si EGALITE_MAIRE : le vote du maire actif termine immédiatement
        if (phaseVote == Phase.EGALITE_MAIRE) {
            UUID maireActif = ancienMaireDesignant != null ? ancienMaireDesignant : plugin.getMaireUUID();
            if (votant.getUniqueId().equals(maireActif)) {
                // Successeur désigné par l'ancien maire, sinon départage d'une élimination
                boolean choixSuccesseur = ancienMaireDesignant != null;
                // Everything is torn down before any callback runs, so the 15-second timeout
                // cannot resolve the same phase a second time.
                annulerTimers();
                actif = false;
                supprimerDisplays();
                ancienMaireDesignant = null;
                Runnable cb = onTermine;
                onTermine = null;
                // If the chosen player has gone offline, the successor case elects nobody and the
                // tie case eliminates nobody. Either way the callback still runs.
                Player choisi = Bukkit.getPlayer(cible.getUniqueId());
                if (choixSuccesseur) {
                    if (choisi != null) elireMaire(choisi);
                    if (cb != null) cb.run();
                } else if (choisi != null) {
                    eliminerJoueur(choisi, cb);
                } else {
                    if (cb != null) cb.run();
                }
            }
        }
    }

    // ─── Résolution ───────────────────────────────────────────────────────────

    private void resoudreVoteMaire() {
        // The votes map is not cleared here; it stays until the next start method clears it.
        annulerTimers();
        actif = false;
        supprimerDisplays();

        Map<UUID, Integer> comptage = compterVotes();

        // With no votes, a random living online player becomes mayor. If none exists, there is no
        // mayor and the callback still runs.
        if (comptage.isEmpty()) {
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_AUCUN_MAIRE));
            Player aleatoire = getJoueurVivantAleatoire();
            if (aleatoire != null) elireMaire(aleatoire);
            if (onTermine != null) onTermine.run();
            return;
        }

        // Example: {A:3, B:3, C:1} gives max 3 and winners [A, B], so one is drawn at random and
        // the draw is announced. {A:2, B:1} elects A directly. An offline winner leaves the mayor
        // unset.
        int max = Collections.max(comptage.values());
        List<UUID> gagnants = comptage.entrySet().stream()
                .filter(e -> e.getValue() == max)
                .map(Map.Entry::getKey).toList();

        if (gagnants.size() == 1) {
            Player maire = Bukkit.getPlayer(gagnants.get(0));
            if (maire != null) elireMaire(maire);
        } else {
            UUID choisi = gagnants.get(new Random().nextInt(gagnants.size()));
            Player maire = Bukkit.getPlayer(choisi);
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_EGALITE_MAIRE_ALEATOIRE));
            if (maire != null) elireMaire(maire);
        }

        if (onTermine != null) onTermine.run();
    }

    /**
     * Every exit from this method reaches the callback, either directly, through `eliminerJoueur`,
     * or after the tie-break timeout or the mayor's vote.
     */
    private void resoudreVoteElimination() {
        annulerTimers();
        actif = false;
        supprimerDisplays();

        Map<UUID, Integer> comptage = compterVotes();
        // Counting happens before the Corbeau target is cleared, because `compterVotes` reads it
        // for the bonus. The bonus therefore applies to this vote only.
        plugin.setCorbeauCible(null);

        // An ELIMINATION count with a Corbeau target always holds that target, so this branch is
        // reached only when nobody voted and there was no Corbeau target.
        if (comptage.isEmpty()) {
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_AUCUN_ELIMINATION));
            verifierEchecAnge();
            if (onTermine != null) onTermine.run();
            return;
        }

        int max = Collections.max(comptage.values());
        List<UUID> gagnants = comptage.entrySet().stream()
                .filter(e -> e.getValue() == max)
                .map(Map.Entry::getKey).toList();

        // One top target: the callback moves into a local before `eliminerJoueur`, which may start
        // a successor vote that reassigns the field.
        if (gagnants.size() == 1) {
            Player elimine = Bukkit.getPlayer(gagnants.get(0));
            Runnable suite = onTermine;
            onTermine = null;
            if (elimine != null) {
                eliminerJoueur(elimine, suite);
            } else {
                if (suite != null) suite.run();
            }
        } else {
            // On a tie, only a mayor who is alive and online gets a 15-second EGALITE_MAIRE phase.
            // `onTermine` stays in the field so either the mayor's vote or this timeout can take
            // it.
            UUID maireId = plugin.getMaireUUID();
            if (maireId != null) {
                Player maire = Bukkit.getPlayer(maireId);
                JoueurPartie maireJP = plugin.getGameManager().getJoueur(maireId);
                if (maire != null && maireJP != null && maireJP.estVivant()) {
                    Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_EGALITE_MAIRE_CHOISIT));
                    actif = true;
                    phaseVote = Phase.EGALITE_MAIRE;
                    // Votes are cleared and the phase is no longer ELIMINATION, so the Corbeau
                    // bonus is absent from the tie-break count.
                    votes.clear();
                    maire.sendMessage(plugin.getLang().t(Lang.VOTE_MAIRE_CHOISIT));
                    creerDisplays();
                    demarrerTimerXP(15, () -> {
                        actif = false;
                        supprimerDisplays();
                        Map<UUID, Integer> choixMaire = compterVotes();
                        Runnable suite = onTermine;
                        onTermine = null;
                        if (!choixMaire.isEmpty()) {
                            // The highest-counted target among whatever votes were recorded wins.
                            // Among equal counts, the pick depends on the map's iteration order.
                            UUID choisi = choixMaire.entrySet().stream()
                                    .max(Map.Entry.comparingByValue()).get().getKey();
                            Player elimine = Bukkit.getPlayer(choisi);
                            if (elimine != null) {
                                eliminerJoueur(elimine, suite);
                            } else {
                                if (suite != null) suite.run();
                            }
                        } else {
                            Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_MAIRE_PAS_CHOISI));
                            verifierEchecAnge();
                            if (suite != null) suite.run();
                        }
                    });
                    return;
                }
            }
            // No usable mayor: the tie means nobody is eliminated, and the Ange's first vote
            // counts as failed.
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_EGALITE_SANS_MAIRE));
            verifierEchecAnge();
            if (onTermine != null) onTermine.run();
        }
    }

    // ─── Successeur du maire ──────────────────────────────────────────────────

    public void demarrerChoixSuccesseurMaire(Player ancienMaire, Runnable onTermine) {
        // Setting `ancienMaireDesignant` lets `enregistrerVote` accept the dead mayor's vote and
        // treat it as the final choice. Displays are shown only over living players.
        this.onTermine = onTermine;
        this.phaseVote = Phase.EGALITE_MAIRE;
        votes.clear();
        actif = true;
        this.ancienMaireDesignant = ancienMaire.getUniqueId();

        Bukkit.broadcastMessage(plugin.getLang().t(Lang.SUCCESSEUR_MAIRE, "maire", ancienMaire.getName()));
        ancienMaire.sendMessage(plugin.getLang().t(Lang.SUCCESSEUR_MAIRE_PRIVE));
        creerDisplays();

        // On timeout, the highest-counted target among recorded votes becomes mayor. With no
        // votes, a random living online player is drawn instead.
        demarrerTimerXP(15, () -> {
            actif = false;
            supprimerDisplays();
            ancienMaireDesignant = null;
            Map<UUID, Integer> choix = compterVotes();
            if (!choix.isEmpty()) {
                UUID choisi = choix.entrySet().stream()
                        .max(Map.Entry.comparingByValue()).get().getKey();
                Player nouveauMaire = Bukkit.getPlayer(choisi);
                if (nouveauMaire != null) elireMaire(nouveauMaire);
            } else {
                Bukkit.broadcastMessage(plugin.getLang().t(Lang.SUCCESSEUR_MAIRE_TIRAGE));
                Player aleatoire = getJoueurVivantAleatoire();
                if (aleatoire != null) elireMaire(aleatoire);
            }
            if (onTermine != null) onTermine.run();
        });
    }

    // ─── Maire ───────────────────────────────────────────────────────────────

    private void elireMaire(Player maire) {
        // The mayor UUID is set before the broadcast and skin change, so other code reading the
        // plugin sees the new mayor at once.
        plugin.setMaireUUID(maire.getUniqueId());
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.VOTE_MAIRE_ELU, "maire", maire.getName()));
        appliquerSkinMaire(maire);
    }

    public void retirerMaire(UUID uuid) {
        // The mayor slot is cleared only when the given UUID is the current mayor. The skin is
        // restored for any online player who has a saved profile.
        if (uuid.equals(plugin.getMaireUUID())) plugin.setMaireUUID(null);
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) restaurerSkin(p);
    }

    /**
     * Applique le skin du maire au joueur.
     * Sauvegarde le skin original pour le restaurer à la mort.
     */
    public void appliquerSkinMaire(Player maire) {
        // Texture et signature du skin du maire
        String texture = "ewogICJ0aW1lc3RhbXAiIDogMTYyODU3NzI4MDg5NywKICAicHJvZmlsZUlkIiA6ICI4MWU4ZWU1MTE1ZmE0NzU5OTU1YTAzMThkNTNhNjViYyIsCiAgInByb2ZpbGVOYW1lIiA6ICJDb25zaWRlclRoYXQiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWNjMWExYjk5ZTNhZjc3OGQ3NGQwMzQ2MzZjMmRmM2IwZWM4ODY0NWZhYTMxNmZlZmNlMzdjNmQ3NDdmMmYwMiIKICAgIH0KICB9Cn0=";
        String signature = "XM8yoq2WU42pZIT7EfmYpbpGl9IgRqRvCBiGgRpniPh/g9zpOWcUmgjo9i0En6EoAcKsu7nObQZql53stfEGa1B9WfYqfAnvUplZGVwM7UlHE9bLA98PAfBh+Di4YlKko2hAxyyxbEVjAfDJZUGJyEsGy9JBqhTYrtggdBguWkN646QrW8irUJXLHyTR/3uUNlsQpgF1ghgv3U7zOdsIfxowgPqVvapUWFSpUYmKJW+tVvWZyOtgGtF1LOXDGNJmQ72/h2le44WenzRcxqL7rABB2QJtGTONr7cG+fYwGDIt221Om9Ukt47y7lTX7UZAaVYuBOIcuFb9PBNXSJKZ+LgGfmz4UdIRmU/j5vX0yRqfrkyjcEMO0R+PhT7Jch23e3erTHlXdIwhDRTIpdZ6J/RiX4sG5lifVuiU5s+3ZPhqWtcWHxeixIyXcBAXF6332ABobRvN8eV4uP2LEKIyCl+lcs5qhlF/pW2Lq1euWWPBIZHz1viHTKcM6cB2rHLKP6rSkxUSC9YH+bWbQbHG+/E6IRf5BVdZgWFfOYWV1yuSa/19DLYv7tT+ytyYQ3o27uha8Vns5+KCxA6KqxwwRrbKe5tYM2NMg0fgcJlrP1xK6XU+4W1tKTndk4TXLZhQ/U/y62M+deyagpEP5rB2SVfgA5hpKAK2Pm8UvLKLYlg=";

        // Sauvegarde le profil original avant de le modifier
        PlayerProfile original = maire.getPlayerProfile();
        // The profile is saved right away, outside the scheduled task, so `restaurerSkin` can put
        // it back even if the player dies before the next tick.
        plugin.sauvegarderSkinOriginal(maire.getUniqueId(), original);

        // The profile swap runs on the next tick. Every online viewer hides the mayor and shows
        // him again 5 ticks later so their client redraws him with the new textures.
        Bukkit.getScheduler().runTask(plugin, () -> {
            PlayerProfile newProfile = maire.getPlayerProfile();
            newProfile.removeProperty("textures");
            newProfile.setProperty(new ProfileProperty("textures", texture, signature));
            maire.setPlayerProfile(newProfile);

            // Rafraîchit le skin pour tous les joueurs (hide/show)
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.hidePlayer(plugin, maire);
                Bukkit.getScheduler().runTaskLater(plugin, () -> p.showPlayer(plugin, maire), 5L);
            }
        });
    }

    public void restaurerSkin(Player joueur) {
        // With no saved profile this does nothing, which lets `eliminerJoueur` call it for every
        // eliminated player, mayor or not.
        PlayerProfile original = plugin.getSkinOriginal(joueur.getUniqueId());
        if (original == null) return;

        Bukkit.getScheduler().runTask(plugin, () -> {
            joueur.setPlayerProfile(original);
            for (Player p : Bukkit.getOnlinePlayers()) {
                // A player who is hidden from p (a dead one) stays hidden.
                if (!p.canSee(joueur)) continue;
                p.hidePlayer(plugin, joueur);
                Bukkit.getScheduler().runTaskLater(plugin, () -> p.showPlayer(plugin, joueur), 5L);
            }
            plugin.retirerSkinOriginal(joueur.getUniqueId());
        });
    }

    // ─── Élimination ─────────────────────────────────────────────────────────

    private void eliminerJoueur(Player joueur, Runnable suite) {
        // Steps run in this order: the Idiot's rescue, reading and consuming the first-vote flag,
        // the death and role hooks, the broadcast, the skin and visibility, the Ange and Ange
        // Déchu victories, the Chasseur wrap, then the successor vote or the callback.
        JoueurPartie jp = plugin.getGameManager().getJoueur(joueur);
        if (jp == null) { if (suite != null) suite.run(); return; }

        // Idiot du Village : la première fois, il est révélé, survit et perd son vote
        Role roleElimine = plugin.getGameManager().getRole(jp.getRole());
        // An Idiot saved here is treated like a failed first vote for the Ange, and the vote ends
        // without a death.
        if (roleElimine != null && roleElimine.getAction() instanceof IdiotVillageAction idiot
                && idiot.tenterSauvetage(joueur)) {
            verifierEchecAnge();
            if (suite != null) suite.run();
            return;
        }
        boolean estMaire = joueur.getUniqueId().equals(plugin.getMaireUUID());

        // Capture le premier vote AVANT de la consommer (nécessaire pour la règle Ange)
        boolean estPremierVote = plugin.getPhaseManager().isPremierVoteElimination();
        AngeAction angeAction = getAngeAction();

        // Consomme le flag premier vote
        if (estPremierVote) {
            plugin.getPhaseManager().consommerPremierVoteElimination();
        }

        jp.tuer();
        joueur.sendMessage(plugin.getLang().t(Lang.ELIMINE_VOTE));
        EnfantSauvageAction.verifierGlobalement(plugin);

        // Ancien : déclenchement éventuel de son effet
        AncienAction.declencherSiAncien(plugin, jp);

        Role role = plugin.getGameManager().getRole(jp.getRole());
        // "?" is broadcast when the role has no registered `Role`.
        String nomRole = role != null ? RoleRegistry.getNomTraduit(jp.getRole()) : "?";
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.ELIMINE_BROADCAST, "joueur", joueur.getName(), "role", nomRole));

        // Restaure le skin si le joueur éliminé était le maire
        restaurerSkin(joueur);

        // Rend le mort invisible pour les vivants
        rendreInvisible(joueur);

        // ── Règle Ange : gagne si élu au premier vote, sinon devient Villageois ──
        if (estPremierVote && angeAction != null) {
            Player angeGagnant = angeAction.verifierVictoireAnge(joueur.getUniqueId());
            if (angeGagnant != null) {
                // Retire le maire éliminé
                if (estMaire) plugin.setMaireUUID(null);
                plugin.getVictoryManager().declareVictoireAnge(angeGagnant);
                return;
            }
            // Pas encore gagné → transformation en Villageois
            angeAction.transformerEnVillageois();
        }

        // ── Règle Ange Déchu ──
        AngeDechuAction angeDechuAction = getAngeDechuAction();
        if (angeDechuAction != null) {
            Player angeDechuGagnant = angeDechuAction.verifierVictoireAngeDechu(joueur.getUniqueId());
            if (angeDechuGagnant != null) {
                // Retire le maire éliminé
                if (estMaire) plugin.setMaireUUID(null);
                plugin.getVictoryManager().declareVictoireAngeDechu(angeDechuGagnant);
                return;
            }
        }

        // ── Chasseur éliminé : son tir passe avant la suite du vote ──
        if ("Chasseur".equals(jp.getRole())) {
            Runnable apresTir = suite;
            // Armed on the next tick: the dead mayor's hit that names his successor is not also
            // taken as his shot.
            suite = () -> Bukkit.getScheduler().runTask(plugin,
                    () -> plugin.getPhaseManager().armerVengeanceChasseur(joueur, apresTir));
        }

        // ── Maire éliminé : choix du successeur ──
        if (estMaire) {
            plugin.setMaireUUID(null);
            demarrerChoixSuccesseurMaire(joueur, suite);
        } else {
            if (suite != null) suite.run();
        }
    }

    /** Retourne l'AngeAction si le rôle Ange existe dans la partie, sinon null. */
    private AngeAction getAngeAction() {
        // Returns null when the role is missing or its action is some other type.
        Role angeRole = plugin.getGameManager().getRole("Ange");
        if (angeRole == null) return null;
        if (angeRole.getAction() instanceof AngeAction aa) return aa;
        return null;
    }

    /** Retourne l'AngeDechuAction si le rôle Ange Déchu existe dans la partie, sinon null. */
    private AngeDechuAction getAngeDechuAction() {
        Role r = plugin.getGameManager().getRole("Ange Déchu");
        if (r == null) return null;
        if (r.getAction() instanceof AngeDechuAction ada) return ada;
        return null;
    }

    /**
     * Appelé quand le vote du premier tour échoue (égalité ou personne éliminé) :
     * l'Ange n'a pas été élu, il se transforme en Villageois.
     * L'Ange Déchu n'est pas concerné.
     */
    private void verifierEchecAnge() {
        // Does nothing after the first elimination vote. Otherwise it consumes the flag, so a
        // later vote cannot make the Ange win.
        if (!plugin.getPhaseManager().isPremierVoteElimination()) return;
        // Consomme le flag — aucun ange gagnant ce soir
        plugin.getPhaseManager().consommerPremierVoteElimination();
        AngeAction aa = getAngeAction();
        if (aa != null) {
            aa.transformerEnVillageois();
        }
    }

    /**
     * Distances are compared squared, so no square root is taken. For example, rayon 5 compares
     * against 25. The test is strict, so a player exactly at the radius is excluded. Only living,
     * online players in the source's world count, never the source itself, and null is returned
     * when none qualify.
     */
    public Player getJoueurLePlusProche(Player source, double rayon) {
        Player plusProche = null;
        double distMin = rayon * rayon;
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            if (!jp.estVivant()) continue;
            Player cible = Bukkit.getPlayer(jp.getUuid());
            if (cible == null || cible.equals(source)) continue;
            if (!cible.getWorld().equals(source.getWorld())) continue;
            double dist = source.getLocation().distanceSquared(cible.getLocation());
            if (dist < distMin) { distMin = dist; plusProche = cible; }
        }
        return plusProche;
    }

    /**
     * Only online living players can be drawn. Null is returned when none exist.
     */
    private Player getJoueurVivantAleatoire() {
        List<Player> vivants = new ArrayList<>();
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            if (!jp.estVivant()) continue;
            Player p = Bukkit.getPlayer(jp.getUuid());
            if (p != null) vivants.add(p);
        }
        if (vivants.isEmpty()) return null;
        return vivants.get(new Random().nextInt(vivants.size()));
    }

    /**
     * Example: votes {v1→A, v2→A, v3→B} with the Corbeau on B during ELIMINATION gives {A:2, B:3}.
     * The bonus is added even when nobody voted for the Corbeau target.
     */
    private Map<UUID, Integer> compterVotes() {
        Map<UUID, Integer> comptage = new HashMap<>();
        for (UUID cibleId : votes.values()) comptage.merge(cibleId, 1, Integer::sum);

        // Vote corbeau = 2 votes supplémentaires, uniquement en phase d'élimination
        UUID corbeauCibleId = plugin.getCorbeauCible();
        if (corbeauCibleId != null && phaseVote == Phase.ELIMINATION) {
            comptage.merge(corbeauCibleId, 2, Integer::sum);
        }
        return comptage;
    }

    /**
     * The bar task runs at tick 0 and then every 20 ticks. The level shows the seconds left and
     * the bar shows the fraction left: duration 15 shows level 15 full, then after 5 s level 10 at
     * about 0.67. `duree` 0 sets the bar to 0 instead of dividing by zero.
     */
    private void demarrerTimerXP(int duree, Runnable onFin) {
        annulerTimers();
        // A one-element array lets the anonymous runnable change the count it captured.
        int[] remaining = {duree};
        xpTask = new BukkitRunnable() {
            @Override public void run() {
                // Stops the bar task if it outlives the end task, once the count drops below 0.
                if (remaining[0] < 0) { cancel(); return; }
                float prog = duree > 0 ? (float) remaining[0] / duree : 0f;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.setLevel(remaining[0]); p.setExp(prog);
                }
                remaining[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // On the end tick, the bar task is cancelled and every online player's level and bar are
        // reset before the phase resolution runs.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (xpTask != null) { xpTask.cancel(); xpTask = null; }
            for (Player p : Bukkit.getOnlinePlayers()) { p.setLevel(0); p.setExp(0f); }
            onFin.run();
        }, duree * 20L);
    }

    /**
     * Called at each timer start and each resolution, so a new phase never inherits an old timer
     * that would resolve it.
     */
    private void annulerTimers() {
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        if (xpTask != null) { xpTask.cancel(); xpTask = null; }
    }

    /**
     * Hides the dead player from every other online player. It also adds invisibility with the
     * longest possible duration, amplifier 1, ambient off and particles off.
     */
    private void rendreInvisible(Player joueur) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.equals(joueur)) p.hidePlayer(plugin, joueur);
        }
        joueur.addPotionEffect(new PotionEffect(
                PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
    }

    /**
     * False whenever no mayor is set, even for a player whose UUID was the previous mayor's.
     */
    public boolean isMaireActif(Player p) {
        return plugin.getMaireUUID() != null && p.getUniqueId().equals(plugin.getMaireUUID());
    }
}
